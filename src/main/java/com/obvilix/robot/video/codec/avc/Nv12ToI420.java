/*
 * Converts NV12 to I420: copies the Y plane, then splits the interleaved chroma, with even bytes
 * going to the U plane and odd bytes to the V plane.
 */
package com.obvilix.robot.video.codec.avc;

class Nv12ToI420 implements IYUVConverter {
	@Override
	public void Convert(byte[] nv12, byte[] i420, int width, int height) {
		int frameSize = width * height;
		System.arraycopy(nv12, 0, i420, 0, frameSize);

		int qFrameSize = frameSize / 4;
		for (int i = 0; i < qFrameSize; i++) {
			i420[frameSize + i] = nv12[frameSize + i * 2];
		}
		for (int i = 0; i < qFrameSize; i++) {
			i420[frameSize + qFrameSize + i] = nv12[frameSize + i * 2 + 1];
		}
	}
}
