/*
 * Accepts TCP connections on one port on a background thread. Each accepted socket is wrapped in a
 * TcpChannel and handed to the ChannelListener, if one is set. start binds the ServerSocket before
 * the thread runs. stop clears the flag, closes the socket and interrupts the thread.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;

import java.net.ServerSocket;
import java.net.Socket;

public class ServerListener {
	private static final String TAG = "ServerListener";

	private int mPort;
	
	private Thread mThread;

	private ServerSocket mListenSocket;
	private ChannelListener mChannelListener;
	
	private boolean mIsStarted;

	public ServerListener(int port) {
		mPort = port;

		mThread = new Thread(new ListenRunnable());
	}

	public void setChannelListener(ChannelListener l) {
		mChannelListener = l;
	}

	public boolean start() {
		log.d(TAG, "start()");
		
		if (!mIsStarted) {

			try {
				mListenSocket = new ServerSocket(mPort);
			} catch (Exception e) {
				log.e(TAG, "Create ServerSocket error: " + e);
				return false;
			}

			// Raised before the thread starts, whose loop runs only while it is set.
			mIsStarted = true;

			mThread.start();
		}

		return mIsStarted;
	}

	public void stop() {		
		log.d(TAG, "stop()");
		
		if (mIsStarted) {
			mIsStarted = false;

			if (mListenSocket != null) {
				try {
					// Closing makes a blocked accept throw, so the loop gets back to its flag
					// check and ends.
					mListenSocket.close();
				} catch (Exception e) {
					log.e(TAG, "Listen socket close error: " + e);
				}
				mListenSocket = null;
			}

			if (mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
		}
	}

	private class ListenRunnable implements Runnable {

		@Override
		public void run() {			
			log.d(TAG, "Server listener thread begin...");

			while (mIsStarted) {
				try {
					Socket socket = mListenSocket.accept();
					TcpChannel channel = new TcpChannel(socket);
					
					if(mChannelListener != null) {
						mChannelListener.onAccept(channel);
					}
				} catch (Exception e) {
					// Accept and channel errors are logged, and the loop keeps going while the
					// flag is set; after stop, the close yields one such error before the thread
					// exits.
					log.e(TAG, "Listen socket accept error: " + e);
				}
			}

			log.d(TAG, "Server listener thread end.");
		}
	}

}
