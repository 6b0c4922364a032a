/*
 * RTP payload type numbers; VIDEO_H264 turns on start codes in NaluAssembler.
 */
package com.obvilix.robot.video.rtp;

public interface PayloadType {
    int VIDEO_H264 = 0x60;
    int AUDIO_AAC = 0x62;
}
