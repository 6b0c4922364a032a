/*
 * Carries the parameters for entering a room: the room id, plus video settings (width, height,
 * frame rate, bit rate) and audio settings (sample rate, channel, audio format). Fields marked
 * @Expose are what the factory's Gson reads, each under the JSON key named by @SerializedName.
 * Video and audio settings have no single-field setters and are set in groups through
 * setVideoParam and setAudioParam.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnterRoomRequest extends Request {

	public static final String TAG = "EnterRoomRequest";
	public static final int CMDID = CommandId.ENTER_ROOM_REQUEST;
	public static final String CMDNAME = "/media/room/login";

	
	@Expose @SerializedName("room_id")
	private int mRoomId;
	@Expose @SerializedName("videowidth")
	private int mVideoWidth;
	@Expose @SerializedName("videoheight")
	private int mVideoHeight;
	@Expose @SerializedName("framerate")
	private int mFrameRate;
	@Expose @SerializedName("bitrate")
	private int mBitRate;
	@Expose @SerializedName("samplerate")
	private int mSampleRate;
	@Expose @SerializedName("channel")
	private int mChannel;
	@Expose @SerializedName("audioformat")
	private int mAudioFormat;
	
	public EnterRoomRequest() {
		super(CMDID, CMDNAME);
	}

	public int getRoomId() {
		return mRoomId;
	}

	public void setRoomId(int roomId) {
		this.mRoomId = roomId;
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
	 * Overwrites all four video fields at once, so pass the current value for any field that
	 * should stay the same.
	 */
	public void setVideoParam(int VideoWidth, int VideoHeight, int FrameRate,
			int BitRate) {
		mVideoWidth = VideoWidth;
		mVideoHeight = VideoHeight;
		mFrameRate = FrameRate;
		mBitRate = BitRate;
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
	 * Overwrites all three audio fields together, in the same way as setVideoParam.
	 */
	public void setAudioParam(int SampleRate, int Channel, int AudioFormat) {
		mSampleRate = SampleRate;
		mChannel = Channel;
		mAudioFormat = AudioFormat;
	}

	/**
	 * mRole and mId are inherited fields, not declared in this class.
	 */
	@Override
	public String toString() {
		return "EnterRoomRequest ["
				+ "Role=" + mRole 
				+ ", Id="  + mId 
				+ ", RoomId=" + mRoomId
				+ ", VideoWidth=" + mVideoWidth
				+ ", VideoHeight=" + mVideoHeight
				+ ", FrameRate=" + mFrameRate 
                + ", BitRate=" + mBitRate
                + ", SampleRate=" + mSampleRate
                + ", Channel=" + mChannel
                + ", AudioFormat=" + mAudioFormat
				+ "]";
	}
}
