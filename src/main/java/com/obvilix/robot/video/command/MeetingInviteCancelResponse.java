/*
 * Reply to an invite cancellation. It adds no fields and only passes its command id and name to
 * Response.
 */
package com.obvilix.robot.video.command;

public class MeetingInviteCancelResponse extends Response {
	public static final String TAG = "MeetingInviteCancelResponse";
	public static final int CMDID = CommandId.MEETING_INVITE_CANCEL_RESPONSE;
	public static final String CMDNAME = "/media/cancel/response";

	public MeetingInviteCancelResponse() {
		super(CMDID, CMDNAME);
	}
}
