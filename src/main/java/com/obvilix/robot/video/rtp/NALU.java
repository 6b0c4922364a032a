/*
 * Wraps one NAL unit as a range of a byte array, with its header fields decoded from the first
 * byte by NALU_HEADER. getNalus splits a start-code-delimited byte stream into such units.
 */
package com.obvilix.robot.video.rtp;

import com.obvilix.robot.video.command.IData;

import java.util.ArrayList;
import java.util.List;

public class NALU extends NALU_HEADER implements IData{
    public byte[] Data;
    public int Offset;
    public int Length;

    public NALU() {
    }

    public NALU(byte[] datas, int offset, int len) {
        super(datas, offset, len);
        
        Data = datas;
        Offset = offset;
        Length = len;
    }
    
    @Override
    public byte[] getData() {
        return Data;
    }

    @Override
    public int getOffset() {
        return Offset;
    }

    @Override
    public int getLength() {
        return Length;
    }

    @Override
    public int getDataType() {
        return 0;
    }

    /**
     * Reads the type from the first byte of the range, not from the decoded TYPE field.
     */
    public byte getNaluType() {
        return (byte)(Data[Offset] & 0x1f);
    }

    /**
     * Types 5, 2, 7 and 8 count as I-frame data here; every other type does not.
     */
    public boolean isIFrame() {
        byte NaluType = getNaluType();
        boolean isIFrame = NaluType == 5 || NaluType == 2
                || NaluType == 7 || NaluType == 8;
        return isIFrame;
    }
    
    /**
     * Scans for 00 00 01 and 00 00 00 01 start codes. Each unit runs from just after one start
     * code to the start of the next start code, or to the end, and the units share datas. Bytes
     * before the first start code are skipped, and input with no start code becomes one unit.
     * Example: 00 00 00 01 67 AA 00 00 01 68 BB yields 67 AA at offset 4 and 68 BB at offset 9.
     */
    public static List<NALU> getNalus(byte[] datas, int offset, int length) {
        List<Offset> code_offsets = new ArrayList<Offset>();
        List<NALU> result = new ArrayList<NALU>();
        int end = offset + length;
        int i = offset;
        while (i < end - 3) {
            if (datas[i] == 0 && datas[i + 1] == 0 && datas[i + 2] == 1) {
                code_offsets.add(new Offset(i, i + 3));
                i += 3;
            } else if (datas[i] == 0 && datas[i + 1] == 0 && datas[i + 2] == 0 && datas[i + 3] == 1) {
                code_offsets.add(new Offset(i, i + 4));
                i += 4;
            } else {
                ++i;
            }
        }

        if (code_offsets.size() > 0) {
            // A closing entry at end lets the loop below close the last unit.
            code_offsets.add(new Offset(end, end));
            for (int k = 1; k < code_offsets.size(); ++k) {
                Offset pre = code_offsets.get(k - 1);
                Offset cur = code_offsets.get(k);
                result.add(new NALU(datas, pre.dataOffset, cur.startCodeOffset - pre.dataOffset));
            }
        } else {
            result.add(new NALU(datas, offset, length));
        }

        code_offsets.clear();
        code_offsets = null;
        return result;
    }
}
