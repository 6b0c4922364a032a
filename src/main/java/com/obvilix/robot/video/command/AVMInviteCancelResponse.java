/*
 * Defines no fields of its own; only its fixed command id and the name
 * /avm/invite/cancel/response, handed to the Response constructor, set it apart.
 */
package com.obvilix.robot.video.command;

/**
 * Response to AVMInviteCancelRequest.
 */
public class AVMInviteCancelResponse extends Response {
	public final static String TAG = AVMInviteCancelResponse.class.getSimpleName();
	public static final int CMDID = CommandId.AVM_INVITE_CANCEL_RESPONSE;
	public static final String CMDNAME = "/avm/invite/cancel/response";

	public AVMInviteCancelResponse() {
		super(CMDID, CMDNAME);
	}
}
