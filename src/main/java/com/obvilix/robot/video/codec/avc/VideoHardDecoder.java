/*
 * Wraps an Android MediaCodec AVC decoder behind VideoDecoder. open reads the size from
 * setVideoSize and the surface from setSurface once, to create, configure and start the codec, so
 * both must be set first. Each decode call feeds one compressed chunk into an input buffer. It
 * then drains whatever decoded output is ready without waiting, copying it into the caller's array
 * when one is given and rendering it on release. reset only raises a flag, and the flush it asks
 * for runs at the start of the next decode.
 */
package com.obvilix.robot.video.codec.avc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import com.obvilix.robot.video.codec.VideoDecoder;
import com.obvilix.robot.video.av.CameraUtils;
import com.obvilix.robot.video.comm.log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaCodec VideoHardDecoder AVC Decode
 */
public class VideoHardDecoder implements VideoDecoder 
{
	// VideoDecoder TAG
	private static final String TAG = "VideoHardDecoder";
	// MediaCodec AVC
    private MediaCodec mMediaCodec;
    // Surface decode output
    private Surface mSurface;
    // Video Size
    private int mVideoWidth;
    private int mVideoHeight;
    // need flush buff flag
    private boolean mNeedFlush = false;
    // buff timeout time
    private int mTimeoutUS = 0;
    
    
    /**
     * 设置surface
     * @param surface
     */
    public void setSurface(Surface surface) {
		// Only open reads this, so a surface set after open does not reach the running codec; with
		// none set, configure receives null.
		mSurface = surface;
	}
	/**
     * 打开视频解码器
     * @return
     */
	@Override
	public boolean open() 
	{
		log.d(TAG, "open()");
		
        try {
			mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (IOException e) {
			log.e(TAG, "MediaCodec.createDecoderByType(\"video/avc\") error: " + e.getMessage()) ;
			return false;
		}
        
        // Width and height are whatever setVideoSize stored, 0 each if it was never called.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mVideoWidth, mVideoHeight);
        mMediaCodec.configure(mediaFormat, mSurface, null, 0);
        mMediaCodec.start(); 

		return true;
	}

	/**
	 * 关闭视频解码器
	 */
	@Override
	public void close() 
	{
		log.d(TAG, "close()");
		
		if (mMediaCodec != null) {
			try {
				// If stop throws, the catch still releases the codec and clears the field, so
				// isOpened turns false either way.
				mMediaCodec.stop();
				mMediaCodec.release();
				mMediaCodec = null;
			} catch (Exception e) {
				log.e(TAG, "MediaCodec release exception: " + e);
				mMediaCodec.release();
				mMediaCodec = null;
			}
		}
	}
	
	@Override
	public boolean isOpened() {
		return mMediaCodec != null;
	}

	/**
	 * 重置视频解码
	 */
	@Override 
	public void reset() {
		// The flush is deferred: decode checks this flag first and clears it afterwards even if
		// the flush threw, so one reset triggers at most one flush attempt.
		mNeedFlush = true;
	}

	@Override
	protected void finalize() throws Throwable
	{
		close();
		
		super.finalize();
	}
	
	/**
	 * 获取视频宽度
	 * @return
	 */
	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	/**
	 * 获取视频高度
	 * @return
	 */
	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * 设置视频尺寸
	 * @param videoWidth
	 * @param videoHeight
	 */
	@Override
	public void setVideoSize(int videoWidth, int videoHeight) {
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
	}
	
	/**
	 * AVC 视频解码
	 * @param input 输入数据
	 * @param output 输出数据
	 * @return 输出数据长度，-1表示失败
	 */
	@Override
	public int decode(byte[] input, int offset, int length, byte[] output, int outOffset,
			int outBuffSize) 
	{
		// flush
		if (mMediaCodec != null) {
			if (mNeedFlush) {
				try {
					mMediaCodec.flush();
				} catch (Exception e) {
					log.e(TAG, "MediaCodec flush exception: " + e);
				}
				mNeedFlush = false;
			}
		}
		
		 ByteBuffer[] inputBuffers = null;
		 try {
			 // Before open or after close mMediaCodec is null, so this call throws, is caught, and
			 // decode returns -1; the buffer arrays are fetched anew on every call.
			 inputBuffers = mMediaCodec.getInputBuffers();
		 } catch (Exception e) {
			 log.e(TAG, "MediaCodec getInputBuffers exception: " + e);
			 return -1;
		 }
         
         ByteBuffer[] outputBuffers = null;
 		 try {
 			outputBuffers = mMediaCodec.getOutputBuffers();
 		 } catch (Exception e) {
 			 log.e(TAG, "MediaCodec getOutputBuffers exception: " + e);
			 return -1;
		 }
         
         // 获取一个buffer的下标
         int inputBufferIndex = -1;
         try {
        	 // If this throws, the index stays -1 and the chunk is dropped, but decoding still
        	 // goes on to drain any ready output.
        	 inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);  // -1 永远等待直到有一个可用的inputbuffer 
         } catch(Exception e) {
        	log.e(TAG, "MediaCodec dequeueInputBuffer exception: " + e) ;
         }
         if (inputBufferIndex >= 0)
         {
        	 ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
        	 // 清空缓存
        	 inputBuffer.clear();
        	 // 从上层的buffer里复制过来
        	 inputBuffer.put(input, offset, length);
        	 // 添加到输入的buffer中
        	 try {
        		 // The timestamp is the wall clock in microseconds at queue time, not one taken
        		 // from the stream.
        		 mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, System.nanoTime() / 1000, 0);
        	 } catch (Exception e) {
        		 log.e(TAG, "MediaCodec queueInputBuffer exception: " + e) ;
        	 }
         } else {
        	log.e(TAG, "MediaCodec dequeueInputBuffer error, inputBufferIndex: " + inputBufferIndex) ;
         }
         
         MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
         int outputBufferIndex = -1;
         try {
        	 // mTimeoutUS is 0, so this only polls; a frame from this chunk may come out on a
        	 // later call, and 0 can be returned although the input was accepted.
        	 outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS>0?mTimeoutUS:0);
         } catch(Exception e) {
        	 log.e(TAG, "MediaCodec dequeueOutputBuffer exception:" + e);
         }
         
         int pos = outOffset;
         int outLength = 0;
        
         if (outputBufferIndex >= 0) 
         {  
        	 do {
	        	 if (output != null) {
		             // Example: outBuffSize 100, pos 40 and a 70-byte frame leave 60 bytes, too
		             // few, so the frame is released uncopied and the loop stops without counting
		             // it.
		             if (outBuffSize - pos < bufferInfo.size) {
		            	 // 输出空间不足，释放后返回
		            	 try {
		            		 mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
		            	 } catch (Exception e) {
		            		 log.e(TAG, "MediaCodec releaseOutputBuffer exception: " + e) ;
		            	 }
		            	 break;
		             }
		             
		        	 ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
		        	 // 复制到output的buffer结果
		        	 outputBuffer.get(output, pos, bufferInfo.size);
		        	 pos += bufferInfo.size;
	        	 }
	        	 
	        	 // Counted even when output is null, so the result then reports bytes that were
	        	 // only rendered, not copied.
	        	 outLength += bufferInfo.size;
	        	 
	    		 // 释放掉buffer然后返回
	        	 try {
	        		 mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
	        	 } catch (Exception e) {
	        		 log.e(TAG, "MediaCodec releaseOutputBuffer exception: " + e) ;
	        	 }
	        	 
	        	try {
	        		// Keeps draining each frame that is ready now; an exception sets the index to
	        		// -1 and ends the loop.
	        		outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS>0?mTimeoutUS:0);
	        	} catch (Exception e) {
	        		log.e(TAG, "MediaCodec dequeueOutputBuffer exception: " + e);
	        		outputBufferIndex = -1;
	        	}
        	 } while(outputBufferIndex >= 0);
         } else {
        	 // Other negative codes, such as INFO_TRY_AGAIN_LATER, fall through with nothing done.
        	 switch(outputBufferIndex) {
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
					// The refreshed array is local and is not kept once decode returns; the next
					// call fetches the buffers again.
					outputBuffers = mMediaCodec.getOutputBuffers();
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					log.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
					// The new size is only logged; mVideoWidth and mVideoHeight keep the values
					// from setVideoSize.
					MediaFormat mediaFormat = mMediaCodec.getOutputFormat();
					int videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
					int videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
					log.d(TAG, "get video size:" + videoWidth + ", " + videoHeight);
					break;
        	 }
         }
         
		// -1 only when a buffer array cannot be fetched; otherwise the byte count of drained
		// frames, possibly 0.
		return outLength;
	}
	
	/**
	 * 刷新AVC的解码器数据
	 */
	public void codecFlush() {
		// Unlike reset, this flushes at once and lets any exception from the codec reach the
		// caller.
		if (mMediaCodec != null) 
			mMediaCodec.flush();
	}
	
	/**
	 * 获取支持的颜色空间
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static List<Integer> getSupportColorFormats() 
	{
		List<Integer> colorFormats = new ArrayList<Integer>();

		MediaCodecInfo codecInfo = null;
		// Walks the platform codec list in order, skips encoders, and stops at the first decoder
		// whose types include video/avc; when there is none, an empty list is returned.
		int numCodecs = MediaCodecList.getCodecCount();  
		boolean found = false;
		for (int i = 0; i < numCodecs; i++) {  
			// 判断是否有硬解码器，TYPE_HW_VIDEO_DECODER = "video/avc"
		    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);  
		    if (info.isEncoder()) 
		    	continue;  
		    String[] types = info.getSupportedTypes(); 
		    for (int j = 0; j < types.length; j++) {  
		        if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_AVC)) { 
		        	log.d(TAG, "Found: " + info.getName() + ", support:" + types[j]);
		        	found = true;
		            break;
		        }  
		    }
		    if (found) {
		    	codecInfo = info;
		    	break;
		    }
		}
		
		// 获取支持的色彩空间
		if (codecInfo != null) {
			// Color format codes are added in the order the codec reports them.
			MediaCodecInfo.CodecCapabilities  capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
			for (int j=0; j < capabilities.colorFormats.length; j++) {
				int colorFormat = capabilities.colorFormats[j];
				colorFormats.add(colorFormat);
			}
		} else {
			log.d(TAG, "Not found decoder.");
		}
		
		return colorFormats;
	}
	
	/**
	 * 输出支持的颜色空间
	 */
	public static void printSupportColorFormats() 
	{
		log.d(TAG, "Decoder support formats:");
		List<Integer> colorFormats = getSupportColorFormats();
		for (Integer colorFormat : colorFormats) {
			log.d(TAG, "format:"+colorFormat+", " + CameraUtils.getColorFormatString(colorFormat));
		}
	}
}
