package com.obvilix.robot.video.codec.avc;

/**
 * Nv21ToI420 YUV色彩空间转换（NV21 --> I420）
 * NV21: Y plane followed by interleaved V, U samples.
 * I420: Y plane, then the U plane, then the V plane.
 */
class Nv21ToI420 implements IYUVConverter {

	/**
	 * NV21-I420:   y = y; u = u of vu; v = v of vu;
	 */
	@Override
	public void Convert(byte[] input, byte[] output, int width, int height) {
		 // parameter input is in YUV420sp format.
	    // So the frameSize is just the Y plane's size. 
	    // The U, V planes have the same size, and are quarter the Y size.    
	    // U and V are interleaved.  
	    int frameSize = width * height;
	    // Y plane copy from input to output.
	    System.arraycopy(input, 0, output, 0, frameSize);
	    // split interleaved V, U into planes
	    int qFrameSize = frameSize / 4;
	    // U samples sit at odd offsets after the Y plane and go first. For 4x4, frameSize is 16
	    // and qFrameSize is 4, so U is read from 17,19,21,23 into 16..19.
	    for (int i=0; i<qFrameSize; i++) {
	    	// all U data copy from input to output.
	    	output[frameSize + i] = input[frameSize + i*2 + 1];
	    }
	    for (int i=0; i<qFrameSize; i++) {
	    	// all V data copy from input to output.
	    	output[frameSize + qFrameSize + i] = input[frameSize + i*2];
	    }
	}

}
