/*
 * Adapts the static iLBC natives in AudioCodec to the AudioEncoder interface. open and close do
 * nothing, and encode forwards its arguments unchanged.
 */
package com.obvilix.robot.video.codec.ilbc;

import com.obvilix.robot.video.codec.AudioEncoder;

/**
 * ILBC音频编码
 */
public class IlbcEncoder implements AudioEncoder {
	public IlbcEncoder() {
		// The native codec is shared with IlbcDecoder, so whichever is constructed first runs
		// audioCodecInit with the same frame time. The flag stays false after a failed init, which
		// lets a later constructor retry.
		if(!AudioCodec.isCodecInited) {
			AudioCodec.isCodecInited = AudioCodec.audioCodecInit(AudioCodec.AUDIO_RECORD_TIME) == 0;  //AUDIO_RECORD_XXMS, the same with IlbcDecoder
		}
	}

	@Override
	public boolean open() {
		return true;
	}

	@Override
	public void close() {
	}
	
	public static int getSamplingFrequency() {
		return AudioCodec.AUDIO_SAMPLING_FREQUENCY;
	}
	
	/**
	 * 1000 / 30 is 33.3, truncated to 33.
	 */
	public static int getRecordFps() {
		// roughly 1000 / AUDIO_RECORD_TIME
		return 33;
	}
	
	@Override
	public int encode(byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize) {
		return AudioCodec.audioEncode(inBuff, inOffset, inBuffSize, outBuff, outOffset, outBuffSize);
	}

}
