/*
 * Response to the invite command; its id 0x80000201 is the invite request id 0x00000201 with the
 * high bit set.
 */
package com.obvilix.robot.video.command;

public class WVMInviteResponse extends Response {
	public final static String TAG = WVMInviteResponse.class.getSimpleName();
	public static final int CMDID = 0x80000201;
	public static final String CMDNAME = "/wvm/invite/response";

	public WVMInviteResponse() {
		super(CMDID, CMDNAME);
	}
}
