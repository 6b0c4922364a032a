/*
 * Three frame-rate levels as ascending integer codes from 0 to 2.
 */
package com.obvilix.robot.video.av;

public interface FrameRateType {
	public static final int LOW = 0;
	public static final int MEDIUM = 1;
	public static final int HIGH = 2;
}
