/*
 * A Channel backed by a UdpSocket, optionally bound to a local IP and port given at construction.
 * open recreates the socket if none is set, and addSendAddress passes destination addresses on to
 * it.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.comm.log;

public class UdpChannel extends Channel {
	private static final String TAG = "UdpChannel";

	public UdpChannel() {
		UdpSocket socket = new UdpSocket();
		socket.setChannel(this);
		super.setSocket(socket);
	}
	
	public UdpChannel(int localPort) {
		this();
		super.setLocalPort(localPort);
	}
	
	public UdpChannel(String localIp, int localPort) {
		this();
		super.setLocalIp(localIp);
		super.setLocalPort(localPort);
	}
	
	@Override
	public int open() {
		log.d(TAG, "open()");
		
		if(mSocket == null) {
			UdpSocket socket = new UdpSocket();
			socket.setChannel(this);
			super.setSocket(socket);	
		}
		
		return super.open();
	}
	
	public void addSendAddress(String ip, int port) {
		log.d(TAG, "addSendAddress()");
		
		// Does nothing when no socket is set or the socket is not a UdpSocket.
		if((mSocket != null) && (mSocket instanceof UdpSocket)) {
			UdpSocket udp = (UdpSocket)mSocket;
			udp.addSendAddress(ip, port);
		}
	}
	
}
