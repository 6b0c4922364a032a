/*
 * Audio encoder contract: open, encode a source byte range into a destination range, then close.
 */
package com.obvilix.robot.video.codec;

public interface AudioEncoder {
    boolean open();

    void close();

    int encode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstBuffSize);
}
