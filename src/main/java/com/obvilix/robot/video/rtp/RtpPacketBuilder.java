/*
 * Maps a payload type to an empty packet of the matching subclass, and returns null for any other
 * type.
 */
package com.obvilix.robot.video.rtp;

public class RtpPacketBuilder {

	public static RtpPacket createRtpPacket(int payloadType) {
		switch (payloadType) {
		case PayloadType.VIDEO_H264: // 视频
			return new RtpVideoPacket();
		case PayloadType.AUDIO_AAC: // 音频
			return new RtpAudioPacket();
		}

		return null;
	}

}
