package com.obvilix.robot.video.codec.avc;

/** 
 * Nv21ToYv12 YUV色彩空间转换（NV21 --> YV12）
 * NV21: Y plane followed by interleaved V, U samples.
 * YV12: Y plane, then the V plane, then the U plane.
 */
class Nv21ToYv12 implements IYUVConverter {

	/**
	 * NV21-YV12:   y = y; v = v of vu; u = u of vu;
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
	    // YV12 puts V first, so U samples from odd offsets land after it. For 4x4, U goes from
	    // 17,19,21,23 into 20..23 and V from 16,18,20,22 into 16..19.
	    for (int i=0; i<qFrameSize; i++) {
	    	// all U data copy from input to output.
	    	output[frameSize + qFrameSize + i] = input[frameSize + i*2 + 1];
	    }
	    for (int i=0; i<qFrameSize; i++) {
	    	// all V data copy from input to output.
	    	output[frameSize + i] = input[frameSize + i*2];
	    }
	}

}
