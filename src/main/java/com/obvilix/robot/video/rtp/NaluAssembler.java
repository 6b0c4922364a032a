/*
 * Builds one NAL unit at a time in a growable buffer and exposes it as IData starting at offset 0.
 * A unit is either copied whole from a single-unit packet or joined from fragment packets. For
 * H.264 payloads a 4-byte 00 00 00 01 start code goes first. The RTP header fields of the unit's
 * first packet are kept for callers. The buffer is reused, so its contents change with the next
 * add call.
 */
package com.obvilix.robot.video.rtp;

import com.obvilix.robot.video.command.IData;

public class NaluAssembler implements IData {
    /**
     * This static flag, together with the H.264 payload type, turns on the start code prefix.
     */
    private static boolean ENCODE_STARTCODE = true;
    private byte[] mBuffer;
    private int mBuffSize;
    private int mDataLength;
    private boolean mIsNaluEnd;

    private int mNalUnitType;
    private byte mPayloadType;
    private int mSSRC;
    private short mSequNo;
    private int mTimestamp;

    @Override
    public byte[] getData() {
        return mBuffer;
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public int getLength() {
        return mDataLength;
    }

    @Override
    public int getDataType() {
        return mNalUnitType;
    }

    public int getNalUnitType() {
        return mNalUnitType;
    }

    public boolean isNaluEnd() {
        return mIsNaluEnd;
    }

    public byte getPayloadType() {
        return mPayloadType;
    }

    public int getSSRC() {
        return mSSRC;
    }

    public short getSequNo() {
        return mSequNo;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    /**
     * Grows the buffer to exactly size bytes and never shrinks it. When the current length is
     * non-zero, the old contents are copied into the new buffer. Returns the capacity.
     */
    private int resize(int size) {
        if (mBuffSize < size) {
            byte[] newDatas = new byte[size];
            if (mBuffer != null && mDataLength > 0) {
                System.arraycopy(mBuffer, 0, newDatas, 0, mBuffSize);
            }

            mBuffer = newDatas;
            mBuffSize = size;
        }

        return mBuffSize;
    }

    /**
     * Keeps the buffer and the header fields. The zero length makes the next non-start fragment
     * fail.
     */
    public void clear() {
        mDataLength = 0;
    }

    /**
     * Returns -1 without touching the buffer if the payload is empty, is longer than the bytes
     * after the header, or falls outside the packet array. Otherwise it returns 0, and the unit is
     * complete at once.
     */
    public int addSingleNalu(RtpVideoPacket pkt) {
        int start_code_len = 0;
        if (ENCODE_STARTCODE && pkt.payload == PayloadType.VIDEO_H264) {
            start_code_len = 4;
        }
        int nalu_len = pkt.getLength() - pkt.getHeadLength();
        int payload_len = pkt.getPayloadLength();
        if (nalu_len < 1 || payload_len < 1 || payload_len > nalu_len
                || pkt.getPayloadOffset() < 0
                || pkt.getPayloadOffset() + payload_len > pkt.getData().length) {
            return -1;
        }
        mDataLength = start_code_len + payload_len;

        if (mBuffSize < mDataLength) {
            resize(mDataLength);
        }

        if (ENCODE_STARTCODE && pkt.payload == PayloadType.VIDEO_H264) {
            mBuffer[0] = 0;
            mBuffer[1] = 0;
            mBuffer[2] = 0;
            mBuffer[3] = 1;
        }

        System.arraycopy(pkt.getData(), pkt.getPayloadOffset(), mBuffer, start_code_len,
                pkt.getPayloadLength());
        mPayloadType = pkt.payload;
        mSSRC  = pkt.ssrc;
        mSequNo = pkt.seq_no;
        // The type comes from the first payload byte, just after any start code.
        mNalUnitType = mBuffer[start_code_len]&0x1F;
        mIsNaluEnd = true;
        mTimestamp = pkt.timestamp;

        return 0;
    }

    /**
     * The fragment payload is the packet after its header and after the two bytes of FU indicator
     * and FU header. Example with H.264: a start fragment carrying 1000 such bytes gives 4 + 1 +
     * 1000 = 1005 bytes, copied from position 5. A following 800-byte fragment grows the unit to
     * 1805 bytes, and the end bit marks it complete.
     */
    public int addFragmentation(RtpVideoPacket pkt) {
        int start_code_len = 0;
        if (ENCODE_STARTCODE && pkt.payload == PayloadType.VIDEO_H264) {
            start_code_len = 4;
        }

        int frag_len = pkt.getLength() - pkt.getHeadLength() - 2;
        if (frag_len < 0 || pkt.getOffset() < 0
                || pkt.getOffset() + pkt.getHeadLength() + 2 + frag_len > pkt.getData().length) {
            return -1;
        }

        // Without its start fragment, a fragment would be added to the previous unit.
        if (pkt.getFuhStartBit() != 1 && (mIsNaluEnd || mDataLength == 0)) {
            return -1;
        }

        // A start fragment restarts the unit, discarding any earlier partial data, and records the
        // header fields from this packet.
        if (pkt.getFuhStartBit() == 1) {
            // start code + rebuilt NAL unit header
            mDataLength = start_code_len + 1;
            mIsNaluEnd = false;
            mPayloadType = pkt.payload;
            mSSRC = pkt.ssrc;
            mSequNo = pkt.getRtpSequNo();
            mTimestamp = pkt.timestamp;
        }

        int new_len = pkt.getLength() - pkt.getHeadLength() - 2;
        int old_len = mDataLength;
        mDataLength += new_len;
        if (mBuffSize < mDataLength) {
            resize(mDataLength);
        }

        if (pkt.getFuhStartBit() == 1) {
            if (ENCODE_STARTCODE && pkt.payload == PayloadType.VIDEO_H264) {
                mBuffer[0] = 0;
                mBuffer[1] = 0;
                mBuffer[2] = 0;
                mBuffer[3] = 1;
            }

            // Rebuilds the NAL header byte from the indicator's F and NRI bits and the fragment
            // header's type, because the fragment payload does not include that byte.
            mBuffer[start_code_len] = (byte) ((pkt.getFuiForbiddenBit() << 7 & 0x80) +
                    (pkt.getFuiNaluReferenceIdc() << 5 & 0x60) + pkt.getFuhType());
            mNalUnitType = pkt.getFuhType();
        }

        System.arraycopy(pkt.getData(), pkt.getOffset() + pkt.getHeadLength() + 2, mBuffer,
                old_len, pkt.getLength() - pkt.getHeadLength() - 2);

        if (pkt.getFuhEndBit() == 1) {
            mIsNaluEnd = true;
        }

        return 0;
    }
}
