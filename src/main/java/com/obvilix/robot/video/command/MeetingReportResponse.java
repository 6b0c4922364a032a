/*
 * Response message for the meeting report command; its id 0x80000014 has the high bit 0x80000000
 * set, like the other response ids here.
 */
package com.obvilix.robot.video.command;

public class MeetingReportResponse extends Response {
	public static final String TAG = "MeetingReportResponse";
	public static final int CMDID = 0x80000014;
	public static final String CMDNAME = "/media/meeting/report/response";

	public MeetingReportResponse() {
		super(CMDID, CMDNAME);
	}
}
