/*
 * Converts one YUV frame from in into out, given its width and height.
 */
package com.obvilix.robot.video.codec.avc;

public interface IYUVConverter {
	void Convert(byte[] in, byte[] out, int width, int height);
}
