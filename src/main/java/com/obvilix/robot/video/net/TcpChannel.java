/*
 * A Channel whose socket is a TcpSocket: either an outgoing one aimed at a remote IP and port, or
 * one wrapping a socket accepted by a server. Each constructor links the socket back to this
 * channel.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;

import java.net.Socket;

public class TcpChannel extends Channel {
	private static final String TAG = "TcpChannel";

	public TcpChannel() {
		TcpSocket socket = new TcpSocket();
		socket.setChannel(this);
		super.setSocket(socket);
	}
	
	public TcpChannel(String remoteIp, int remotePort) {
		this();
		setRemoteIp(remoteIp);
		setRemotePort(remotePort);
	}
	
	public TcpChannel(Socket socket) {
		TcpSocket tcpSocket = new TcpSocket(socket);
		tcpSocket.setChannel(this);
		super.setSocket(tcpSocket);
	}

	@Override
	public int open() {
		log.d(TAG, "open()");
		
		// Recreates an outgoing TcpSocket if none is set, then lets Channel's open proceed.
		if(mSocket == null) {
			TcpSocket socket = new TcpSocket();
			socket.setChannel(this);
			super.setSocket(socket);
		}
		
		return super.open();
	}
}
