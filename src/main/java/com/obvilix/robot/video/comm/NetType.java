package com.obvilix.robot.video.comm;

/**
 * The kind of network the device is on; NETTYPE_NONE when it is on none.
 */
public enum NetType {
	NETTYPE_NONE,
	NETTYPE_WIFI,
	NETTYPE_ETHERNET,
	NETTYPE_MOBILE
}
