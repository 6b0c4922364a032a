/*
 * Records one missing RTP sequence number together with when it was noticed, whether a resend
 * request was sent, and when it was forwarded and finally received. The fields are public and are
 * set directly by callers. Instances sort by sequence number.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.rtp.RtpObject;

public class LostPacket implements RtpObject, Comparable<LostPacket> {

    public short sequNo;
    public long lostTime;
    public boolean isSent; // 是否发送重传报文
    public long forwardTime; // 准备转发的时间点
    public long recvTime; // 此报文正真接收的时间点

    public LostPacket(short sequNo, long lostTime) {
        this.sequNo = sequNo;
        this.lostTime = lostTime;
    }

    @Override
    public int compareTo(LostPacket another) {
        // Both shorts widen to int before the subtraction, so it cannot overflow: 5 against 3
        // gives 2. The order uses the signed value, so -32768 sorts before 0.
        return this.sequNo - another.sequNo;
    }

    @Override
    public short getRtpSequNo() {
        return sequNo;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LostPacket [sequNo=").append(sequNo);
        builder.append(", lostTime=").append(lostTime);
        builder.append(", isSent=").append(isSent);
        builder.append(", forwardTime=").append(forwardTime);
        builder.append(", recvTime=").append(recvTime);
        builder.append("]");

        return builder.toString();
    }
}
