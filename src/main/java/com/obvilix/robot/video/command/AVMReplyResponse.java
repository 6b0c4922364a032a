/*
 * Has no fields; only the fixed command id and the name /avm/invite/reply/response, handed to the
 * Response constructor, distinguish it.
 */
package com.obvilix.robot.video.command;

/**
 * Response to AVMReplyRequest.
 */
public class AVMReplyResponse extends Response {
	public final static String TAG = AVMReplyResponse.class.getSimpleName();
	public static final int CMDID = CommandId.AVM_REPLY_RESPONSE;
	public static final String CMDNAME = "/avm/invite/reply/response";

	public AVMReplyResponse() {
		super(CMDID, CMDNAME);
	}
}
