/*
 * Holds the one-byte fragmentation header and converts it to and from bytes: S in bit 7, E in bit
 * 6, R in bit 5 and TYPE in bits 4 to 0.
 */
package com.obvilix.robot.video.rtp;

public class FU_HEADER {
    public byte S;
    public byte E;
    public byte R;
    public byte TYPE;

    public static final int FU_HEADER_LENGTH = 1;

    public FU_HEADER() {
    }

    public FU_HEADER(byte[] datas, int offset) {
        decode(datas, offset);
    }

    /**
     * Each field is masked before it is shifted, so the bits never overlap and + acts as OR.
     * Example: S=1, E=0, R=0, TYPE=5 gives 0x85.
     */
    public byte getByte() {
        return (byte)(((S&0x01)<<7) +
                ((E&0x01)<<6) +
                ((R&0x01)<<5) +
                (TYPE&0x1f));
    }

    public int encode(byte[] datas, int offset) {
        datas[offset] = this.getByte();
        return FU_HEADER_LENGTH;
    }

    public int decode(byte[] datas, int offset) {
        S = (byte)(((datas[offset] & 0x80 )>>7) & 0x01);
        E = (byte)(((datas[offset] & 0x40 )>>6) & 0x01);
        R = (byte)(((datas[offset] & 0x20 )>>5) & 0x01);
        TYPE = (byte)(datas[offset] & 0x1f);
        return FU_HEADER_LENGTH;
    }

    @Override
    public String toString() {
        return "FU_HEADER [S=" + S + ", E=" + E + ", R=" + R + ", TYPE=" + TYPE + "]";
    }
}
