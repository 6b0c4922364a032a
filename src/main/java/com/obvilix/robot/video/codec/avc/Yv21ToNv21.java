package com.obvilix.robot.video.codec.avc;

/**
 * YV12:
 * Y: width*height
 * V: width/2*height/2
 * U: width/2*height/2
 *
 * NV21:
 * Y: width*height
 * UV: width/2*height 交错
 */
class Yv21ToNv21 implements IYUVConverter {
	@Override
	public void Convert(byte[] yv21bytes, byte[] nv21bytes, int width, int height) {
		int frameSize = width*height;
		System.arraycopy(yv21bytes, 0, nv21bytes, 0, frameSize); // Y
		int qFrameSize = frameSize/4;
		// NV21 interleaves V then U, so V takes the even offsets and U the odd ones. This is the
		// reverse of the NV12 converter.
		for(int i = 0; i <qFrameSize; i++){       
			nv21bytes[frameSize + i * 2] = yv21bytes[frameSize + i];      // Cr (V)
		}
		for(int i = 0; i <qFrameSize; i++){
			nv21bytes[frameSize + i * 2 + 1] = yv21bytes[frameSize + qFrameSize + i];  // Cb (U)
		}
	}
}
