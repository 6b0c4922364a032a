/*
 * Wraps a native FFmpeg audio decoder behind the AudioDecoder interface. The constructor gets a
 * handle from FfmpegCodec, and open, close and decode each pass that handle back to it.
 */
package com.obvilix.robot.video.codec.ffmpeg;

import com.obvilix.robot.video.codec.AudioDecoder;
import com.obvilix.robot.video.comm.log;

/**
 * 音频数据解码
 */
public class FfmpegAudioDecoder implements AudioDecoder {

	private static final String TAG = "FfmpegAudioDecoder";
	/**
	 * Native handle from createAudioDecoder, passed to every FfmpegCodec call. close does not
	 * clear it.
	 */
	private int mPCodec = 0;

	public FfmpegAudioDecoder() {
		// Each instance asks for its handle here, before open is ever called.
		mPCodec = FfmpegCodec.createAudioDecoder();
	}

	@Override
	public boolean open() {
		log.d(TAG, "open");
		return FfmpegCodec.openAudioDecoder(mPCodec);
	}

	@Override
	public void close() {
		log.d(TAG, "close");
		FfmpegCodec.closeAudioDecoder(mPCodec);
	}

	/**
	 * Clears nothing and leaves the native decoder as it is.
	 */
	@Override
	public void reset() {
	}
	
	@Override
	public int decode(byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize) {
		// Returns FfmpegCodec.audioDecode's result unchanged.
		return FfmpegCodec.audioDecode(mPCodec, inBuff, inOffset, inBuffSize, outBuff, outOffset, outBuffSize);
	}

}
