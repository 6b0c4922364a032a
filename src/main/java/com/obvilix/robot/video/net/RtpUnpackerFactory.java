/*
 * Maps a payload type to its unpacker, H.264 video or AAC audio, and returns null for any other
 * type, which callers must handle.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.rtp.PayloadType;

public class RtpUnpackerFactory {

	public static IRtpUnpacker createRtpUnpacker(int payloadType) {
		switch (payloadType) {
		case PayloadType.VIDEO_H264:	// 视频
			return new RtpVideoUnpacker();
		case PayloadType.AUDIO_AAC:	// 音频
			return new RtpAudioUnpacker();
		default:
			return null;
		}
	}
}
