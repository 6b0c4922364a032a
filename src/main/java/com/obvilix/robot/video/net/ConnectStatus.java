/*
 * Connection states of a channel, from no network through closed.
 */
package com.obvilix.robot.video.net;

public enum ConnectStatus {
	
	NetUnAvailable,
	UnConnect,
	Connecting,
	Connected,
	ConnectFailed,
	DisConnect,
	Closed
}
