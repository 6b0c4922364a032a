/*
 * Socket abstraction over open, close, send and receive of IData or raw byte ranges, with state
 * checks and local and remote address and port accessors.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.command.IData;

public interface ISocket {
	
	int open();
	void close();
	int send(IData data);
	int send(byte[] data, int offset, int count);
	IData receive();
	boolean isOpened();
	boolean isClosed();
	boolean isActive();
	
	String getLocalIp();
	void setLocalIp(String localIp);
	int getLocalPort();
	void setLocalPort(int localPort);
	String getRemoteIp();
	void setRemoteIp(String remoteIp);
	int getRemotePort();
	void setRemotePort(int remotePort);
}
