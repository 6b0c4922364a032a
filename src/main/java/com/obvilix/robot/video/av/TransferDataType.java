/*
 * Codes for the media carried; AUDIOVIDEO equals AUDIO | VIDEO (1 | 2 = 3).
 */
package com.obvilix.robot.video.av;

public interface TransferDataType {
	public static final int AUDIO = 1;
	public static final int VIDEO = 2;
	public static final int AUDIOVIDEO = 3;
}
