/*
 * Video decoder contract that adds an open-state query and frame width and height accessors to the
 * redeclared IDecoder lifecycle.
 */
package com.obvilix.robot.video.codec;

public interface VideoDecoder extends IDecoder {
    boolean open();

    void close();

    void reset();

    boolean isOpened();

    int getVideoWidth();

    int getVideoHeight();

    void setVideoSize(int videoWidth, int videoHeight);

    int decode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstBuffSize);

}
