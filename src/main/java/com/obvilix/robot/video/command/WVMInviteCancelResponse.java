/*
 * Response for the invite cancel command; its id 0x80000202 is the cancel request id 0x00000202
 * with the high bit set.
 */
package com.obvilix.robot.video.command;

public class WVMInviteCancelResponse extends Response {
	public final static String TAG = WVMInviteCancelResponse.class.getSimpleName();
	public static final int CMDID = 0x80000202;
	public static final String CMDNAME = "/wvm/invite/cancel/response";

	public WVMInviteCancelResponse() {
		super(CMDID, CMDNAME);
	}
}
