/*
 * Sends queued data items one at a time on its own thread through an ISocket. add appends under
 * the queue's lock and wakes the worker. start opens the socket if it is not already open and
 * launches the worker. stop clears the running flag, interrupts the worker and drops any queued
 * items. The worker waits on the queue's monitor while the queue is empty and polls one item under
 * the lock. It ends when the socket reports inactive or its wait is interrupted.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;

import java.util.LinkedList;
import java.util.Queue;

public class SendThread implements ISendThread {
	private static final String TAG = "SendThread";

	private Thread mThread;

	private ISocket mSocket;
	private Queue<IData> mQueue;
	private Channel mChannel;
	/**
	 * Volatile because the worker reads it in its loop without a lock, while start and stop write
	 * it from other threads.
	 */
	private volatile boolean mIsOpened;
	
	public SendThread(Channel channel, ISocket socket) {
		mChannel = channel;
		mSocket = socket;
		
		mQueue = new LinkedList<IData>();
		
		mThread = new Thread(new SendRunnable());
	}

	public Channel getChannel() {
		return mChannel;
	}

	@Override
	public int start() {
		log.d(TAG, "start()");
		
		int ret = 0;
		
		if(!mIsOpened) {
			if(mSocket != null) {
				if(!mSocket.isOpened()) {
					// A nonzero result leaves the flag false and the worker thread unstarted.
					ret = mSocket.open();
				}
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
				// The interrupt makes a worker blocked in wait throw InterruptedException and
				// leave its loop.
				mThread.interrupt();
				mThread = null;
			}
			
			synchronized (mQueue) {
				mQueue.clear();
			}
		}
	}
	
	@Override
	public void add(IData data) {
		synchronized (mQueue) {
			mQueue.add(data);
			
			if(!mQueue.isEmpty()) {
				mQueue.notify();
			}
		}
	}
	
	private class SendRunnable implements Runnable {

		@Override
		public void run() {
			IData data = null;
			
			log.d(TAG, "SendThread begin...");

			while(mIsOpened) {
				if(mQueue.isEmpty()) {
					try {
						synchronized (mQueue) {
							if (mQueue.isEmpty()) mQueue.wait(); // checked again under the lock, or an add just before would be missed
						}
					} catch (InterruptedException e) {
						log.e(TAG, "SendThread interrupted");
						break;
				    }
				}
				
				synchronized (mQueue) {
					data = mQueue.poll();
				}
				
				if(data != null) {
					if(!mSocket.isActive()) {
						log.e(TAG, "Socket closed, Send thread will exit.");
						break;
					}
					
					mSocket.send(data);
					
					log.v(TAG, "SendThread send queue size: " + mQueue.size());
				}
				else {
					log.e(TAG, "data null");
				}
			}

			log.d(TAG, "SendThread end.");
		}
		
	}

}
