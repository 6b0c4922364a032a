package com.obvilix.robot.video.codec.avc;

/**
 * Nv21ToNv12 YUV色彩空间转换（NV21 --> NV12）
 * NV21: Y plane followed by interleaved V, U samples.
 * NV12: Y plane followed by interleaved U, V samples.
 */
class Nv21ToNv12 implements IYUVConverter {
	
	/**
	 * NV21-NV12:   y = y; uv = vu swapped
	 */
	@Override
	public void Convert(byte[] input, byte[] output, int width, int height) {
		 // parameter input and output are in YUV420sp format.
	    // So the frameSize is just the Y plane's size. The U, V planes have the same size, and are quarter the Y size.    
	    // U and V are interleaved.  
	    int frameSize = width * height;
	    // Y plane copy from input to output.
	    System.arraycopy(input, 0, output, 0, frameSize);
	    // Half the Y size covers the whole interleaved chroma. For 4x4 that is 8 bytes, swapped as
	    // 4 pairs, and output must hold frameSize * 3/2.
	    int hFrameSize = frameSize / 2;
	    for (int i=0; i < hFrameSize; i+=2) {
	    	// U data copy from input to output.
	        output[frameSize + i] = input[frameSize + i + 1]; 
	        // V data copy from input to output.
	        output[frameSize + i + 1] = input[frameSize + i];
	    }
	}

}
