/*
 * Reply to the forward request. It adds no fields, only the command id and name passed to its
 * superclass.
 */
package com.obvilix.robot.video.command;

public class ForwardResponse extends Response {

	public static final String TAG = "ForwardResponse";
	public static final int CMDID = CommandId.FORWARD_RESPONSE;
	public static final String CMDNAME = "/media/room/forward/response";

	public ForwardResponse() {
		super(CMDID, CMDNAME);
	}
}
