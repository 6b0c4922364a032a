/*
 * Heartbeat reply type whose only behaviour is passing its fixed id and name to Response.
 */
package com.obvilix.robot.video.command;

public class HeartResponse extends Response {
	public static final String TAG = "HeartResponse";
	public static final int CMDID = CommandId.HEART_RESPONSE;
	public static final String CMDNAME = "HeartResponse";

	public HeartResponse() {
		super(CMDID, CMDNAME);
	}
}
