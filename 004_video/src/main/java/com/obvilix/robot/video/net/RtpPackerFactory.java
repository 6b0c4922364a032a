package com.obvilix.robot.video.net;

public class RtpPackerFactory { 
	public static IRtpPacker createRtpPacker(int payloadType) {
		IRtpPacker packer = null;
		switch (payloadType) {
		case 96:
			packer = new RtpVideoPacker();
			break;
		case 98:
			packer = new RtpAudioPacker();
			break;
		}
		
		return packer;
	}
}
