/*
 * Wraps a native FFmpeg audio encoder behind the AudioEncoder interface. A handle made in the
 * constructor is passed to FfmpegCodec by open, close and encode.
 */
package com.obvilix.robot.video.codec.ffmpeg;

import com.obvilix.robot.video.codec.AudioEncoder;
import com.obvilix.robot.video.comm.log;

/**
 * 音频编码
 */
public class FfmpegAudioEncoder implements AudioEncoder {

	private static final String TAG = "FfmpegAudioEncoder";
	/**
	 * Native handle from createAudioEncoder, passed to every FfmpegCodec call. close does not
	 * clear it.
	 */
	private int mPCodec = 0;

	public FfmpegAudioEncoder() {
		// The handle is requested at construction, before open.
		mPCodec = FfmpegCodec.createAudioEncoder();
	}

	@Override
	public boolean open() {
		log.d(TAG, "open");
		return FfmpegCodec.openAudioEncoder(mPCodec);
	}

	@Override
	public void close() {
		log.d(TAG, "close");
		FfmpegCodec.closeAudioEncoder(mPCodec);
	}
	
	@Override
	public int encode(byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize) {
		// Returns whatever FfmpegCodec.audioEncode returns, with no checks here.
		return FfmpegCodec.audioEncode(mPCodec, inBuff, inOffset, inBuffSize, outBuff, outOffset, outBuffSize);
	}

}
