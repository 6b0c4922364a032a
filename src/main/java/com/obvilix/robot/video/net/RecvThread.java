/*
 * Runs two threads per socket. A receiver blocks in the socket's receive and appends each decoded
 * message to a shared queue, and a processor waits on that queue and hands each message to the
 * callback that the channel picks for it. The volatile mIsOpened flag, set by start and cleared by
 * stop, keeps both loops running, and the receiver also stops when the socket reports itself
 * inactive. Adds, polls and clears hold the queue's own lock, and the receiver's notify wakes the
 * processor from its wait.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;

import java.util.LinkedList;
import java.util.Queue;

public class RecvThread implements IRecvThread {
    private static final String TAG = "RecvThread";
    private Channel     mChannel;
    private ISocket     mSocket;
    private Thread      mRecvThread;
    private Thread      mProcThread;
    /**
     * Volatile so that a stop on another thread is seen by both loops at their next check.
     */
    private volatile boolean mIsOpened;
    private Queue<IData>    	mQueue;
    /**
     * Each counter is written by one thread only: the receiver writes mTotalRecv and the processor
     * writes mTotalProc.
     */
    private long        mTotalRecv  = 0;
    private long        mTotalProc  = 0;
    private long        mRecvBeginTime;
    private long        mProcBeginTime;
    
    public RecvThread(Channel channel, ISocket socket) {
        mChannel        = channel;
        mSocket         = socket;
        mRecvThread     = new Thread(new RecvRunnable());
        mProcThread     = new Thread(new ProcessRunnable());
        mQueue          = new LinkedList<IData>();
    }

    public Channel getChannel() {
    	return mChannel;
    }
    /**
     * Opens the socket first if needed and starts the threads only when that returns 0, passing
     * the error code on otherwise; a second call while running does nothing.
     */
    public int start() {
        log.d(TAG, "start()");
        int ret = 0;
        if (!mIsOpened) {
            if (mSocket != null && !mSocket.isOpened()) {
                ret = mSocket.open();
            }
            
            if (ret == 0) {
                mIsOpened   = true;
                mRecvThread.start();
                mProcThread.start();
            }
        }
        
        return ret;
    }
    
    public void stop() {
        log.d(TAG, "stop()");
        if (mIsOpened) {
            // Clearing the flag first lets both loops exit at their next check. The interrupt
            // wakes the processor out of wait, and the queue is then cleared, so undelivered
            // messages are dropped.
            mIsOpened   = false;
            
            if (mRecvThread != null) {
                mRecvThread.interrupt();
                mRecvThread = null;
            }
            if (mProcThread != null) {
                mProcThread.interrupt();
                mProcThread = null;
            }
            synchronized (mQueue) {
                mQueue.clear();
            }
        }
    }
    
    class RecvRunnable implements Runnable {
		@Override
		public void run() {
		    IData data = null;
		    log.d(TAG, "RecvThread begin...");
            mRecvBeginTime = System.nanoTime() / 1000 / 1000;
            while (mIsOpened) {
                // A socket reports inactive after an I/O error, as LocalSocketEx does, so a broken
                // connection ends this loop even while mIsOpened is still true.
                if (!mSocket.isActive()) {
                    log.e(TAG, "Socket closed, Recv thread will exit.");
                    break;
                }
                
                data = mSocket.receive();
                // receive returns null for rejected frames, and those are skipped without being
                // counted.
                if (data != null) {
                    mTotalRecv++;
                    synchronized (mQueue) {
                        mQueue.add(data);
                        if (!mQueue.isEmpty()) {
                            // The queue is never empty right after the add, so notify always runs
                            // and wakes the processor if it is waiting.
                            mQueue.notify();
                        }
                    }
                    log.v(TAG, "Recv count: " + mTotalRecv
                            + ", recv queue size: " + mQueue.size());
                }
            }
    
            log.d(TAG, "RecvThread end.");
            // Milliseconds come from nanoTime / 1000 / 1000. The total is logged in whole seconds
            // and the per-message average is guarded against a zero count, so 5000 ms over 100
            // messages logs 5 seconds and 50 msec.
            long time = System.nanoTime() / 1000 / 1000 - mRecvBeginTime;
            log.d(TAG, "Recv total time: " + (time / 1000) + " seconds.");
            log.d(TAG, "Recv total count: " + mTotalRecv);
            log.d(TAG, "Recv average: " + (mTotalRecv > 0 ? (time / mTotalRecv) : 0) + " msec.");
        }
    }

    class ProcessRunnable implements Runnable {
		@Override
		public void run() {
		    IData data = null;
		    log.d(TAG, "ProcThread begin...");
            mProcBeginTime = System.nanoTime() / 1000 / 1000;
            while (mIsOpened) {
                if (mQueue.isEmpty()) {
                    try {
                        synchronized (mQueue) {
                            if (mQueue.isEmpty()) mQueue.wait(); // checked again under the lock, or an add just before would be missed
                        }
                    } catch (InterruptedException e) {
                        log.e(TAG, "ProcThread interrupted");
                        break;
                    }
                }
                
                // Each message is polled under the lock but handled outside it, so a slow callback
                // does not stop the receiver from queuing more.
                synchronized (mQueue) {
                    data = mQueue.poll();
                }
                
                if (data != null) {
                    // The channel chooses the callback for each message; a message with no
                    // callback is logged and dropped but still counted.
                    RecvCallBacker callBacker = mChannel.getRecvCallBacker(data);
                    if (callBacker != null) {
                        callBacker.onCallBack(data);
                    } else {
                        log.e(TAG, "Not found RecvCallBacker !");
                    }
                    
                    mTotalProc++;
                    log.v(TAG, "Process count: " + mTotalProc
                            + ", process queue size: " + mQueue.size());
                }
            }
    
            log.d(TAG, "ProcThread end.");
            long time = System.nanoTime() / 1000 / 1000 - mProcBeginTime;
            log.d(TAG, "Process total time: " + (time / 1000) + " seconds.");
            log.d(TAG, "Process total count: " + mTotalProc);
            log.d(TAG, "Process average: " + (mTotalProc > 0 ? (time / mTotalProc) : 0) + " msec.");
        }
    }
}
