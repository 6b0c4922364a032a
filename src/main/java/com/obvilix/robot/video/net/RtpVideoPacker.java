/*
 * Splits each H.264 frame into RTP packets and queues them on the send thread. pack parses the NAL
 * units; one that fits the single-packet limit goes out whole with marker 1, tagged SPS for type
 * 7, PPS for type 8 or single NALU otherwise. A larger unit is cut into FU-A fragments with start
 * bit on the first and end bit plus marker on the last. The first SPS and PPS seen are kept and
 * re-queued by sendSPSPPS after every mSpsInterval calls to pack. setSendThread must be called
 * before pack; every packet from one call shares the frame's timestamp and takes consecutive
 * sequence numbers.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.rtp.NALU;
import com.obvilix.robot.video.rtp.RTP_FIXED_HEADER;
import com.obvilix.robot.video.rtp.RtpPacket;
import com.obvilix.robot.video.rtp.RtpPacketType;
import com.obvilix.robot.video.rtp.RtpVideoPacket;

import java.util.List;

public class RtpVideoPacker implements IRtpPacker {
	private static final String TAG = "RtpVideoPacker";

	/**
	 * Total packet size, fixed RTP header included.
	 */
	private static final int MAX_RTP_PACKET_LENGTH = 1024;
	private static final int SINGLENALU_PAYLOAD_MAXLEN = MAX_RTP_PACKET_LENGTH - RTP_FIXED_HEADER.RTP_FIXED_HEAD_LENGTH;	// 不分片时单个NALU的最大长度
	/**
	 * Two bytes fewer than the single-NALU limit, for the FU indicator and FU header.
	 */
	private static final int FRAGMENT_PAYLOAD_MAXLEN = MAX_RTP_PACKET_LENGTH - RTP_FIXED_HEADER.RTP_FIXED_HEAD_LENGTH - 2;							// 分片包的最大载荷长度
	private static final int RTP_VERSION 				= 2;

	private int mSSRC;
	private byte mMarker;
	private int mPayloadType;
	private short mSequNo					= 0;
	private int mTimestamp 					= 0;
	private int mTotalSend 					= 0;
	/**
	 * Number of pack calls between repeats of the stored SPS and PPS.
	 */
	private int mSpsInterval				= 10;

	private ISendThread mSendThread;
	private byte[] mSpsBuffer;
	private byte[] mPpsBuffer;
	private RtpPacketType mPacketType;
	private RtpVideoPacket mRtpPacket;

	@Override
	public void setSendThread(ISendThread sendThread) {
		mSendThread 	= sendThread;
	}

	@Override
	public void setPayloadType(int payloadType) {
		this.mPayloadType = payloadType;
	}

	@Override
	public void setSSRC(int ssrc) {
		this.mSSRC = ssrc;
	}

	public void setSpsInterval(int spsInterval) {
		this.mSpsInterval = spsInterval;
	}

	/**
	 * Returns the current number, then advances; after 32767 the short overflows negative and is
	 * reset to 0, so numbers cycle 0 to 32767.
	 */
	private short getSequNo() {
		short sequNo = mSequNo++;
		if (mSequNo < 0 || mSequNo > 32767) {
			mSequNo = 0;
		}
		return sequNo;
	}

	private RtpVideoPacket createRtpVideoPacket(RtpPacketType rtpPacketType, byte marker, short sequNo, int timestamp, int naluLength) {
		int size = RTP_FIXED_HEADER.RTP_FIXED_HEAD_LENGTH + naluLength;
		if(rtpPacketType == RtpPacketType.RTPPACKET_FRAGMENTATION) {	// fragment rtp need 2 byte head
			size += 2;
		}
		RtpVideoPacket rtpPacket = new RtpVideoPacket(size);
		rtpPacket.setRtpPacketType(rtpPacketType);
		rtpPacket.version = RTP_VERSION;
		rtpPacket.padding = 0;
		rtpPacket.extension = 0;
		rtpPacket.csrc_len = 0;
		rtpPacket.marker = marker;
		rtpPacket.payload = (byte)mPayloadType;
		rtpPacket.seq_no = sequNo;
		rtpPacket.timestamp = timestamp;
		rtpPacket.ssrc = mSSRC;
		return rtpPacket;
	}

	@Override
	public int pack(RtpPacket data) { // 封包
		mTimestamp = data.getTimestamp();
		List<NALU> nalus = NALU.getNalus(data.getData(), data.getOffset(), data.getLength());
		for(NALU nalu : nalus) {
			if(nalu.Length <= SINGLENALU_PAYLOAD_MAXLEN) {
				if(nalu.TYPE == 7) {	// SPS
					mPacketType = RtpPacketType.RTPPACKET_SPS;
				} else if (nalu.TYPE == 8) {	// PPS
					mPacketType = RtpPacketType.RTPPACKET_PPS;
				} else {
					mPacketType = RtpPacketType.RTPPACKET_SINGLENALU;
				}
				mMarker 		= 1;
				mRtpPacket = createRtpVideoPacket(mPacketType, mMarker, getSequNo(), mTimestamp, nalu.Length);
				mRtpPacket.encode(nalu.Data, nalu.Offset, nalu.Length);

				mSendThread.add(mRtpPacket);
				log.v(TAG, "pack(), " + mRtpPacket.toString());

				// Only the first SPS and first PPS are stored; later ones are sent but never
				// replace the buffers.
				if(mSpsBuffer == null && nalu.TYPE == 7) {
					mSpsBuffer = new byte[nalu.Length];
					System.arraycopy(nalu.Data, nalu.Offset, mSpsBuffer, 0, nalu.Length);
				} else if (mPpsBuffer == null && nalu.TYPE == 8) {
					mPpsBuffer = new byte[nalu.Length];
					System.arraycopy(nalu.Data, nalu.Offset, mPpsBuffer, 0, nalu.Length);
				}
			} else {
				mPacketType = RtpPacketType.RTPPACKET_FRAGMENTATION;
				// The NAL header byte is not copied (offsets start at +1), so Length - 1 bytes are
				// split. With limit M, Length - 1 = 2M + 5 gives 3 fragments, the last 5 bytes;
				// Length - 1 = 2M gives remainder 0, so 2 fragments with the last a full M.
				int fragment_count = (nalu.Length - 1)/FRAGMENT_PAYLOAD_MAXLEN;
				int last_fragment_len = (nalu.Length - 1)%FRAGMENT_PAYLOAD_MAXLEN;
				if(last_fragment_len > 0) {
					fragment_count++;
				} else {
					last_fragment_len = FRAGMENT_PAYLOAD_MAXLEN;
				}
				int nalu_offset = 0;
				int nalu_length = 0;
				for(int fragment_index = 0; fragment_index < fragment_count; fragment_index++) {
					if(fragment_index == 0) {	//frag_offset= 000000
						nalu_offset = nalu.Offset+1;
						nalu_length = FRAGMENT_PAYLOAD_MAXLEN;
						mMarker = 0;
					} else if(fragment_index < fragment_count-1) {	//frag_offset= n*FRAGMENT_PAYLOAD_MAXLEN
						nalu_offset = nalu.Offset + 1 + FRAGMENT_PAYLOAD_MAXLEN*fragment_index;
						nalu_length = FRAGMENT_PAYLOAD_MAXLEN;
						mMarker = 0;
					} else if(fragment_index == fragment_count-1) {	//frag_offset= maxFagmentSize*(nPacketNum-1)
						nalu_offset = nalu.Offset + 1 + FRAGMENT_PAYLOAD_MAXLEN*fragment_index;
						nalu_length = last_fragment_len;
						mMarker = 1;
					}
					mRtpPacket = createRtpVideoPacket(mPacketType, mMarker, getSequNo(), mTimestamp, nalu_length);
					// FU indicator carries the unit's F and NRI with type 28; the FU header below
					// carries the unit's own type so the receiver can rebuild the header byte.
					mRtpPacket.FuInd.F = nalu.F;
					mRtpPacket.FuInd.NRI = nalu.NRI;
					mRtpPacket.FuInd.TYPE = 28;	// FU-A

					mRtpPacket.FuHeader.TYPE = nalu.TYPE;
					mRtpPacket.FuHeader.R = 0;
					if(fragment_index == 0) {	//frag_offset= 000000
						mRtpPacket.FuHeader.S = 1;
						mRtpPacket.FuHeader.E = 0;
					} else if(fragment_index < fragment_count-1) {	//frag_offset= n*FRAGMENT_PAYLOAD_MAXLEN
						mRtpPacket.FuHeader.S = 0;
						mRtpPacket.FuHeader.E = 0;
					} else if(fragment_index == fragment_count-1) {	//frag_offset= maxFagmentSize*(nPacketNum-1)
						mRtpPacket.FuHeader.S = 0;
						mRtpPacket.FuHeader.E = 1;
					}
					mRtpPacket.encode(nalu.Data, nalu_offset, nalu_length);
					mSendThread.add(mRtpPacket);
					log.v(TAG, "pack(), " + mRtpPacket.toString());
				}
			}
		}
		// Counts frames, not NAL units: with interval 10 the stored SPS and PPS follow the tenth
		// frame's packets, with that frame's timestamp.
		mTotalSend++;
		if(mTotalSend >= mSpsInterval) {
			sendSPSPPS();
			mTotalSend = 0;
		}
		// Reports the whole input length as consumed.
		return data.getLength();
	}

	public void sendSPSPPS() {
		// Each buffer stays null until the first SPS or PPS is seen, so nothing is repeated before
		// then.
		if(mSpsBuffer != null) {
			mRtpPacket = createRtpVideoPacket(RtpPacketType.RTPPACKET_SPS, (byte)1, getSequNo(), mTimestamp, mSpsBuffer.length);
			mRtpPacket.encode(mSpsBuffer, 0, mSpsBuffer.length);
			mSendThread.add(mRtpPacket);
			log.v(TAG, "pack(), " + mRtpPacket.toString());
		}
		if(mPpsBuffer != null) {
			mRtpPacket = createRtpVideoPacket(mPacketType = RtpPacketType.RTPPACKET_PPS, (byte)1, getSequNo(), mTimestamp, mPpsBuffer.length);
			mRtpPacket.encode(mPpsBuffer, 0, mPpsBuffer.length);
			mSendThread.add(mRtpPacket);
			log.v(TAG, "pack(), " + mRtpPacket.toString());
		}
	}
}
