/*
 * Tells a listener the role and SSRC of a first received packet.
 */
package com.obvilix.robot.video.net;

public interface FirstRecvCallBacker {
    public void onRecvFirstPacket(String role, int SSRC);
}
