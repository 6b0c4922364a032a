/*
 * Holds one participant of a media room as a Gson-mapped message. It carries the role, id and user
 * name inherited from User, plus the room id, the host and port to send to and receive from, and
 * the video and audio parameters. Fields marked @Expose map to the snake-case JSON keys. The enter
 * and exit times are local bookkeeping without that annotation. Setters are grouped so that each
 * address or parameter set is written in one call.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomUser extends User {
    /**
     * This class has no setter for the room id; Gson fills it from the room_id key, and it is an
     * int here while RtpRetRequest keeps room_id as a long.
     */
    @Expose
    @SerializedName("room_id")
    private int mRoomId;

    // Send
    @Expose
    @SerializedName("send_host")
    private String mSendHost;

    /**
     * Paired with mSendHost through setSendAddress; stays 0 until set or deserialized.
     */
    @Expose
    @SerializedName("send_port")
    private int mSendPort;

    // Recv
    @Expose
    @SerializedName("recv_host")
    private String mRecvHost;

    /**
     * Paired with mRecvHost through setRecvAddress; stays 0 until set or deserialized.
     */
    @Expose
    @SerializedName("recv_port")
    private int mRecvPort;

    // Video Param
    @Expose
    @SerializedName("videowidth")
    private int mVideoWidth;

    /**
     * Width, height, frame rate and bit rate are written together only through setVideoParam.
     */
    @Expose
    @SerializedName("videoheight")
    private int mVideoHeight;

    @Expose
    @SerializedName("framerate")
    private int mFrameRate;

    @Expose
    @SerializedName("bitrate")
    private int mBitRate;

    // Audio Param
    @Expose
    @SerializedName("samplerate")
    private int mSampleRate;

    /**
     * Sample rate, channel and audio format are plain ints set together by setAudioParam.
     */
    @Expose
    @SerializedName("channel")
    private int mChannel;

    @Expose
    @SerializedName("audioformat")
    private int mAudioFormat;

    // Other param
    private long mEnterRoomTime; // 进入房间时间
    private long mExitRoomTime; // 退出房间时间

    /**
     * Gives Gson a no-argument constructor to use when deserializing.
     */
    public RoomUser() {
        super();
    }

    /**
     * Only identity is passed on to User; the room, address and media fields keep their defaults
     * of 0 or null until set.
     */
    public RoomUser(String role, long id) {
        super(role, id);
    }

    public RoomUser(String role, long id, String userName) {
        super(role, id, userName);
    }

    public int getRoomId() {
        return mRoomId;
    }

    public String getSendHost() {
        return mSendHost;
    }

    public int getSendPort() {
        return mSendPort;
    }

    public String getRecvHost() {
        return mRecvHost;
    }

    public int getRecvPort() {
        return mRecvPort;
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
     * Host and port are replaced in one call, so this setter never leaves a new host paired with
     * an old port.
     */
    public void setSendAddress(String sendHost, int sendPort) {
        mSendHost = sendHost;
        mSendPort = sendPort;
    }

    public void setRecvAddress(String recvHost, int recvPort) {
        mRecvHost = recvHost;
        mRecvPort = recvPort;
    }

    /**
     * Nothing is validated: zero or negative values are stored as given.
     */
    public void setVideoParam(int videoWidth, int videoHeight, int frameRate,
                              int bitRate) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mFrameRate = frameRate;
        mBitRate = bitRate;
    }

    public void setAudioParam(int sampleRate, int channel, int audioFormat) {
        mSampleRate = sampleRate;
        mChannel = channel;
        mAudioFormat = audioFormat;
    }

    public long getEnterRoomTime() {
        return mEnterRoomTime;
    }

    /**
     * The caller supplies the time; the class neither reads a clock nor compares it with the exit
     * time.
     */
    public void setEnterRoomTime(long enterRoomTime) {
        mEnterRoomTime = enterRoomTime;
    }

    public long getExitRoomTime() {
        return mExitRoomTime;
    }

    public void setExitRoomTime(long exitRoomTime) {
        mExitRoomTime = exitRoomTime;
    }

    /**
     * Prints identity, room, addresses and media parameters; the enter and exit times are not
     * included.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // mRole, mId and mUserName are fields inherited from User.
        builder.append("RoomUser [Role=").append(mRole);
        builder.append(", Id=").append(mId);
        builder.append(", UserName=").append(mUserName);
        builder.append(", RoomId=").append(mRoomId);
        builder.append(", SendHost=").append(mSendHost);
        builder.append(", SendPort=").append(mSendPort);
        builder.append(", RecvHost=").append(mRecvHost);
        builder.append(", RecvPort=").append(mRecvPort);
        builder.append(", VideoWidth=")
                .append(mVideoWidth);
        builder.append(", VideoHeight=")
                .append(mVideoHeight);
        builder.append(", FrameRate=")
                .append(mFrameRate);
        builder.append(", BitRate=").append(mBitRate);
        builder.append(", SampleRate=")
                .append(mSampleRate);
        builder.append(", Channel=").append(mChannel);
        builder.append(", AudioFormat=")
                .append(mAudioFormat);
        builder.append("]");

        return builder.toString();
    }
}
