package com.obvilix.robot.video.command;

/**
 * Reply to MeetingReportRequest: id 26, 0x1A, with the high bit set.
 */
public class MeetingReportResponse extends Response{
	public static final String TAG = "MeetingReportResponse";
	public static final int CMDID = -2147483622;
	public static final String CMDNAME = "/media/meeting/report/response";

	public MeetingReportResponse() {
		super(CMDID, CMDNAME);
	}

}
