/*
 * Paces RTP packets onto a socket from one background thread. Producers call add, which inserts
 * into a set ordered by TimestampComparator, updates the average gap between adds and wakes the
 * worker. The worker polls the first packet, sleeps to spread sends over that gap, sends it, and
 * files it in a queue of recently sent packets that resend searches to requeue a packet. start
 * opens the socket if needed and launches the worker; stop clears the flag and interrupts it.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.rtp.RtpPacket;
import com.obvilix.robot.video.rtp.TimestampComparator;

import java.util.LinkedList;
import java.util.Queue;
import java.util.TreeSet;

public class RtpSendThread implements ISendThread {
	private static final String TAG = "RtpSendThread";
	/**
	 * Milliseconds a sent packet stays in mSentQueue for resend, measured from the recvTime
	 * stamped when it was sent.
	 */
	private static final int SENTPACKET_TTL = 3000;

	private Channel mChannel;
	private ISocket mSocket;
	private Thread mThread;
	/**
	 * Also the monitor that add notifies and the worker waits on.
	 */
	private TreeSet<RtpPacket> mSendSet;
	private Queue<RtpPacket> mSentQueue;
	private volatile boolean mIsOpened;

	private long mTotalCount = 0;
	private long mBeginTime = 0;
	/**
	 * Average milliseconds between adds; it stays at 10 until the second add recomputes it.
	 */
	private int mSendInterval = 10;
	private long mTotalLength = 0;
	private boolean mTestLostPacket = false;
	/**
	 * When mTestLostPacket is set, packets are skipped on a sequence-number pattern of this period
	 * to test loss handling.
	 */
	private int mTestLostPacketRate = 1000;

	public RtpSendThread(Channel channel, ISocket socket) {
		mChannel = channel;
		mSocket = socket;
		mSendSet = new TreeSet<RtpPacket>(new TimestampComparator());
		mSentQueue = new LinkedList<RtpPacket>();
		mThread = new Thread(new SendRunnable());
	}

	public Channel getChannel() {
		return mChannel;
	}

	@Override
	public int start() {
		log.d(TAG, "start()");
		int ret = 0;
		// A second start does nothing; a nonzero code from the socket's open is returned and
		// leaves the worker unstarted.
		if(!mIsOpened) {
			if(mSocket != null && !mSocket.isOpened()) {
				ret = mSocket.open();
			}
			if(ret == 0) {
				mIsOpened = true;
				mThread.start();
			}
		}
		return ret;
	}

	@Override
	public void stop() {
		log.d(TAG, "stop()");
		if(mIsOpened) {
			mIsOpened = false;
			if(mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
			// Only pending packets are dropped; already-sent packets remain in mSentQueue.
			mSendSet.clear();
		}
	}

	@Override
	public void add(IData data) {
		synchronized (mSendSet) {
			mSendSet.add((RtpPacket)data);
			mTotalCount++;
			if(mTotalCount == 1) {
				mBeginTime = System.nanoTime() / 1000000;
			} else {
				// Integer average over all adds: first add at 1000 ms and fifth at 1200 ms gives
				// 200 / 5 = 40 ms.
				mSendInterval = (int)((System.nanoTime() / 1000000 - mBeginTime) / mTotalCount);
			}
			if(!mSendSet.isEmpty()) {
				mSendSet.notify();
			}
		}
	}

	private class SendRunnable implements Runnable {
		@Override
		public void run() {
			RtpPacket rtpPacket = null;
			long nowTime = System.nanoTime()/1000000;
			long lastSendTime = nowTime;
			int testLostPacketSequNo = mTestLostPacketRate - 1;
			int sendSleep = 0;
			log.d(TAG, "RtpSendThread begin...");
			while(mIsOpened) {
				// Unlocked fast check; it is repeated under the lock before waiting.
				if(mSendSet.isEmpty()) {
					try {
						synchronized (mSendSet) {
							if (mSendSet.isEmpty()) mSendSet.wait(); // checked again under the lock, or an add just before would be missed
						}
					} catch (InterruptedException e) {
						log.e(TAG, "RtpSendThread interrupted");
						break;
					}
				}
				synchronized (mSendSet) {
					rtpPacket = mSendSet.pollFirst();
				}
				// Null when the set was emptied between the wake-up and the poll, for example by
				// stop's clear.
				if(rtpPacket == null) {
					log.e(TAG, "RtpPacket null");
					continue;
				}
				if(mSocket.isActive()) {
					// The backlog size is subtracted so a growing queue drains faster: interval
					// 40, 15 ms since the last send and 5 queued gives a 20 ms sleep.
					sendSleep = mSendInterval - (int)(System.nanoTime()/1000000 - lastSendTime) - mSendSet.size();
					if(sendSleep > 0) {
						if(mSendSet.size() > 10) {
							log.v(TAG, "Warning: SendInterval: " + mSendInterval + ", send sleep: " + sendSleep + ", send queue size[" + mSendSet.size() + "]>10");
						}
						try {
							Thread.sleep(sendSleep);
						} catch (InterruptedException e) {
							log.e(TAG, "RtpSendThread interrupted");
							break;
						}
					}
					// Countdown starts at rate - 1 and drops by one per skipped packet, returning
					// to rate - 1 at 0; with rate 1000 the first skip is a sequence number ending
					// 999 modulo 1000, the next 998. A skipped packet still reaches mSentQueue, so
					// it can be resent.
					if(mTestLostPacket && rtpPacket.seq_no % mTestLostPacketRate == testLostPacketSequNo) {
						log.d(TAG, "will lost packet, sequNo=" + rtpPacket.seq_no);
						if(--testLostPacketSequNo == 0) {
							testLostPacketSequNo = mTestLostPacketRate - 1;
						}
					} else {
						lastSendTime = System.nanoTime()/1000000;
						mSocket.send(rtpPacket);
					}
					// A fixed 42 bytes per packet is added to the byte count used only for the
					// closing bitrate log.
					mTotalLength += rtpPacket.getLength() + 42;
					synchronized (mSentQueue) {
						// recvTime holds the send time here; the TTL check below reads it.
						rtpPacket.recvTime = System.nanoTime()/1000000;
						mSentQueue.add(rtpPacket);
						// Only the head is checked, so at most one expired packet leaves the queue
						// per send.
						if(System.nanoTime()/1000000 - mSentQueue.peek().recvTime > SENTPACKET_TTL) {
							mSentQueue.poll();
						}
					}
				} else {
					log.e(TAG, "Socket closed, RtpSendThread will exit.");
					break;
				}
			}
			log.d(TAG, "RtpSendThread end.");
			long seconds = (System.nanoTime()/1000000 - mBeginTime) / 1000;
			if(seconds <= 0) {	// 运行不足一秒时避免除零
				seconds = 1;
			}
			log.d(TAG, "DataTotalLength: " + mTotalLength
					+ ", seconds: " + seconds
					+ ", packet: " + (mTotalCount/seconds)
					+ " pkt/S" + ", bitrate: " + (mTotalLength/1024/seconds) + " KB/S");
		}
	}

	/**
	 * Matches on ssrc, payload type and sequence number, requeues the first match for sending and
	 * removes it from mSentQueue; returning right after the removal keeps the for-each iterator
	 * from being used after the list changes.
	 */
	public void resend(int ssrc, byte payload, short sequNo) {
		synchronized (mSentQueue) {
			for(RtpPacket pkt : mSentQueue) {
				if(pkt.ssrc == ssrc && pkt.payload == payload && pkt.seq_no == sequNo) {
					add(pkt);
					mSentQueue.remove(pkt);
					log.v(TAG, "resend ssrc=" + ssrc + ", payload=" + payload + ", sequNo=" + sequNo);
					return;
				}
			}
			log.e(TAG, "resend not found ssrc=" + ssrc + ", payload=" + payload + ", sequNo=" + sequNo);
		}
	}

}
