package com.obvilix.robot.video.comm;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * Hands out local UDP ports for media channels, counting up from the initial port.
 */
public class PortManager {
	private static final String TAG = "PortManager";

	private static int sNextPort = 7000;

	public static synchronized void setInitPort(int port) {
		sNextPort = port;
	}

	/**
	 * The next even port from the initial one that no UDP socket holds; the port after it is left
	 * for RTCP. Returns -1 when none is free below 65534.
	 */
	public static synchronized int getRandomAvailEvenPort() {
		int port = sNextPort + (sNextPort & 1);
		for (; port < 65534; port += 2) {
			try (DatagramSocket socket = new DatagramSocket(port)) {
				sNextPort = port + 2;
				return port;
			} catch (IOException e) {
				log.d(TAG, "port " + port + " in use");
			}
		}
		return -1;
	}
}
