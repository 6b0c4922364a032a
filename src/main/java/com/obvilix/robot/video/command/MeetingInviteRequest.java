/*
 * Builds the invite message for a meeting: who invites (nickname, picture), which meeting, the
 * invitee as a type string plus a long number, and the media settings the invite proposes. Callers
 * fill it through setters, with video and audio values taken in two grouped setters rather than
 * one by one. Gson then writes each annotated field under the lower-case key in its annotation,
 * and numbers never set are sent as 0.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MeetingInviteRequest extends Request {
	public static final String TAG = "MeetingInviteRequest";
	public static final int CMDID = CommandId.MEETING_INVITE_REQUEST;
	public static final String CMDNAME = "/media/invite";

	/**
	 * The JSON key differs from the Java name: renaming the field leaves the key alone, while
	 * changing the annotation string changes the key written out.
	 */
	@Expose
	@SerializedName("nickname")
	private String mUserName;
	@Expose
	@SerializedName("meetingname")
	private String mMeetingName;
	@Expose
	@SerializedName("pic")
	private String mPicture;
	/**
	 * Together with "number" it names who is invited, under the same two keys that
	 * MeetingInviteCancelRequest uses.
	 */
	@Expose
	@SerializedName("type")
	private String mNumberType;
	/**
	 * A long, so ids beyond the int range survive.
	 */
	@Expose
	@SerializedName("number")
	private long mNumber;
	/**
	 * The seven media ints from here down have no single setters; setVideoParam fills the first
	 * four and setAudioParam the last three, so each stays 0 until its group setter runs.
	 */
	@Expose
	@SerializedName("videowidth")
	private int mVideoWidth;
	@Expose
	@SerializedName("videoheight")
	private int mVideoHeight;
	@Expose
	@SerializedName("framerate")
	private int mFrameRate;
	@Expose
	@SerializedName("bitrate")
	private int mBitRate;
	@Expose
	@SerializedName("samplerate")
	private int mSampleRate;
	@Expose
	@SerializedName("channel")
	private int mChannel;
	@Expose
	@SerializedName("audioformat")
	private int mAudioFormat;

	public MeetingInviteRequest() {
		super(CMDID, CMDNAME);
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getMeetingName() {
		return mMeetingName;
	}

	public void setMeetingName(String meetingName) {
		mMeetingName = meetingName;
	}

	public String getPicture() {
		return mPicture;
	}

	public void setPicture(String pic) {
		mPicture = pic;
	}

	public String getNumberType() {
		return mNumberType;
	}

	public void setNumberType(String numberType) {
		mNumberType = numberType;
	}

	public long getNumber() {
		return mNumber;
	}

	public void setNumber(long number) {
		mNumber = number;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public int getFrameRate() {
		return mFrameRate;
	}

	public int getBitRate() {
		return mBitRate;
	}

	/**
	 * The video fields have no separate setters, so all four are always replaced together.
	 */
	public void setVideoParam(int videoWidth, int videoHeight, int frameRate, int bitRate) {
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		mFrameRate = frameRate;
		mBitRate = bitRate;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getChannel() {
		return mChannel;
	}

	public int getAudioFormat() {
		return mAudioFormat;
	}

	/**
	 * The audio fields are likewise always replaced together. Units and codes are passed through
	 * as given.
	 */
	public void setAudioParam(int sampleRate, int channel, int audioFormat) {
		mSampleRate = sampleRate;
		mChannel = channel;
		mAudioFormat = audioFormat;
	}

	/**
	 * Includes the inherited role and id but not the picture, so a pic value never shows in this
	 * text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MeetingInviteRequest [");
		sb.append("Role=").append(mRole);
		sb.append(", Id=").append(mId);
		sb.append(", UserName=").append(mUserName);
		sb.append(", MeetingName=").append(mMeetingName);
		sb.append(", NumberType=").append(mNumberType);
		sb.append(", Number=").append(mNumber);
		sb.append(", VideoWidth=").append(mVideoWidth);
		sb.append(", VideoHeight=").append(mVideoHeight);
		sb.append(", FrameRate=").append(mFrameRate);
		sb.append(", BitRate=").append(mBitRate);
		sb.append(", SampleRate=").append(mSampleRate);
		sb.append(", Channel=").append(mChannel);
		sb.append(", AudioFormat=").append(mAudioFormat);
		sb.append("]");
		return sb.toString();
	}

}
