/*
 * Adds H.264 payload handling to RtpPacket. decode runs the base header parse and classifies the
 * packet from the NAL type in the first payload byte. For fragmentation units it also reads the
 * two-byte FU indicator and header before fixing the payload offset. encode writes the fixed
 * header, then the FU bytes when the packet type is set to fragmentation, then the NAL data. The
 * bit getters read the first and second payload bytes at mHeadLength, so they only make sense
 * after decode or encode has set it.
 */
package com.obvilix.robot.video.rtp;

public class RtpVideoPacket extends RtpPacket {
	public FU_INDICATOR FuInd = new FU_INDICATOR();
	public FU_HEADER FuHeader = new FU_HEADER();
	private RtpPacketType mPacketType;
	/**
	 * Header length relative to mOffset, not counting the FU bytes.
	 */
	private int mHeadLength;

	public RtpVideoPacket() {
	}

	public RtpVideoPacket(int size) {
		super(size);
	}

	public RtpVideoPacket(byte[] data, int offset, int length) {
		this();
		decode(data, offset, length);
	}

	public int getHeadLength() {
		return mHeadLength;
	}

	public RtpPacketType getRtpPacketType() {
		return mPacketType;
	}

	public void setRtpPacketType(RtpPacketType packetType) {
		mPacketType = packetType;
	}

	@Override
	public int encode(byte[] nalu_data, int nalu_offset, int nalu_length) {
		int pos = mOffset;
		pos += super.encodeHead(mData, pos, RTP_FIXED_HEAD_LENGTH);
		mHeadLength = pos - mOffset;
		// setRtpPacketType must be called before encode for the FU bytes to be written.
		if (mPacketType == RtpPacketType.RTPPACKET_FRAGMENTATION) {
			pos += FuInd.encode(mData, pos);
			pos += FuHeader.encode(mData, pos);
		}
		System.arraycopy(nalu_data, nalu_offset, mData, pos, nalu_length);
		mPayloadOffset = pos;
		pos += nalu_length;
		return pos - mOffset;
	}

	@Override
	public int decode(byte[] rtp_data, int rtp_offset, int rtp_length) {
		int pos = super.decode(rtp_data, rtp_offset, rtp_length);
		mHeadLength = pos;
		// A header that fills the whole packet or runs off the array leaves no NAL byte to read,
		// so the packet is marked invalid.
		if (mHeadLength < 0 || mHeadLength >= rtp_length
				|| mOffset + mHeadLength >= mData.length) {
			mPacketType = RtpPacketType.RTPPACKET_INVALID;
		} else {
			mPacketType = parsePacketType();
		}

		if (mPacketType == RtpPacketType.RTPPACKET_FRAGMENTATION) {
			// The FU indicator and FU header need two more bytes inside both the packet and the
			// array.
			if (pos + 2 <= rtp_length && mOffset + pos + 2 <= mData.length) {
				pos += FuInd.decode(mData, mOffset + pos);
				pos += FuHeader.decode(mData, mOffset + pos);
			} else {
				mPacketType = RtpPacketType.RTPPACKET_INVALID;
			}
		}
		mPayloadOffset = mOffset + pos;
		// Unlike the base decode, this returns the whole packet length rather than the header
		// length.
		return rtp_length;
	}

	private RtpPacketType parsePacketType() {
		// Types 30 and 31 match no branch and keep the single-NALU default.
		RtpPacketType packetType = RtpPacketType.RTPPACKET_SINGLENALU;
		int nalu_type = getNaluType();
		if (nalu_type == 7) {
			packetType = RtpPacketType.RTPPACKET_SPS;
		} else if (nalu_type == 8) {
			packetType = RtpPacketType.RTPPACKET_PPS;
		} else if (nalu_type <= 23) {
			packetType = RtpPacketType.RTPPACKET_SINGLENALU;
		} else if (nalu_type >= 24 && nalu_type <= 27) {
			packetType = RtpPacketType.RTPPACKET_AGGREGATION;
		} else if (nalu_type == 28 || nalu_type == 29) {
			packetType = RtpPacketType.RTPPACKET_FRAGMENTATION;
		}
		return packetType;
	}

	public byte getNaluForbiddenBit() {
		return (byte) ((mData[mOffset + mHeadLength] & 0x80) >> 7);
	}

	public byte getNaluReferenceIdc() {
		return (byte) ((mData[mOffset + mHeadLength] & 0x60) >> 5);
	}

	public byte getNaluType() {
		return (byte) (mData[mOffset + mHeadLength] & 0x1F);
	}

	/**
	 * In a fragment the first payload byte is the FU indicator, which has the same bit layout as
	 * the NAL header.
	 */
	public byte getFuiForbiddenBit() {
		return (byte) ((mData[mOffset + mHeadLength] & 0x80) >> 7);
	}

	public byte getFuiNaluReferenceIdc() {
		return (byte) ((mData[mOffset + mHeadLength] & 0x60) >> 5);
	}

	public byte getFuiType() {
		return (byte) (mData[mOffset + mHeadLength] & 0x1F);
	}

	/**
	 * The FU header is the second payload byte; its start, end and reserved bits are its top three
	 * bits.
	 */
	public byte getFuhStartBit() {
		return (byte) ((mData[mOffset + mHeadLength + 1] & 0x80) >> 7);
	}

	public byte getFuhEndBit() {
		return (byte) ((mData[mOffset + mHeadLength + 1] & 0x40) >> 6);
	}

	public byte getFuhReservedBit() {
		return (byte) ((mData[mOffset + mHeadLength + 1] & 0x20) >> 5);
	}

	public byte getFuhType() {
		return (byte) (mData[mOffset + mHeadLength + 1] & 0x1F);
	}

	/**
	 * Counts NAL types 5, 2, 7 and 8 as I-frame data. A fragment takes its type from the FU
	 * header, because the indicator's type is 28 or 29.
	 */
	public boolean isIFrame() {
		if (mPacketType == RtpPacketType.RTPPACKET_INVALID) {
			return false;
		}
		if (mPacketType == RtpPacketType.RTPPACKET_FRAGMENTATION) {
			byte fuhType = getFuhType();
			if (fuhType == 5 || fuhType == 2 || fuhType == 7 || fuhType == 8)
				return true;
			else
				return false;
		} else {
			byte naluType = getNaluType();
			if (naluType == 5 || naluType == 2 || naluType == 7 || naluType == 8)
				return true;
			else
				return false;
		}
	}
}
