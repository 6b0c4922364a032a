/*
 * Wraps a native FFmpeg video decoder behind the VideoDecoder interface. The constructor gets a
 * handle, and open, close and decode forward it to FfmpegCodec. Open state is tracked on the Java
 * side, and the video size is only stored for the caller.
 */
package com.obvilix.robot.video.codec.ffmpeg;

import com.obvilix.robot.video.codec.VideoDecoder;
import com.obvilix.robot.video.comm.log;

/**
 * 视频数据解码
 */
public class FfmpegVideoDecoder implements VideoDecoder {

	private static final String TAG = "FfmpegVideoDecoder";
	/**
	 * Native handle from createVideoDecoder. Close does not clear it.
	 */
	private int mPCodec = 0;
	// 视频分辨率 (调用者设置)
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Set from open's result and cleared by close. isOpened reports it.
	 */
	private boolean mIsOpened;
	
	public FfmpegVideoDecoder() {
		mPCodec = FfmpegCodec.createVideoDecoder();
	}

	@Override
	public boolean open() {
		log.d(TAG, "open");
		mIsOpened = FfmpegCodec.openVideoDecoder(mPCodec);
		return mIsOpened;
	}

	@Override
	public void close() {
		log.d(TAG, "close");
		FfmpegCodec.closeVideoDecoder(mPCodec);
		mIsOpened = false;
	}

	@Override
	public boolean isOpened() {
		return mIsOpened;
	}

	@Override
	public void reset() {
	}
	
	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}
	
	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}
	
	@Override
	public void setVideoSize(int width, int height) {
		mVideoWidth = width;
		// Only stored for the getters. Nothing here passes the size to the native decoder.
		mVideoHeight = height;
	}

	@Override
	public int decode(byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize) {
		return FfmpegCodec.videoDecode(mPCodec, inBuff, inOffset, inBuffSize, outBuff, outOffset, outBuffSize);
	}

}
