/*
 * Video encoder contract: open, encode and close, plus accessors for frame size, frame rate and
 * bit rate.
 */
package com.obvilix.robot.video.codec;

public interface VideoEncoder {
    boolean open();

    void close();

    int getVideoWidth();

    int getVideoHeight();

    void setVideoSize(int videoWidth, int videoHeight);

    int getFramerate();

    void setFramerate(int framerate);

    int getBitrate();

    void setBitrate(int bitrate);

    int encode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstBuffSize);

}
