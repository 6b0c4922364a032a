/*
 * Wraps a native FFmpeg video encoder behind the VideoEncoder interface. The constructor gets a
 * handle, and open, close and encode pass it to FfmpegCodec. Size, frame rate and bitrate are only
 * held here for the caller to set and read.
 */
package com.obvilix.robot.video.codec.ffmpeg;

import com.obvilix.robot.video.codec.VideoEncoder;
import com.obvilix.robot.video.comm.log;

/**
 * 视频编码
 */
public class FfmpegVideoEncoder implements VideoEncoder {

	private static final String TAG = "FfmpegVideoEncoder";
	/**
	 * Native handle from createVideoEncoder, used by every FfmpegCodec call.
	 */
	private int mPCodec = 0;
	// 视频分辨率 (调用者设置)
	private int mVideoWidth;
	private int mVideoHeight;
	// 采集帧率 (调用者设置)
	private int mFrameRate;
	// 码率 (调用者设置)
	private int mBitrate;

	public FfmpegVideoEncoder() {
		mPCodec = FfmpegCodec.createVideoEncoder();
	}

	@Override
	public boolean open() {
		log.d(TAG, "open");
		// Unlike the video decoder, open's result is not kept, so there is no open flag here.
		return FfmpegCodec.openVideoEncoder(mPCodec);
	}

	@Override
	public void close() {
		log.d(TAG, "close");
		FfmpegCodec.closeVideoEncoder(mPCodec);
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
		// Size, frame rate and bitrate are kept only for the getters. Open and encode pass none of
		// them to FfmpegCodec.
		mVideoHeight = height;
	}
	
	@Override
	public int getFramerate() {
		return mFrameRate;
	}
	
	@Override
	public void setFramerate(int rate) {
		mFrameRate = rate;
	}

	@Override
	public int getBitrate() {
		return mBitrate;
	}
	
	@Override
	public void setBitrate(int bitrate) {
		mBitrate = bitrate;
	}
	
	@Override
	public int encode(byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize) {
		// Logs once for every frame encoded.
		log.d(TAG, "encode");
		// Returns FfmpegCodec.videoEncode's result unchanged.
		return FfmpegCodec.videoEncode(mPCodec, inBuff, inOffset, inBuffSize, outBuff, outOffset, outBuffSize);
	}

}
