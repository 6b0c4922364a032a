/*
 * Channel backed by a LocalSocketEx, either new or wrapping an accepted Android LocalSocket, with
 * the socket given a back-reference to this channel. open creates a socket first when none is set,
 * then defers to Channel.open.
 */
package com.obvilix.robot.video.net;

import android.net.LocalSocket;

import com.obvilix.robot.video.comm.log;

public class LocalChannel extends Channel {

	private static final String TAG = "LocalChannel";

	public LocalChannel() {

		LocalSocketEx socket = new LocalSocketEx();
		socket.setChannel(LocalChannel.this);

		setSocket(socket);
	}
	
	public LocalChannel(LocalSocket localSocket) {

		LocalSocketEx socket = new LocalSocketEx(localSocket);
		socket.setChannel(LocalChannel.this);

		setSocket(socket);
	}
	
	
	@Override
	public int open() {
		
		log.d(TAG, "open()");
		
		if (mSocket == null) {

			LocalSocketEx socket = new LocalSocketEx();
			socket.setChannel(LocalChannel.this);

			setSocket(socket);
		}
		
		return super.open();
	}
}
