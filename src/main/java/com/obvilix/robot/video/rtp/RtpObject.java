/*
 * Exposes an RTP sequence number; MAX_SEQUNO is Short.MAX_VALUE, which is 32767.
 */
package com.obvilix.robot.video.rtp;

public interface RtpObject {
    public static short MAX_SEQUNO = Short.MAX_VALUE;
    short getRtpSequNo();
}
