/*
 * Audio RTP packet type that adds nothing to RtpPacket; each constructor passes its arguments to
 * RtpPacket.
 */
package com.obvilix.robot.video.rtp;

public class RtpAudioPacket extends RtpPacket {

    public RtpAudioPacket() {
        super();
    }

    public RtpAudioPacket(int size) {
        super(size);
    }

    public RtpAudioPacket(byte[] data, int offset, int length) {
        super(data, offset, length);
    }
}
