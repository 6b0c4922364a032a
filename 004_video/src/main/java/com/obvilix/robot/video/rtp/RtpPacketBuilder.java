package com.obvilix.robot.video.rtp;

public class RtpPacketBuilder {

	public static RtpPacket createRtpPacket(int payloadType) {
		switch (payloadType) {
		case 96: // 视频
			return new RtpVideoPacket();
		case 98: // 音频
			return new RtpAudioPacket();
		}

		return null;
	}

}
