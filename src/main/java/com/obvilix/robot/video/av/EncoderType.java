/*
 * Integer codes choosing codecs; CodecFactory treats every value except HARD_ENCODER as software.
 */
package com.obvilix.robot.video.av;

public interface EncoderType {
	public static final int HARD_ENCODER = 1;
	public static final int SOFT_ENCODER = 2;
}
