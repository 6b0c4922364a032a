/*
 * Holds a one-byte NAL unit header and converts it to and from bytes: F in bit 7, NRI in bits 6
 * and 5, and TYPE in bits 4 to 0. encode and decode use the same layout.
 */
package com.obvilix.robot.video.rtp;

public class NALU_HEADER {
    public byte F;
    public byte NRI;
    public byte TYPE;

    public static final int NALU_HEADER_LENGTH = 1;

    public NALU_HEADER() {
    }

    public NALU_HEADER(byte[] datas, int offset, int length) {
        decode(datas, offset, length);
    }

    public byte getByte() {
        return (byte)(((F&0x01)<<7) +
                ((NRI&0x03)<<5) +
                (TYPE&0x1f));
    }

    public int encode(byte[] datas, int offset) {
        datas[offset] = this.getByte();
        return NALU_HEADER_LENGTH;
    }

    /**
     * Only datas[offset] is read. Example: 0x65 gives F=0, NRI=3, TYPE=5.
     */
    public int decode(byte[] datas, int offset, int length) {
        F = (byte)((datas[offset] & 0x80 )>>7);
        NRI = (byte)((datas[offset] & 0x60 )>>5);
        TYPE = (byte)(datas[offset] & 0x1f);
        return NALU_HEADER_LENGTH;
    }

    @Override
    public String toString() {
        return "NALU_HEADER [F=" + F + ", NRI=" + NRI + ", TYPE=" + TYPE + "]";
    }
}
