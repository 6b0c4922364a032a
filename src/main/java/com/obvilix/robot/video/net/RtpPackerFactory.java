/*
 * Maps a payload type to a new packer, H.264 video or AAC audio, and returns null for any other
 * type, which callers must check.
 */
package com.obvilix.robot.video.net;

import com.obvilix.robot.video.rtp.PayloadType;

public class RtpPackerFactory { 
	public static IRtpPacker createRtpPacker(int payloadType) {
		IRtpPacker packer = null;
		switch (payloadType) {
		case PayloadType.VIDEO_H264:
			packer = new RtpVideoPacker();
			break;
		case PayloadType.AUDIO_AAC:
			packer = new RtpAudioPacker();
			break;
		}
		
		return packer;
	}
}
