/*
 * Wraps one RTP packet held as a slice of a byte array, with header fields inherited from
 * RTP_FIXED_HEADER. decode reads the header from the slice, steps over any CSRC list and header
 * extension, and records where the payload starts. encode writes a header into the packet's own
 * buffer, followed by copied payload. The factories either decode in place over the caller's array
 * or copy bytes into a new one, then override ident, sequence number and timestamp. Equality rests
 * on ident and sequence number, and the static helpers wrap sequence numbers from Short.MAX_VALUE
 * to 0.
 */
package com.obvilix.robot.video.rtp;

import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.net.NtoH;
import com.obvilix.robot.video.net.RtpIdent;

public class RtpPacket extends RTP_FIXED_HEADER implements IData, RtpObject,
		Comparable<RtpPacket> {
	protected int mOffset;
	protected int mLength;
	protected byte mData[];
	/**
	 * Payload type and SSRC, filled by decode and the factories and compared by equals.
	 */
	protected RtpIdent mRtpIdent = new RtpIdent();
	/**
	 * Absolute index into mData, not relative to mOffset.
	 */
	protected int mPayloadOffset;
	public long recvTime;
	protected int mDataType;

	public RtpPacket() {

	}

	public RtpPacket(int size) {
		this();
		// A non-positive size leaves no buffer and a zero length.
		mData = size > 0 ? new byte[size] : null;
		mOffset = 0;
		mLength = size > 0 ? size : 0;
	}

	public RtpPacket(byte[] data, int offset, int length) {
		this();
		decode(data, offset, length);
	}

	@Override
	public final int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (this == obj)
			return true;

		if (obj instanceof RtpPacket) {
			RtpPacket other = (RtpPacket) obj;
			if (!mRtpIdent.equals(other.mRtpIdent))
				return false;
			return (seq_no == other.seq_no);
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(RtpPacket other) {
		// Plain numeric difference of the two shorts, with no wrap handling, so 32767 sorts after
		// 0.
		return this.seq_no - other.seq_no;
	}

	public void setBuffer(byte[] data, int offset, int length) {
		mData = data;
		mOffset = offset;
		mLength = length;
	}

	public byte[] getData() {
		return mData;
	}

	public int getOffset() {
		return mOffset;
	}

	public int getLength() {
		return mLength;
	}

	public void setLength(int len) {
		this.mLength = len;
	}

	public int getDataType() {
		return this.mDataType;
	}

	public void setDataType(int dataType) {
		this.mDataType = dataType;
	}

	public RtpIdent getRtpIdent() {
		return mRtpIdent;
	}

	public void setRtpIdentity(RtpIdent rtpIdent) {
		mRtpIdent = rtpIdent;
	}

	public int getPayloadOffset() {
		return mPayloadOffset;
	}

	public int getPayloadLength() {
		// mPayloadOffset is absolute, so mOffset is added back. Example: offset 100, length 60 and
		// payload at 112 give 48 bytes.
		return mOffset + mLength - mPayloadOffset;
	}

	public int getSSRC() {
		return this.ssrc;
	}

	public byte getPayload() {
		return this.payload;
	}

	public short getRtpSequNo() {
		return this.seq_no;
	}

	public int getTimestamp() {
		return this.timestamp;
	}

	@Override
	public String toString() {
		return new StringBuilder("RtpPacket [").append("ssrc=").append(ssrc)
				.append(", payload=").append(payload).append(", sequNo=")
				.append(this.seq_no).append(", timestamp=")
				.append(this.timestamp).append("]").toString();
	}

	/**
	 * Needs mData already large enough from mOffset to hold the header and payload; returns the
	 * number of bytes written.
	 */
	public int encode(byte[] payload_data, int payload_offset, int payload_length) {
		int pos = mOffset;
		pos += super.encodeHead(mData, pos, RTP_FIXED_HEAD_LENGTH);
		System.arraycopy(payload_data, payload_offset, mData, pos,
				payload_length);
		mPayloadOffset = pos;
		pos += payload_length;
		return pos - mOffset;
	}

	/**
	 * @return 返回解析到的rtp包头的长度
	 */
	public int decode(byte[] rtp_data, int rtp_offset, int rtp_length) {
		setBuffer(rtp_data, rtp_offset, rtp_length);
		// Clamp to the array end so that a declared length longer than the array cannot push
		// parsing past it.
		int end = Math.min(mOffset + mLength, mData.length);
		int pos = mOffset;
		pos += super.decodeHead(mData, mOffset, mLength);
		if (csrc_len != 0) {
			// Each CSRC entry is four bytes.
			pos += (csrc_len * 4);
		}
		if (extension == 1) {
			// Skip the two-byte profile field, then read the extension length in 32-bit words; a
			// length of 2 moves past that length field and 8 more bytes. An extension that does
			// not fit sends pos to end, which leaves an empty payload.
			pos += 2;
			if (pos >= 0 && pos + 2 <= end) {
				long extEnd = pos + (long) (NtoH.getShort(mData, pos) & 0xFFFF) * 4 + 2;
				pos = (extEnd >= pos && extEnd <= end) ? (int) extEnd : end;
			} else {
				pos = end;
			}
		}
		if (pos > end) {
			pos = end;
		}
		mRtpIdent.PayloadType = payload;
		mRtpIdent.SSRC = ssrc;
		mPayloadOffset = pos;
		return pos - mOffset;
	}

	/**
	 * 创建一个引用型Rtp包，非拷贝！
	 */
	public static RtpPacket createRef(int payloadType, int ssrc, short sequNo,
			int timestamp, byte[] data, int offset, int length) {
		// Decodes the header from the shared bytes first, then the arguments replace ident,
		// sequence number and timestamp.
		RtpPacket pkt = new RtpPacket(data, offset, length);
		pkt.mRtpIdent.PayloadType = payloadType;
		pkt.mRtpIdent.SSRC = ssrc;
		pkt.seq_no = sequNo;
		pkt.timestamp = timestamp;
		return pkt;
	}

	public static RtpPacket createCopy(int payloadType, int ssrc, short sequNo,
			int timestamp, byte[] data, int offset, int length) {
		// The copy starts at offset 0 and is not decoded, so the payload offset stays 0 and the
		// whole span counts as payload.
		RtpPacket pkt = new RtpPacket(length);
		pkt.mRtpIdent.PayloadType = payloadType;
		pkt.mRtpIdent.SSRC = ssrc;
		pkt.seq_no = sequNo;
		pkt.timestamp = timestamp;
		pkt.mLength = length;
		System.arraycopy(data, offset, pkt.mData, pkt.mOffset, pkt.mLength);
		return pkt;
	}

	public static RtpPacket createCopy(RtpIdent rtpIdent, short sequNo,
			int timestamp, byte[] data, int offset, int length) {
		RtpPacket pkt = new RtpPacket(length);
		// Shares the caller's RtpIdent object rather than filling the new packet's own.
		pkt.mRtpIdent = rtpIdent;

		pkt.seq_no = sequNo;
		pkt.timestamp = timestamp;
		pkt.mLength = length;
		System.arraycopy(data, offset, pkt.mData, pkt.mOffset, pkt.mLength);
		return pkt;
	}

	/**
	 * Sequence numbers run from 0 to Short.MAX_VALUE, so the number before 0 is Short.MAX_VALUE.
	 */
	public static short getPrevSequNo(short sequNo) {
		if (sequNo == 0)
			return Short.MAX_VALUE;
		return (short) (sequNo - 1);
	}

	public static short getNextSequNo(short sequNo) {
		if (sequNo == Short.MAX_VALUE)
			return 0;
		return (short) (sequNo + 1);
	}

	public boolean isPrevRtpPacket(short nextSequNo) {
		if (this.seq_no == nextSequNo - 1) {
			return true;
		}
		// After Short.MAX_VALUE the next number is 0.
		if ((this.seq_no == Short.MAX_VALUE && nextSequNo == 0))
			return true;

		return false;
	}

	public boolean isNextRtpPacket(short preSequNo) {
		if (this.seq_no == preSequNo + 1) {
			return true;
		}
		if ((preSequNo == Short.MAX_VALUE && this.seq_no == 0))
			return true;

		return false;
	}

}
