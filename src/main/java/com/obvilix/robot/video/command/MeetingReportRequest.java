/*
 * Packs a summary of one meeting into the /media/meeting/report message: its id, begin and end
 * time strings, a total time and a total size. Each field has its own getter and setter, and Gson
 * writes them under the lower-case keys in the annotations.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request id 26. The times are strings, sent exactly as set. Total time and size are not checked
 * against them.
 */
public class MeetingReportRequest extends Request {
    public static final String TAG = "MeetingReportRequest";
    public static final int CMDID = CommandId.MEETING_REPORT_REQUEST;
    public static final String CMDNAME = "/media/meeting/report";

    /**
     * A string here, unlike the int room_id carried by the invite and reply responses.
     */
    @Expose
    @SerializedName("meeting_id")
    private String mMeetingId;
    @Expose
    @SerializedName("begintime")
    private String mBeginTime;
    @Expose
    @SerializedName("endtime")
    private String mEndTime;
    /**
     * An int, independent of the begin and end strings.
     */
    @Expose
    @SerializedName("totaltime")
    private int mTotalTime;
    /**
     * A float in the JSON; the unit is not fixed here.
     */
    @Expose
    @SerializedName("totalsize")
    private float mTotalSize;

    public MeetingReportRequest() {
        super(CMDID, CMDNAME);
    }

    public String getMeetingId() {
        return mMeetingId;
    }

    public void setMeetingId(String meetingId) {
        mMeetingId = meetingId;
    }

    public String getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(String beginTime) {
        mBeginTime = beginTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    /**
     * No range check: any int, negative included, goes into the JSON unchanged.
     */
    public void setTotalTime(int totalTime) {
        mTotalTime = totalTime;
    }

    public float getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(float totalSize) {
        mTotalSize = totalSize;
    }

    /**
     * Leaves out the inherited role and id, and prints the size as a Java float, so a value of
     * 12.5 passed to setTotalSize shows as TotalSize=12.5.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MeetingReportRequest [");
        sb.append("MeetingId=").append(mMeetingId);
        sb.append(", BeginTime=").append(mBeginTime);
        sb.append(", EndTime=").append(mEndTime);
        sb.append(", TotalTime=").append(mTotalTime);
        sb.append(", TotalSize=").append(mTotalSize);
        sb.append("]");
        return sb.toString();
    }

}
