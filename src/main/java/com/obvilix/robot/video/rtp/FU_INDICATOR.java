/*
 * Holds the one-byte fragmentation indicator and converts it to and from bytes: F in bit 7, the
 * two NRI bits in bits 6 and 5, and TYPE in bits 4 to 0.
 */
package com.obvilix.robot.video.rtp;

public class FU_INDICATOR {
    public byte F;
    public byte NRI;
    public byte TYPE;

    public static final int FU_INDICATOR_LENGTH = 1;

    public FU_INDICATOR() {
    }

    public FU_INDICATOR(byte[] datas, int offset) {
        decode(datas, offset);
    }

    public byte getByte() {
        return (byte)(((F&0x01)<<7) +
                ((NRI&0x03)<<5) +
                (TYPE&0x1f));
    }

    public int encode(byte[] datas, int offset) {
        datas[offset] = this.getByte();
        return FU_INDICATOR_LENGTH;
    }

    /**
     * Example: the byte 0x7C decodes to F=0, NRI=3, TYPE=28, and getByte packs those fields back
     * into 0x7C.
     */
    public int decode(byte[] datas, int offset) {
        F = (byte)((datas[offset] & 0x80 )>>7);
        NRI = (byte)((datas[offset] & 0x60 )>> 5 );
        TYPE = (byte)(datas[offset] & 0x1f);
        return FU_INDICATOR_LENGTH;
    }

    @Override
    public String toString() {
        return "FU_INDICATOR [F=" + F + ", NRI=" + NRI + ", TYPE=" + TYPE + "]";
    }
}
