/*
 * Wraps each audio frame in a single RTP packet and queues it on the send thread. pack checks that
 * the frame fits the payload limit and skips frames of 2 bytes or less. It then builds a header
 * with the marker set, the configured payload type and SSRC, and the next sequence number, and
 * copies the data in. setSendThread must run before the first frame is queued, because pack calls
 * the thread directly.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.rtp.RtpAudioPacket;
import com.obvilix.robot.video.rtp.RtpPacket;
import com.obvilix.robot.video.rtp.RTP_FIXED_HEADER;

public class RtpAudioPacker implements IRtpPacker {
    private static final String TAG = "RtpAudioPacker";

    private static final int MAX_RTP_PACKET_LENGTH = 1024;
    /**
     * The payload limit is the 1024-byte packet size minus the fixed RTP header.
     */
    private static final int PAYLOAD_MAXLEN = MAX_RTP_PACKET_LENGTH - RTP_FIXED_HEADER.RTP_FIXED_HEAD_LENGTH; // 排除rtp头

    private static final int RTP_VERSION = 2;

    private ISendThread mSendThread;

    /**
     * The packet last built by pack; it is replaced on each call.
     */
    private RtpAudioPacket mRtpPacket;
    private int mPayloadType;
    private int mSSRC;
    /**
     * Next sequence number; starts at 0 and is advanced only by getSequNo.
     */
    private short mSequNo;

    @Override
    public void setSendThread(ISendThread sendThread) {
        mSendThread = sendThread;
    }

    @Override
    public void setPayloadType(int payloadType) {
        mPayloadType = payloadType;
    }

    @Override
    public void setSSRC(int SSRC) {
        mSSRC = SSRC;
    }

    /**
     * Returns the current number, then advances it. After 32767 the increment wraps the short to
     * -32768, and the check resets it to 0, so the numbers run from 0 to 32767 and repeat.
     */
    private short getSequNo() {
        short sequNo = mSequNo++;
        if ((mSequNo < 0) || (mSequNo > 32767)) {
            mSequNo = 0;
        }
        return sequNo;
    }

    private RtpAudioPacket createRtpAudioPacket(short sequNo, int timestamp,
            int nalu_length) {

        // The buffer holds the fixed header followed by the whole frame.
        int size = RTP_FIXED_HEADER.RTP_FIXED_HEAD_LENGTH + nalu_length;

        RtpAudioPacket rtpPacket = new RtpAudioPacket(size);

        rtpPacket.version = RTP_VERSION;
        rtpPacket.padding = 0;
        rtpPacket.extension = 0;
        rtpPacket.csrc_len = 0;

        // The marker is set on every packet because each frame goes out whole in one packet.
        rtpPacket.marker = 1;
        // The int payload type is cast to byte, which keeps only its low 8 bits.
        rtpPacket.payload = (byte) mPayloadType;
        rtpPacket.seq_no = sequNo;
        rtpPacket.timestamp = timestamp;
        rtpPacket.ssrc = mSSRC;

        return rtpPacket;
    }

    @Override
    public int pack(RtpPacket data) {
        // Frames longer than PAYLOAD_MAXLEN are logged and dropped without using a sequence
        // number.
        if (data.getLength() <= PAYLOAD_MAXLEN) {
            // Data of 2 bytes or less is not sent and takes no sequence number.
            if (data.getLength() > 2) { // 小于等于2字节数据无需发送
                mRtpPacket = createRtpAudioPacket(getSequNo(), data.getTimestamp(),
                        data.getLength());

                mRtpPacket.encode(data.getData(), data.getOffset(),
                        data.getLength());

                mSendThread.add(mRtpPacket);

                log.v(TAG, "pack(), " + mRtpPacket.toString());
            }
        } else {
            log.e(TAG, "Audio data too long!");
        }

        // Returns the input length whether the frame was queued, skipped or dropped, so the result
        // does not tell these cases apart.
        return data.getLength();
    }

}
