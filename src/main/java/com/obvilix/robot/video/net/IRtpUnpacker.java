/*
 * Turns a received RtpPacket into IData; only video unpackers use setDecoder.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.codec.IDecoder;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.RtpPacket;

public interface IRtpUnpacker {
    public IData unpack(RtpPacket rtpPacket);

    public void setDecoder(IDecoder decoder); // 视频解包才可能用到此方法
}
