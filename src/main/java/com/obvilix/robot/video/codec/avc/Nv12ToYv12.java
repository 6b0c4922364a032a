/*
 * Converts NV12 to YV12: copies the Y plane, then writes the odd chroma bytes to the first
 * quarter-size plane and the even bytes to the second.
 */
package com.obvilix.robot.video.codec.avc;

class Nv12ToYv12 implements IYUVConverter {
	@Override
	public void Convert(byte[] nv12, byte[] yv12, int width, int height) {
		int frameSize = width * height;
		System.arraycopy(nv12, 0, yv12, 0, frameSize);

		int qFrameSize = frameSize / 4;
		for (int i = 0; i < qFrameSize; i++) {
			yv12[frameSize + qFrameSize + i] = nv12[frameSize + i * 2];
		}
		for (int i = 0; i < qFrameSize; i++) {
			yv12[frameSize + i] = nv12[frameSize + i * 2 + 1];
		}
	}
}
