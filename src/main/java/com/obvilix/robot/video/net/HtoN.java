package com.obvilix.robot.video.net;

/**
 * Encodes values big-endian (network order) into byte arrays, the counterpart of NtoH. Each encode
 * returns the number of bytes written.
 */
public class HtoN {

    public static int encode(byte[] bytes, int offset, byte value) {
        bytes[offset] = value;
        return 1;
    }

    public static int encode(byte[] bytes, int offset, short value) {
        bytes[offset] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
        return 2;
    }

    public static int encode(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >> 24);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 3] = (byte) value;
        return 4;
    }

    /**
     * Writes the string's bytes in the platform charset, the bytes Message.calParamLen counts.
     */
    public static int encode(byte[] bytes, int offset, String value) {
        byte[] data = value.getBytes();
        return encode(bytes, offset, data, 0, data.length);
    }

    public static int encode(byte[] bytes, int offset, byte[] data, int dataOffset, int length) {
        System.arraycopy(data, dataOffset, bytes, offset, length);
        return length;
    }

    public static byte[] getBytes(short value) {
        byte[] bytes = new byte[2];
        encode(bytes, 0, value);
        return bytes;
    }
}
