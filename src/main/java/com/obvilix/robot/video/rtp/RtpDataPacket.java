/*
 * An RTP media packet built on a DataPacket buffer, adding an RTP identity (payload type and
 * SSRC), a sequence number and a timestamp. Packets sort by timestamp. createRef passes the
 * caller's array to the DataPacket constructor, while createCopy allocates its own buffer and
 * copies the bytes in.
 */
package com.obvilix.robot.video.rtp;

import com.obvilix.robot.video.command.DataPacket;
import com.obvilix.robot.video.net.RtpIdent;

public class RtpDataPacket extends DataPacket implements Comparable<RtpDataPacket>
{
	public RtpDataPacket(int maxLen)
	{
		super(maxLen);
	}
	
	public RtpDataPacket(byte[] data, int offset, int length)
	{
		super(data, offset, length);
	}

	@Override
	public int compareTo(RtpDataPacket rtpPkt)
	{
		// Orders packets by timestamp alone, ignoring sequence numbers; for example, timestamps
		// 100 and 160 give -60, so the first packet sorts earlier.
		return this.mTimestamp - rtpPkt.mTimestamp;
	}

	private RtpIdent mRtpIdentity = new RtpIdent();

	public RtpIdent getRtpIdentity(){ return mRtpIdentity; }
	public void setRtpIdentity(RtpIdent rtpIdent){ mRtpIdentity = rtpIdent; }

	private int mSequNo;

	public int getSequNo(){ return mSequNo; }
	public void setSequNo(int SequNo){ this.mSequNo = SequNo; }

	private int mTimestamp;

	public int getTimestamp(){ return mTimestamp; }
	public void setTimestamp(int timestamp){ this.mTimestamp = timestamp; }
	
	public void setRtpParam(int payloadType, int sequNo, int timestamp)
	{
		// The payload type goes to the inherited data-type field, and mRtpIdentity stays
		// unchanged.
		mDataType = payloadType;
		
		this.mSequNo = sequNo;
		this.mTimestamp = timestamp;
	}

	public static RtpDataPacket createRef(int payloadType, int ssrc, int sequNo, int timestamp, byte[] data, int offset, int length)
	{
		// Unlike createCopy, this does no arraycopy here and hands the array, offset and length
		// straight to the DataPacket constructor.
		RtpDataPacket rtpPkt = new RtpDataPacket(data, offset, length);
		
		rtpPkt.mRtpIdentity.PayloadType = payloadType;
		rtpPkt.mRtpIdentity.SSRC = ssrc;
		
		rtpPkt.mSequNo = sequNo;
		rtpPkt.mTimestamp = timestamp;
		
		return rtpPkt;
	}
	
	public static RtpDataPacket createCopy(int payloadType, int ssrc, int sequNo, int timestamp, byte[] data, int offset, int length)
	{
		RtpDataPacket rtpPkt = new RtpDataPacket(length);
		
		rtpPkt.mRtpIdentity.PayloadType = payloadType;
		rtpPkt.mRtpIdentity.SSRC = ssrc;
		
		rtpPkt.mSequNo = sequNo;
		rtpPkt.mTimestamp = timestamp;
		
		rtpPkt.mLength = length;
		
		// Copies length bytes into the new buffer, starting at the offset the superclass set.
		System.arraycopy(data, offset, rtpPkt.mData, rtpPkt.mOffset, length);
		
		return rtpPkt;
	}


	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("RtpDataPacket[");
		// Only the header fields are printed, not the payload bytes.
		sb.append("mRtpIdentity=").append(mRtpIdentity);
		sb.append(", ").append("SequNo=").append(mSequNo);
		sb.append(", ").append("Timestamp=").append(mTimestamp);
		sb.append("]");
		return sb.toString();
	}
}
