package com.obvilix.robot.video.codec.ilbc;

import com.obvilix.robot.video.codec.AudioDecoder;

/**
 * ILBC音频解码
 */
public class IlbcDecoder implements AudioDecoder {
	public IlbcDecoder() {
		// Whichever of the encoder or decoder is built first initializes the shared codec. The
		// flag is set only when audioCodecInit succeeds.
		if(!AudioCodec.isCodecInited) {
			AudioCodec.isCodecInited = AudioCodec.audioCodecInit(AudioCodec.AUDIO_RECORD_TIME) == 0;//AUDIO_RECORD_XXMS, the same with IlbcEncoder
		}
	}

	@Override
	public boolean open() {
		return true;
	}

	@Override
	public void close() {
	}

	@Override
	public void reset() {
	}
	
	@Override
	public int decode(byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize) {
		return AudioCodec.audioDecode(inBuff, inOffset, inBuffSize, outBuff, outOffset, outBuffSize);
	}

}
