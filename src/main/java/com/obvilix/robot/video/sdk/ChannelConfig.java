package com.obvilix.robot.video.sdk;

import com.obvilix.robot.video.av.EncoderType;
import com.obvilix.robot.video.av.TransferType;

/**
 * How an AVMeeting builds its media channel and which media it sends and receives.
 */
public class ChannelConfig {
    /** TransferType.JRTPLIB selects the native RTP session; anything else RTP over UDP. */
    public int transferType = TransferType.RTPOVERUDP;
    public int encoderType = EncoderType.HARD_ENCODER;
    public boolean enableSend = true;
    public boolean enableRecv = true;
    public boolean enableAudio = true;
    public boolean enableVideo = true;
}
