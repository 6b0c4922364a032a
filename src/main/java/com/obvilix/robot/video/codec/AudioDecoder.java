/*
 * Audio decoder contract; it redeclares the open, close, reset and decode methods of IDecoder.
 */
package com.obvilix.robot.video.codec;

public interface AudioDecoder extends IDecoder {
    boolean open();

    void close();

    void reset();

    int decode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstBuffSize);
}
