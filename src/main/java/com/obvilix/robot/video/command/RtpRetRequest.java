/*
 * Carries a room redirect request for one RTP packet, named by a role, id, room, SSRC, payload
 * type and sequence number. Gson serializes it under the keys shown. The command id and name are
 * fixed by the constructor through Request. Its redirect fields have the same types as the
 * arguments of RetRequestCallBacker.onExec.
 */
package com.obvilix.robot.video.command;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RtpRetRequest extends Request { // 由本地发送给接收者, 请求发送

    public static final String TAG = "RtpRetRequest";

    /**
     * CMDID and CMDNAME are handed to the Request constructor to identify this command.
     */
    public static final int CMDID = CommandId.RTPRET_REQUEST;
    public static final String CMDNAME = "/media/room/redirect";

    @Expose
    @SerializedName("redirect_role")
    private String mRetRole;
    @Expose
    @SerializedName("redirect_id")
    private long mRetId;

    /**
     * A long here, although RoomUser stores room_id as an int.
     */
    @Expose
    @SerializedName("room_id")
    private long mRoomId;
    @Expose
    @SerializedName("ssrc")
    private int mSSRC;
    /**
     * byte matches RtpPacket.payload, which RtpAudioPacker fills by casting its int payload type
     * to byte.
     */
    @Expose
    @SerializedName("payload")
    private byte mPayload;
    /**
     * short matches RtpPacket.seq_no, which the packers fill from a short counter.
     */
    @Expose
    @SerializedName("sequno")
    private short mSequNo;

    /**
     * Every instance gets the same command id and name; the other fields stay at 0 or null until
     * their setters run.
     */
    public RtpRetRequest() {
        super(CMDID, CMDNAME);
    }

    public String getRetRole() {
        return mRetRole;
    }

    public void setRetRole(String retRole) {
        mRetRole = retRole;
    }

    public long getRetId() {
        return mRetId;
    }

    public void setRetId(long retId) {
        mRetId = retId;
    }

    public long getRoomId() {
        return mRoomId;
    }

    public void setRoomId(long roomId) {
        mRoomId = roomId;
    }

    public int getSSRC() {
        return mSSRC;
    }

    public void setSSRC(int ssrc) {
        mSSRC = ssrc;
    }

    public byte getPayload() {
        return this.mPayload;
    }

    public void setPayload(byte payload) {
        this.mPayload = payload;
    }

    public short getSequNo() {
        return this.mSequNo;
    }

    public void setSequNo(short sequNo) {
        this.mSequNo = sequNo;
    }

    /**
     * Prints the redirect fields plus the role and id from Request; the room id is not printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RtpRetRequest [RetRole=").append(mRetRole);
        builder.append(", RetId=").append(mRetId);
        builder.append(", SSRC=").append(mSSRC);
        builder.append(", Payload=").append(mPayload);
        builder.append(", SequNo=").append(mSequNo);
        builder.append(", Role=").append(mRole);
        builder.append(", Id=").append(mId);
        builder.append("]");

        return builder.toString();
    }

}
