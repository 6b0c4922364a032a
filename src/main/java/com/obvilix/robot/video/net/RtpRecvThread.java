/*
 * Splits receiving across two threads. One reads RtpPackets from the socket, stamps their arrival
 * time, hands each to the RtpPayloadHandler registered for its ident, and queues that handler. The
 * other waits on that queue and drains each queued handler through handlePacket. A handler must be
 * registered before packets for its ident arrive, or those packets are logged and discarded.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.rtp.RtpPacket;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class RtpRecvThread implements IRecvThread {
	private static final String TAG = "RtpRecvThread";

	private Channel mChannel;
	
	private ISocket mSocket;

	private Thread mRecvThread;
	
	private Thread mProcThread;
	
	private volatile boolean mIsOpened;
	
	private Map<RtpIdent, RtpPayloadHandler> mHandlers;
	
	/**
	 * Holds one entry per received packet, so a handler can be queued several times; access is
	 * synchronized on the queue itself, which is also the wait/notify monitor.
	 */
	private Queue<RtpPayloadHandler> mProcQueue;
	
	public RtpRecvThread(Channel channel, ISocket socket) {
		this.mChannel = channel;
		this.mSocket = socket;
		this.mRecvThread = new Thread(new RecvRunnable());
		this.mProcThread = new Thread(new ProcRunnable());
		this.mHandlers = new HashMap<RtpIdent, RtpPayloadHandler>();
		this.mProcQueue = new LinkedList<RtpPayloadHandler>();
	}
	
	public Channel getChannel() {
		return mChannel;
	}

	public void setProcInterval(int procInterval) {
	}

	public void addRtpPayloadHandler(RtpIdent ident, IRtpUnpacker unpacker, 
			RecvCallBacker callBacker, RetRequestCallBacker retRequestCallBacker) {
		log.d(TAG, "addRtpPayloadHandler, rtpIdent: " + ident);
		// An existing handler for the ident is kept, and the new arguments are ignored.
		RtpPayloadHandler handler = mHandlers.get(ident);
		if (handler == null) {
			handler = new RtpPayloadHandler(ident, unpacker, callBacker, retRequestCallBacker);
			mHandlers.put(ident, handler);
		}
	}
	
	@Override
	public int start() {
		log.d(TAG, "start()");
		int ret = 0;
		if (!mIsOpened) {
			// A non-zero result from opening the socket is returned, and neither thread is
			// started.
			if (mSocket != null && !mSocket.isOpened()) {
				ret = mSocket.open();
			}
			
			if (ret == 0) {
				mIsOpened = true;
				mRecvThread.start();
				mProcThread.start();
			}
		}
		
		return ret;
	}

	@Override
	public void stop() {
		log.d(TAG, "stop()");
		if (mIsOpened) {
			mIsOpened = false;
			if (mRecvThread != null) {
				mRecvThread.interrupt();
				mRecvThread = null;
			}
			if (mProcThread != null) {
				mProcThread.interrupt();
				mProcThread = null;
			}
			for (RtpPayloadHandler handler : mHandlers.values()) {
				handler.close();
			}
		}
	}
	
	class RecvRunnable implements Runnable {
		@Override
		public void run() {
			RtpPacket rtpPacket = null;
			RtpPayloadHandler handler = null; 
			log.d(TAG, "RtpRecvThread begin...");
			while(mIsOpened) {
				if (!mSocket.isActive()) {
					log.e(TAG, "Socket closed, RtpRecvThread will exit.");
					break;
				}
					
				rtpPacket = (RtpPacket) mSocket.receive();
				if (rtpPacket != null) {
					// Arrival time in ms, used by the handler for the retransmission wait and gap
					// ages.
					rtpPacket.recvTime = System.nanoTime()/1000000;
					handler = mHandlers.get(rtpPacket.getRtpIdent());
					if (handler != null) {
						handler.addRtpPacket(rtpPacket);
						synchronized (mProcQueue) {
							mProcQueue.add(handler);
							mProcQueue.notify();
						}
					} else {
						log.e(TAG, "Not found handler, RtpIdent: " + rtpPacket.getRtpIdent());
					}
				}
			}
			
			mHandlers.clear();
			
			log.d(TAG, "RecvThread end.");
		}
	}
	

	class ProcRunnable implements Runnable {
		@Override
		public void run() {
			RtpPayloadHandler handler = null; 
			log.d(TAG, "ProcThread begin...");
			while(mIsOpened) {
				if (mProcQueue.isEmpty()) {
					synchronized (mProcQueue) {
						try {
							if (mProcQueue.isEmpty()) mProcQueue.wait(); // checked again under the lock, or an add just before would be missed
						} catch (InterruptedException e) {
							log.e(TAG, "ProcThread interrupted");
							break;
						}
					}
				}
				
				synchronized (mProcQueue) {
					handler = mProcQueue.poll();
				}
				if (handler != null) {
					// Drains until the set is empty or handlePacket declines, for example while
					// holding a packet for a missing predecessor; a held packet is tried again
					// only when another packet queues this handler.
					while (!handler.getRtpPackets().isEmpty() && handler.handlePacket()) {
					}
				}
			}
			
			mProcQueue.clear();
			
			log.d(TAG, "ProcThread end.");
		}
		
	}
}
