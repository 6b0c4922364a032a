/*
 * Whether a TcpSocket connects out itself or wraps an already accepted socket.
 */
package com.obvilix.robot.video.net;

public enum SocketType {
	ACTIVE,
	PASSIVE;
}
