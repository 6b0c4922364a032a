package com.obvilix.robot.video.net;

public class RtpUnpackerFactory {

	/**
	 * Only payload types 96 and 98 have unpackers. Anything else returns null, which callers must
	 * check.
	 */
	public static IRtpUnpacker createRtpUnpacker(int payloadType) {
		switch (payloadType) {
		case 96:	// 视频
			return new RtpVideoUnpacker();
		case 98:	// 音频
			return new RtpAudioUnpacker();
		default:
			return null;
		}
	}
}
