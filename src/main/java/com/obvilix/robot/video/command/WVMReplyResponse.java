/*
 * Response message for the invite reply; id 0x80000203 follows the same high-bit pattern as the
 * other response ids.
 */
package com.obvilix.robot.video.command;

public class WVMReplyResponse extends Response {
	public final static String TAG = WVMReplyResponse.class.getSimpleName();
	public static final int CMDID = 0x80000203;
	public static final String CMDNAME = "/wvm/invite/reply/response";

	public WVMReplyResponse() {
		super(CMDID, CMDNAME);
	}
}
