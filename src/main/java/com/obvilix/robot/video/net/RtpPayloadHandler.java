/*
 * Holds the receive-side state for one RtpIdent. The receive thread feeds packets in through
 * addRtpPacket, and the processing thread drains them in order through handlePacket, which unpacks
 * each and passes the result to the receive callback. Along the way the handler drops stale
 * duplicates, records sequence gaps in mLostPackets, and requests each newly missing number once
 * through the retransmission callback. It also keeps loss and retransmission statistics for
 * logging. packetsLock guards this shared state across both threads.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.RtpObjectSet;
import com.obvilix.robot.video.rtp.RtpPacket;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RtpPayloadHandler {
	private static final String TAG = "RtpPayloadHandler";
	
	/**
	 * How long, in ms since receipt, handlePacket holds the head packet while its missing
	 * predecessor may still arrive.
	 */
	private static final int RETRANSMIT_TIMEOUT = 1000; //ms
	/**
	 * Age in ms after which removeTimeoutLostPacket may drop a recorded gap.
	 */
	private static final int LOSTPACKET_TTL = 3000; //ms
	
	private RtpIdent mRtpIdent;
	
	private IRtpUnpacker mRtpUnpacker;
	
	private RecvCallBacker mRecvCallBacker;
	
	private RetRequestCallBacker mRetRequestCallBacker;
	
	private RtpObjectSet<RtpPacket> mRtpPackets;
	/**
	 * Last packet handed to the unpacker; its timestamp and sequence number are the cut-off for
	 * discarding late arrivals.
	 */
	private RtpPacket mUnpackPacket = null;
	
	/**
	 * Missing sequence numbers mapped to when the gap was seen, in ms from System.nanoTime; only
	 * created when mIsCheckLost is true.
	 */
	private TreeMap<Short, LostPacket> mLostPackets; 
	private Lock packetsLock = new ReentrantLock();
	
	private int mTotalCount;
	private int mTotalRecv;
	private int mTotalLost;
	private int mTotalSendRet;
	private int mTotalRecvRet;
	
	private int mRecvRetOk;
	private int mRecvRetTimeout;
	
	private double mPacketLossRate;
	
	private double mSendRetRate;
	private double mRecvRetRate;
	private double mRetOkRate;
	private double mRetTimeoutRate;
	
	private DecimalFormat mPercentFormat = new DecimalFormat("0.00%");
	
	private boolean mIsCheckLost = true; //是否进行丢包统计
	private boolean mIsSupportRet = true;
	
	public RtpPayloadHandler(RtpIdent ident, IRtpUnpacker unpacker, RecvCallBacker callBacker, 
			RetRequestCallBacker retRequestCallBacker) {
		mRtpIdent = ident;
		mRtpUnpacker = unpacker;
		mRecvCallBacker = callBacker;
		mRetRequestCallBacker = retRequestCallBacker;
		
		mRtpPackets = new RtpObjectSet<RtpPacket>(1000);
		if (mIsCheckLost) {
			mLostPackets = new TreeMap<Short, LostPacket>();	
		}
	}
	
	public RtpObjectSet<RtpPacket> getRtpPackets() {
		return mRtpPackets;
	}
	
	public void addRtpPacket(RtpPacket rtpPacket) {
		packetsLock.lock();
		try {
			// Counts every arrival, including duplicates and late packets rejected below.
			mTotalRecv++;
			
			if (mUnpackPacket != null) {
				//过滤重复的帧
				if (rtpPacket.timestamp < mUnpackPacket.timestamp
						|| (rtpPacket.timestamp == mUnpackPacket.timestamp && !mRtpPackets.isBack(mUnpackPacket.seq_no, rtpPacket.seq_no))) {
					// A rejected packet that matches a recorded gap is a retransmission that came
					// after its slot was passed; it still counts as a received retransmission, and
					// also as a timeout.
					if (mIsCheckLost) {
						LostPacket timeoutLostPacket = mLostPackets.get(rtpPacket.seq_no);
						if (timeoutLostPacket != null) {
							// retransmitted packet arrived after its slot was already unpacked
							removeLostPacket(rtpPacket.seq_no);
							
							mTotalRecvRet++;
							mRecvRetRate = (double) mTotalRecvRet / mTotalSendRet;
							mRecvRetTimeout++;
							mRetTimeoutRate = (double) mRecvRetTimeout / mTotalSendRet;
							
							log.d(TAG, "Timeout packet: " + (rtpPacket.recvTime - timeoutLostPacket.lostTime)
									+ ", recv " + rtpPacket + ", lost " + timeoutLostPacket);
						} else {
							if (mLostPackets.size() > 0) {
								removeTimeoutLostPacket();
							}
							log.e(TAG, "Recv invalid packet, sequNo=" + rtpPacket);
						}
					}
					return;
				}
			}
			
			// If the tail changes with this add, the sequence numbers between the old and new tail
			// are checked for gaps.
			RtpPacket leftBack = mRtpPackets.peekLast();
			mRtpPackets.addRtpPacket(rtpPacket);
			RtpPacket curBack = mRtpPackets.peekLast();
			
			if (mRtpPackets.size() > 10) {
				log.v(TAG, "Warning: " + mRtpIdent + ", the recv list size[" + mRtpPackets.size() + "]>10");
			}
			
			if (!mIsCheckLost) {
				return;
			}
			
			// A packet that fills a recorded gap closes it as a successful retransmission instead
			// of starting a new gap check.
			LostPacket retransmitLostPacket = mLostPackets.get(rtpPacket.seq_no);
			if (retransmitLostPacket == null) {
				if (curBack != null && leftBack != null && curBack != leftBack) {
					checkLostPacket(leftBack.seq_no, curBack.seq_no);
				}
				
				if (mLostPackets.size() > 0) {
					removeTimeoutLostPacket();
				}
			} else {
				removeLostPacket(rtpPacket.seq_no);
				
				mTotalRecvRet++;
				mRecvRetRate = (double) mTotalRecvRet / mTotalSendRet;
				mRecvRetOk++;
				mRetOkRate = (double) mRecvRetOk / mTotalSendRet;
				
				String packetLog = new StringBuilder().append(", recv ").append(rtpPacket)
						.append(", retTime: ").append(rtpPacket.recvTime - retransmitLostPacket.lostTime)
						.append(", unpack ").append(mUnpackPacket)
						.append(", mTotalRecv: ").append(mTotalRecv)
						.append(", TotalLost: ").append(mTotalLost)
						.append(", LostPackets.size(): ").append(mLostPackets.size())
						.append(", TotalRecvRet: ").append(mTotalRecvRet)
						.append(", RecvRetRate: ").append(mPercentFormat.format(mRecvRetRate))
						.append(", RecvRetOk: ").append(mRecvRetOk)
						.append(", RetOkRate: ").append(mPercentFormat.format(mRetOkRate))
						.append(", RecvRetTimeout: ").append(mRecvRetTimeout)
						.append(", RetTimeoutRate: ").append(mPercentFormat.format(mRetTimeoutRate))
						.toString();
				log.d(TAG, packetLog);
			}
			
		} finally {
			packetsLock.unlock();
		}

	}
	
	public void setRetRequestCallBacker(RetRequestCallBacker retRequestCallBacker) {
		this.mRetRequestCallBacker = retRequestCallBacker;
	}
	
	private void checkLostPacket(short leftSequNo, short rightSequNo) {
		int lostCount = 0;
		// Without wrap: left 10 and right 13 give 2 lost, numbers 11 and 12.
		if (rightSequNo > leftSequNo) {
			lostCount = rightSequNo - leftSequNo - 1;
		} else if (rightSequNo < leftSequNo) {
			// With wrap: left 32766 and right 1 give 1 + 32767 - 32766 = 2; the loop then yields
			// 32767, and (short)32768 = -32768, which is shifted by 32768 to 0.
			lostCount = rightSequNo + Short.MAX_VALUE - leftSequNo;
		}
		
		if (lostCount > 0) {
			for (int i = 0; i < lostCount; i++) {
				short lostSequNo = (short) (leftSequNo + 1 + i);
				if (lostSequNo < 0) {
					lostSequNo += Short.MAX_VALUE + 1; 
				}	
				// Each missing number is recorded, counted and requested only once; a number
				// already in the map is skipped.
				if (!mLostPackets.containsKey(lostSequNo)) {
					mLostPackets.put(lostSequNo, new LostPacket(lostSequNo, System.nanoTime()/1000000));
					mTotalLost++;
					
					if (mLostPackets.size() > 10) {
						log.w(TAG, "Warning: the lost packet size=" + mLostPackets.size());
					}
					
					if (mIsSupportRet && mRetRequestCallBacker != null) {
						mRetRequestCallBacker.onExec(mRtpIdent.Role, mRtpIdent.Id, mRtpIdent.SSRC, (byte)mRtpIdent.PayloadType, lostSequNo);
						mTotalSendRet++;
						if (mTotalRecv > 0) {
							mSendRetRate = (double) mTotalSendRet / mTotalLost;
						}
					}
					
					// Expected packets are arrivals minus retransmitted arrivals plus gaps; e.g.
					// 100 received, 2 by retransmission and 5 lost give 103, so the loss rate is
					// 5/103 ≈ 4.85%.
					mTotalCount = mTotalRecv - mTotalRecvRet + mTotalLost;
					if (mTotalRecv > 0) {
						mPacketLossRate = (double) mTotalLost / mTotalCount;
					}
						
					String packetLog = new StringBuilder().append("find ").append(mRtpIdent)
							.append(", lost sequNo=").append(lostSequNo)
							.append(", pre sequNo=").append(leftSequNo)
							.append(", cur sequNo=").append(rightSequNo)
							.append(", TotalCount: ").append(mTotalCount)
							.append(", TotalLost: ").append(mTotalLost)
							.append(", PacketLossRate: ").append(mPercentFormat.format(mPacketLossRate))
							.append(", TotalSendRet: ").append(mTotalSendRet)
							.append(", SendRetRate: ").append(mPercentFormat.format(mSendRetRate))
							.toString();
					log.d(TAG, packetLog);
				}
			}
		}
	}
	
	private void removeLostPacket(short sequNo) {
		mLostPackets.remove(sequNo);
	}
	
	/**
	 * Drops at most one expired entry per call. The break also ends the iteration right after
	 * removing through the map, which the iterator would reject on its next step.
	 */
	private void removeTimeoutLostPacket() {
		Iterator<Map.Entry<Short, LostPacket>> iter = mLostPackets.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Short, LostPacket> entry = iter.next();
			if (System.nanoTime()/1000000 - entry.getValue().lostTime > LOSTPACKET_TTL) {
				mLostPackets.remove(entry.getKey());
				break;
			}
		}
	}
	
	/**
	 * Sequence number last handed to the unpacker; -1 means none yet, so the first packet is never
	 * held back.
	 */
	private short mPreSequNo = -1;
	public boolean handlePacket() {
		if (mRtpPackets.isEmpty()) {
			return false;
		}
		
		// With loss checking on, one packet stays queued so the next arrival has a previous tail
		// to compare against for gaps.
		if (mIsCheckLost && mRtpPackets.size() <= 1) {
			return false;
		}
		
		if (mIsSupportRet) {
			RtpPacket firstPacket = mRtpPackets.peekFirst();
			boolean isNextPkt = firstPacket.isNextRtpPacket(mPreSequNo);
			long timeout = System.nanoTime()/1000000 - firstPacket.recvTime;
			boolean isTimeout = timeout > RETRANSMIT_TIMEOUT;
			// Holds the head packet while it does not follow the last unpacked one and has waited
			// no more than RETRANSMIT_TIMEOUT, giving a retransmission time to fill the gap;
			// returning false ends the caller's drain loop.
			if (mPreSequNo >= 0 && !isNextPkt  && !isTimeout) {
				return false;
			} else {
				if (!isNextPkt  && isTimeout) {
					log.e(TAG, "isNextPkt: " + isNextPkt + ", PreSequNo: " + mPreSequNo + ", SequNo: " + firstPacket.seq_no + ", Timeout: " + timeout);
				}
			}
		}
		
		RtpPacket firstPacket = null;
		packetsLock.lock();
		try {
			firstPacket = mRtpPackets.pollFirst();
			mPreSequNo = firstPacket.seq_no;
		} finally {
			packetsLock.unlock();
		}
		
		IData data = null;
		// mUnpackPacket is set before unpacking, so from now on addRtpPacket rejects later copies
		// at or before this packet.
		if (mRtpUnpacker != null) {
			mUnpackPacket = firstPacket;
			data = mRtpUnpacker.unpack(firstPacket);
		} else {
			log.e(TAG, "Not found RtpUnpacker");
		}

		// Returns true only when unpacking produced data and a callback took it; any other outcome
		// stops the caller's drain loop.
		if (data != null) {
			if (mRecvCallBacker != null) {
				mRecvCallBacker.onCallBack(data);
				return true;
			} else {
				log.e(TAG, "Not found RecvCallBacker, rtpIdent: " + mRtpIdent);
			}
		}
		
		return false;
	}
	
	/**
	 * Clears and releases the packet set; getRtpPackets returns null afterwards.
	 */
	public void close() {
		if (mRtpPackets != null) {
			mRtpPackets.clear();
			mRtpPackets = null;
		}
	}
}
