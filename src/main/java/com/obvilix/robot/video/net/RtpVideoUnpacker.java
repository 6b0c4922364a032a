/*
 * Turns RTP video packets into complete NAL units for a decoder, handling one packet per unpack
 * call. A sequence gap drops packets and resets both the NaluAssembler and the decoder set by
 * setDecoder. The first accepted packet must be SPS or PPS. Single-unit packets yield a result at
 * once, while fragments build up in the shared NaluAssembler until an end fragment arrives. Calls
 * must come from one thread, in receive order, because the previous sequence number, the packet
 * count and the assembler carry over from call to call.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.codec.IDecoder;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.NaluAssembler;
import com.obvilix.robot.video.rtp.RtpPacket;
import com.obvilix.robot.video.rtp.RtpPacketType;
import com.obvilix.robot.video.rtp.RtpVideoPacket;

public class RtpVideoUnpacker implements IRtpUnpacker {
    private static final String TAG = "RtpVideoUnpacker";
    private NaluAssembler mNaluAssembler = new NaluAssembler();
    private IDecoder mDecoder;
    /**
     * Sequence number of the last accepted packet. It stays 0 until a packet is accepted, and
     * while it is 0 the gap check is skipped.
     */
    private short mPreRtpSequNo;
    /**
     * Count of accepted packets. While it is 0, only SPS or PPS can start the stream.
     */
    private int mPacketIndex = 0;

    @Override
    public void setDecoder(IDecoder decoder) {
        mDecoder = decoder;
    }

    @Override
    public IData unpack(RtpPacket rtp_pkt) {
        // Only RtpVideoPacket instances may be passed; any other RtpPacket subtype throws
        // ClassCastException here.
        RtpVideoPacket pkt = (RtpVideoPacket) rtp_pkt;
        RtpPacketType pktType = pkt.getRtpPacketType();
        // After a gap, only an I-frame packet that is either unfragmented or a fragment start may
        // go on. mPreRtpSequNo is not updated on a drop, so later packets are still checked
        // against that older number.
        if (mPreRtpSequNo > 0 && !pkt.isNextRtpPacket(mPreRtpSequNo)) {
            boolean isIFrame = pkt.isIFrame();
            if (!isIFrame || (isIFrame && pktType == RtpPacketType.RTPPACKET_FRAGMENTATION &&
                    pkt.getFuhStartBit() != 1)) {
                mNaluAssembler.clear();
                if (mDecoder != null) {
                    mDecoder.reset();
                }
                log.e(TAG, "because lost sequNo=" + RtpPacket.getNextSequNo(mPreRtpSequNo)
                    + ", drop SequNo=" + pkt.getRtpSequNo());
                return null;
            }
        }

        if (mPacketIndex == 0) {
            if (pktType == RtpPacketType.RTPPACKET_SPS ||
                    pktType == RtpPacketType.RTPPACKET_PPS) {
                log.d(TAG, "The first packet is sps or pps, pktType " + pktType
                        + ", begin decode");
            } else {
                log.e(TAG, "The first packet isn't sps or pps, pktType " + pktType);
                return null;
            }
        }

        // The packet is counted and its number recorded before assembly, so a packet the assembler
        // rejects still moves the sequence number forward.
        ++mPacketIndex;
        mPreRtpSequNo = pkt.getRtpSequNo();
        log.v(TAG, "unpack(), " + rtp_pkt);
        switch (pktType) {
            case RTPPACKET_SPS:
            case RTPPACKET_PPS:
            case RTPPACKET_SINGLENALU: {
                if (mNaluAssembler.addSingleNalu(pkt) < 0) {
                    log.e(TAG, "Invalid rtp packet length, drop SequNo=" + pkt.getRtpSequNo());
                    return null;
                }
                // Builds the result from the header fields the assembler recorded and from its
                // buffer, starting at offset 0 for the unit length.
                RtpPacket rtp_pkt2 = RtpPacket.createCopy(mNaluAssembler.getPayloadType(),
                        mNaluAssembler.getSSRC(),
                        mNaluAssembler.getSequNo(),
                        mNaluAssembler.getTimestamp(),
                        mNaluAssembler.getData(),
                        mNaluAssembler.getOffset(),
                        mNaluAssembler.getLength());

                // Data type 1 marks a single NAL unit and 0 marks SPS or PPS; reassembled
                // fragments get 2 below.
                rtp_pkt2.setDataType(pktType == RtpPacketType.RTPPACKET_SINGLENALU ? 1 : 0);
                return rtp_pkt2;
            }
            case RTPPACKET_AGGREGATION:
                break;

            case RTPPACKET_FRAGMENTATION: {
                if (mNaluAssembler.addFragmentation(pkt) < 0) {
                    log.e(TAG, "Invalid rtp packet length, drop SequNo=" + pkt.getRtpSequNo());
                    return null;
                }
                // Start and middle fragments return null; only the end fragment yields the whole
                // unit.
                if (mNaluAssembler.isNaluEnd()) {
                    RtpPacket rtp_pkt2 = RtpPacket.createCopy(mNaluAssembler.getPayloadType(),
                            mNaluAssembler.getSSRC(),
                            mNaluAssembler.getSequNo(),
                            mNaluAssembler.getTimestamp(),
                            mNaluAssembler.getData(),
                            mNaluAssembler.getOffset(),
                            mNaluAssembler.getLength());

                    rtp_pkt2.setDataType(2);
                    return rtp_pkt2;
                }
            }
                break;

            default:
                log.e(TAG, "Error rtp packet type, pktType: " + pktType);
                break;
        }

        return null;
    }
}
