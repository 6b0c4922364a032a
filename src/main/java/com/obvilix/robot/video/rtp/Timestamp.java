/*
 * Holds the clock settings for an RTP stream and derives the per-frame timestamp step as clock
 * rate divided by frame rate.
 */
package com.obvilix.robot.video.rtp;

public class Timestamp {
	/**
	 * 传输的时钟频率
	 */
	public int SamplingFrequency;
	/** 帧率 */
	public int Fps;
	public int TimestampBase;
	/** 每帧时戳增加的值 */
	public int TimestampInc;

	public Timestamp(int timestampBase, int samplingFrequency, int fps) {
		this.TimestampBase = timestampBase;
		this.SamplingFrequency = samplingFrequency;
		Fps = fps;
		this.TimestampInc = calTimestampinc(samplingFrequency, fps);
	}

	/**
	 * Truncates toward zero: 90000 and 25 give 3600, and 90000 and 7 give 12857. An fps of 0 gives
	 * Integer.MAX_VALUE through float infinity.
	 */
	public static int calTimestampinc(int samplingFrequency, int fps) {
		return (int) ((float) samplingFrequency / fps);
	}
}
