/*
 * Static helpers that decode primitives and strings from byte arrays, reading multi-byte values
 * big-endian, with the first byte most significant. Most readers return 0, false or an empty
 * string for a null or empty array instead of throwing, and the offset variants do the same for a
 * start index past the end. The float and double readers reuse the int and long readers on the raw
 * bits, and the string readers decode UTF-8 unless another charset is named.
 */
package com.obvilix.robot.video.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class NtoH {
    public  static final String GLOBAL_CHARSETNAME = "utf-8";
    
    /**
     * True only for a first byte of exactly 1; any other nonzero byte reads as false.
     */
    public static boolean getBoolean(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return false;
        return bytes[0] == 1;
    }
    
    public static boolean getBoolean(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return false;
        return bytes[srcIndex] == 1;
    }
    
    public static byte getByte(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return 0;
        return bytes[0];
    }
    
    public static byte getByte(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return 0;
        return bytes[srcIndex];
    }
    
    public static char getChar(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return 0;
        // Each byte is shifted and then masked so that the sign extension of Java's signed byte
        // cannot leak into other bits; the bytes 0x12, 0x34 give 0x1234.
        return (char) (((bytes[0] << 8) & 0xff00) | (bytes[1] & 0xff));
    }

    public static char getChar(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return 0;
        return (char) (((bytes[srcIndex] << 8) & 0xff00) | (bytes[srcIndex + 1] & 0xff));
    }

    public static short getShort(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return 0;
        // Same bits as getChar, but the cast to short makes a high byte of 0x80 or more negative:
        // 0xFF, 0xFE gives -2.
        return (short) (((bytes[0] << 8) & 0xff00) | (bytes[1] & 0xff));
    }
    
    public static short getShort(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return 0;
        return (short) (((bytes[srcIndex] << 8) & 0xff00) | (bytes[srcIndex + 1] & 0xff));
    }
    
    /**
     * Unlike the other readers, this one uses the platform's native byte order, and
     * ByteBuffer.getInt reads four bytes at the absolute index with no null or range guard.
     */
    public static int byteArrayToInt(byte[] valueBuf,int index) {

         ByteBuffer converter = ByteBuffer.wrap(valueBuf);
         converter.order(ByteOrder.nativeOrder());

         return converter.getInt(index);
    }
    
    public static int getInt(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return 0;
        // The bytes 0x00, 0x00, 0x01, 0x02 give 258; the & 0xff on the last byte stops a byte such
        // as 0xFF from turning into -1 and setting all the upper bits.
        return ((bytes[0] << 24) & 0xff000000)
                 | ((bytes[1] << 16) & 0x00ff0000)
                 | ((bytes[2] << 8) & 0x0000ff00)
                 | (bytes[3] & 0xff);
    }
    
    public static int getInt(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return 0;
        return ((bytes[srcIndex + 0] << 24) & 0xff000000)
                 | ((bytes[srcIndex + 1] << 16) & 0x00ff0000)
                 | ((bytes[srcIndex + 2] << 8) & 0x0000ff00)
                 | (bytes[srcIndex + 3] & 0xff);
    }
    
    public static long getLong(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return 0;
        // Each byte is widened to long before the shift, because an int shift by 32 or more wraps
        // the shift distance instead of moving the byte into the upper half.
        return (((long) bytes[0] << 56) & 0xff00000000000000L)
                 | (((long) bytes[1] << 48) & 0x00ff000000000000L)
                 | (((long) bytes[2] << 40) & 0x0000ff0000000000L)
                 | (((long) bytes[3] << 32) & 0x000000ff00000000L)
                 | (((long) bytes[4] << 24) & 0x00000000ff000000L)
                 | (((long) bytes[5] << 16) & 0x0000000000ff0000L)
                 | (((long) bytes[6] << 8) & 0x000000000000ff00L)
                 | ((long) (bytes[7]) & 0x00000000000000ffL);
    }
    
    public static long getLong(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return 0;
        return (((long) bytes[srcIndex + 0] << 56) & 0xff00000000000000L)
                 | (((long) bytes[srcIndex + 1] << 48) & 0x00ff000000000000L)
                 | (((long) bytes[srcIndex + 2] << 40) & 0x0000ff0000000000L)
                 | (((long) bytes[srcIndex + 3] << 32) & 0x000000ff00000000L)
                 | (((long) bytes[srcIndex + 4] << 24) & 0x00000000ff000000L)
                 | (((long) bytes[srcIndex + 5] << 16) & 0x0000000000ff0000L)
                 | (((long) bytes[srcIndex + 6] << 8) & 0x000000000000ff00L)
                 | ((long) (bytes[srcIndex + 7]) & 0x00000000000000ffL);
    }

    public static float getFloat(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return 0;
        return Float.intBitsToFloat(getInt(bytes));
    }
    
    public static float getFloat(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return 0;
        // Four bytes starting at srcIndex are copied into a fresh array so the offset-free getInt
        // can decode them.
        byte[] result = new byte[4];
        System.arraycopy(bytes, srcIndex, result, 0, 4);
        return Float.intBitsToFloat(getInt(result));
    }
    
    public static double getDouble(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return 0;
        return Double.longBitsToDouble(getLong(bytes));
    }
    
    public static double getDouble(byte[] bytes, int srcIndex) {
        if(bytes == null || bytes.length <=0 || srcIndex >= bytes.length) return 0;
        byte[] result = new byte[8];
        System.arraycopy(bytes, srcIndex, result, 0, 8);
        return Double.longBitsToDouble(getLong(result));
    }
    
    public static String getString(byte[] bytes, String charsetName) {
        if(bytes == null || bytes.length <=0) return "";
        // Decodes the whole array; Charset.forName throws for an unknown charset name.
        return new String(bytes,Charset.forName(charsetName));
    }
    
    public static String getString(byte[] bytes) {
        if(bytes == null || bytes.length <=0) return "";
        return getString(bytes, GLOBAL_CHARSETNAME);
    }

    public static String getString(byte[] bytes,int offset,int length, String charsetName) {
        // Only a non-positive length is checked here, so the caller must pass a non-null array and
        // a slice inside it before the String constructor runs.
        if(length <=0) return "";
        return new String(bytes,offset,length,Charset.forName(charsetName));
    }

    public static String getString(byte[] bytes,int offset,int length) {
        // Returns an empty string for a null or empty array, an offset at or past the end, or a
        // length above the array size; otherwise it decodes the slice as UTF-8.
        if(bytes == null || bytes.length <=0 || offset>=bytes.length
                || length>bytes.length) return "";
        return getString(bytes,offset,length,GLOBAL_CHARSETNAME);
    }

}
