/*
 * Holds no fields; the fixed command id and the name /avm/invite/response, passed to the Response
 * constructor, identify it.
 */
package com.obvilix.robot.video.command;

/**
 * Response to AVMInviteRequest.
 */
public class AVMInviteResponse extends Response {
	public final static String TAG = AVMInviteResponse.class.getSimpleName();
	public static final int CMDID = CommandId.AVM_INVITE_RESPONSE;
	public static final String CMDNAME = "/avm/invite/response";

	public AVMInviteResponse() {
		super(CMDID, CMDNAME);
	}
}
