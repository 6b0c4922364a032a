/*
 * Packs media into RTP packets for a send thread; set the thread, payload type and SSRC before
 * pack.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.rtp.RtpPacket;

public interface IRtpPacker {
    public void setSendThread(ISendThread sendThread);

    public void setPayloadType(int payloadType);

    public void setSSRC(int SSRC);

    public int pack(RtpPacket data);
}
