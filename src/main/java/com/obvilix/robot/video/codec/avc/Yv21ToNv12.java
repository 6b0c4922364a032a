package com.obvilix.robot.video.codec.avc;

/**
 * YV21:
 * Y: width*height
 * V: width/2*height/2
 * U: width/2*height/2
 *
 * NV12:
 * Y: width*height
 * UV: width/2*height 交错
 */
class Yv21ToNv12 implements IYUVConverter {
	@Override
	public void Convert(byte[] yv21bytes, byte[] nv12bytes, int width, int height) {
		int frameSize = width*height;
		System.arraycopy(yv21bytes, 0, nv12bytes, 0, frameSize); // Y
		int qFrameSize = frameSize/4;
		// The output interleaves U then V, so V goes to odd offsets. For 4x2, frameSize is 8, V[0]
		// lands at 9 and U[0] at 8.
		for(int i = 0; i <qFrameSize; i++){       
			nv12bytes[frameSize + i * 2 + 1] = yv21bytes[frameSize + i];     // Cr (V)
		}
		for(int i = 0; i <qFrameSize; i++){
			nv12bytes[frameSize + i * 2] = yv21bytes[frameSize + qFrameSize + i];  // Cb (U)
		}
	}
}
