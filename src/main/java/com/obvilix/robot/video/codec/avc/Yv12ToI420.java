package com.obvilix.robot.video.codec.avc;

/**
 * YV12:
 * Y: width*height
 * V: width/2*height/2
 * U: width/2*height/2
 *
 * YUV420P, YU12:
 * Y: width*height
 * U: width/2*height/2
 * V: width/2*height/2
 */
class Yv12ToI420 implements IYUVConverter {
	@Override
	public void Convert(byte[] yv12bytes, byte[] i420bytes, int width, int height) {
		// Assumes even width and height. For 640x480, frameSize is 307200 and each chroma plane is
		// 76800 bytes, so both arrays need 460800 bytes.
		int frameSize = width*height;
		int qFrameSize = frameSize/4;
		System.arraycopy(yv12bytes, 0, i420bytes, 0, frameSize);
		System.arraycopy(yv12bytes, frameSize, i420bytes, frameSize+qFrameSize, qFrameSize); //Cr (V)
		System.arraycopy(yv12bytes, frameSize+qFrameSize, i420bytes, frameSize, qFrameSize); //Cb (U)
	}
}
