/*
 * Integer codes 1 to 5 selecting the media transport, from plain UDP and TCP to RTP over either.
 */
package com.obvilix.robot.video.av;

public interface TransferType {
	public static final int UDP = 1;
	public static final int TCP = 2;
	public static final int JRTPLIB = 3;
    public static final int RTPOVERUDP = 4;
    public static final int RTPOVERTCP = 5;
}
