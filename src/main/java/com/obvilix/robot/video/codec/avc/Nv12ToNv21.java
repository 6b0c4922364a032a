/*
 * Converts NV12 to NV21 by copying the Y plane and swapping each interleaved chroma byte pair, so
 * UV becomes VU.
 */
package com.obvilix.robot.video.codec.avc;

class Nv12ToNv21 implements IYUVConverter {
	@Override
	public void Convert(byte[] nv12, byte[] nv21, int width, int height) {
		int frameSize = width * height;
		System.arraycopy(nv12, 0, nv21, 0, frameSize);

		int hFrameSize = frameSize / 2;
		for (int i = 0; i < hFrameSize; i += 2) {
			nv21[frameSize + i + 1] = nv12[frameSize + i];
			nv21[frameSize + i] = nv12[frameSize + i + 1];
		}
	}
}
