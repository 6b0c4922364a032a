/*
 * Records where a start code begins and where the data after it begins, for NALU.getNalus.
 */
package com.obvilix.robot.video.rtp;

class Offset {
    public int startCodeOffset;
    public int dataOffset;
    public Offset(int startCodeOffset, int dataOffset) {
        this.startCodeOffset = startCodeOffset;
        this.dataOffset = dataOffset;
    }
}
