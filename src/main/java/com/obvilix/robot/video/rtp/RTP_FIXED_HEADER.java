/*
 * Holds the 12-byte fixed RTP header and converts it to and from bytes, using HtoN and NtoH for
 * the fields wider than one byte.
 */
package com.obvilix.robot.video.rtp;

import com.obvilix.robot.video.net.HtoN;
import com.obvilix.robot.video.net.NtoH;

public class RTP_FIXED_HEADER {
    public byte version;
    public byte padding;
    public byte extension;
    public byte csrc_len;
    public byte marker;
    public byte payload;
    public short seq_no;
    public int timestamp;
    public int ssrc;

    public static final int RTP_FIXED_HEAD_LENGTH = 12;

    public RTP_FIXED_HEADER() {
    }

    public RTP_FIXED_HEADER(byte[] data, int offset) {
        decodeHead(data, offset, RTP_FIXED_HEAD_LENGTH);
    }

    public int encodeHead(byte[] data, int offset, int length) {
        int pos = offset;
        // Byte 0 packs a 2-bit version, the padding bit, the extension bit and a 4-bit CSRC count.
        // Byte 1 packs the marker bit and a 7-bit payload type. Example: 0x80 then 0xE0 gives
        // version 2, marker 1 and payload 0x60. The sequence number, timestamp and SSRC follow at
        // offsets 2, 4 and 8.
        data[pos] = (byte)(((version & 0x03) << 6)
                + ((padding & 0x01) << 5)
                + ((extension & 0x01) << 4)
                + (csrc_len & 0xf));
        pos += 1;

        data[pos] = (byte)(((marker & 0x01) << 7)
                + (payload & 0x7f));
        pos += 1;

        pos += HtoN.encode(data, pos, seq_no);
        pos += HtoN.encode(data, pos, timestamp);
        pos += HtoN.encode(data, pos, ssrc);

        return RTP_FIXED_HEAD_LENGTH;
    }

    /**
     * Reads twelve bytes starting at offset, using the same layout as encodeHead, and returns 12.
     */
    public int decodeHead(byte[] data, int offset, int length) {
        version = (byte)((data[offset] & 0xc0)>>6);
        padding = (byte)((data[offset] & 0x20 )>>5);
        extension = (byte)((data[offset] & 0x10 )>>4);
        csrc_len = (byte)(( data[offset] & 0xf ));
        marker = (byte)(((data[offset+1] & 0x80 )>>7));
        payload = (byte)(data[offset+1] &  0x7f);

        seq_no = NtoH.getShort(data, offset+2);
        timestamp = NtoH.getInt(data, offset + 4);
        ssrc = NtoH.getInt(data, offset + 8);

        return  RTP_FIXED_HEAD_LENGTH;
    }

    @Override
    public String toString() {
        return "RTP_FIXED_HEADER[version=" + version + ", ssrc=" + ssrc + ", payload=" + payload
                      + ", sequNo=" + seq_no + ", timestamp=" + timestamp + "]";
    }
}
