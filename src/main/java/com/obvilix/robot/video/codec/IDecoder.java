/*
 * Shared decoder contract: open, reset, close, and decode a source byte range into a destination
 * range.
 */
package com.obvilix.robot.video.codec;

public interface IDecoder {
    boolean open();

    void close();

    void reset();

    int decode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstBuffSize);
}
