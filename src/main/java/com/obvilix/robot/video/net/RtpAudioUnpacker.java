/*
 * Turns a received audio RTP packet into IData by copying its payload together with its payload
 * type, SSRC, sequence number and timestamp; no decoder is involved.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.codec.IDecoder;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.RtpPacket;

public class RtpAudioUnpacker implements IRtpUnpacker {

    private static final String TAG = "RtpAudioUnpacker";

    public RtpAudioUnpacker() {
    }

    @Override
    public IData unpack(RtpPacket rtpPacket) {

        log.v(TAG, "unpack(), " + rtpPacket);

        // Passing the payload offset and length means only the bytes after the RTP header go into
        // the result.
        return RtpPacket.createCopy(rtpPacket.payload, rtpPacket.ssrc,
                rtpPacket.seq_no, rtpPacket.timestamp, rtpPacket.getData(),
                rtpPacket.getPayloadOffset(), rtpPacket.getPayloadLength());
    }

    @Override
    public void setDecoder(IDecoder decoder) {
        // Audio needs no decoder, so the call is ignored.
        ; // 此方法对音频传输不需要使用, 在此不实现
    }

}
