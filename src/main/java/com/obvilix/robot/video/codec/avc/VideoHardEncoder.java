/*
 * Wraps an Android MediaCodec AVC encoder behind VideoEncoder and converts camera preview frames
 * into a color format the encoder accepts. Size, frame rate, bit rate and preview format must be
 * set before open, which sizes the conversion buffer and picks a color format both the YUV
 * converter list and the device's first AVC encoder support. open then obtains a converter for the
 * preview-to-codec pair and configures and starts the codec. Each encode call converts one frame
 * when the formats differ and queues it after a blocking wait. It then drains every compressed
 * buffer that is ready into the caller's array.
 */
package com.obvilix.robot.video.codec.avc;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.obvilix.robot.video.codec.VideoEncoder;
import com.obvilix.robot.video.av.CameraUtils;
import com.obvilix.robot.video.comm.log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaCodec VideoHardEncoder AVC Encode
 */
public class VideoHardEncoder implements VideoEncoder
{
	// VideoEncoder TAG
	private final static String TAG = "VideoHardEncoder";
	// MediaCodec AVC
	private MediaCodec mMediaCodec;
	// Video Size
	private int mVideoWidth; 
    private int mVideoHeight;
	// FrameRate Bitrate
	private int mFrameRate;
	private int mBitrate;
	// IFrame Interval
    private int mIFrameInterval = 9;
    // Yuv Converter
    private IYUVConverter mYuvConverter;
    // PreviewFormat
	private Integer mPreviewFormat = ImageFormat.NV21; 
    // Color Format
    private Integer mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;	
    // buff timeout time
    private int mTimeoutUS = -1;
    // convert buff
    private byte[] mConvertBuff;
    /**
     * Set on each encode call to either the caller's input or mConvertBuff, whichever is queued to
     * the codec.
     */
    private byte[] mDstBuff;
	
	/**
     * 打开视频编码器
     * @return
     */
	@Override
	public boolean open() 
	{
		// One 4:2:0 frame is width*height*3/2 bytes: 640x480 gives 307200 luma plus 153600 chroma
		// bytes, 460800 in all.
		mConvertBuff = new byte[ mVideoWidth * mVideoHeight * 3/2];
		
		// 根据YUV转换器支持获取颜色空间
		mColorFormat = getAvailableColorFormat();
		// The negotiated format replaces any value from setColorFormat; -1 means the two lists
		// share no format, and open fails before any codec is created.
		if (mColorFormat == -1) {
			new Exception("Not found support color format in support convert color formats.").printStackTrace();
			return false;
		}
		
		// 获取YUV转换器
		mYuvConverter = YUVConverter.getYUVConverter(mPreviewFormat, mColorFormat);
		log.d(TAG, "previewFormat:" + mPreviewFormat +", "+ CameraUtils.getPreviewFormatString(mPreviewFormat) + "; "
				+ "colorFormat:" + mColorFormat + ", " + CameraUtils.getColorFormatString(mColorFormat));

        try {
			mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (IOException e) {
			log.e(TAG, "MediaCodec.createEncoderByType(\"video/avc\") error: " + e.getMessage()) ;
			return false;
		}
        // Key frame interval is mIFrameInterval, 9 unless changed, in seconds as MediaFormat
        // defines it; the color format is the negotiated one.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mVideoWidth, mVideoHeight);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);  
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,mColorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval); 
        // No surface is given, so frames arrive through input byte buffers; the encode flag
        // selects encoding.
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();  
        
        log.d(TAG, "VideoHardEncoder" +", w: " + mVideoWidth + ", h: " + mVideoHeight + ", f: " + mFrameRate + ", b: " + mBitrate + ", i: " +mIFrameInterval);

		return true;
	}
	
	/**
	 * 关闭视频编码器
	 */
	@Override
	public void close() 
	{
		log.d(TAG, "close");
		
		if (mMediaCodec != null) 
		{
			try {
				// If stop throws, the catch still releases the codec and clears the field.
				mMediaCodec.stop();
				mMediaCodec.release();
				mMediaCodec = null;
			} catch (Exception e) {
				log.e(TAG, e.getMessage());
				mMediaCodec.release();
				mMediaCodec = null;
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// close checks for null, so it does nothing here when the codec was already closed.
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
		this.mVideoWidth = videoWidth;
		this.mVideoHeight = videoHeight;
	}
	
	/**
	 * 获取视频帧率
	 * @return
	 */
	@Override
	public int getFramerate() {
		return mFrameRate;
	}

	/**
	 * 设置视频帧率
	 * @param framerate
	 */
	@Override
	public void setFramerate(int framerate) {
		this.mFrameRate = framerate;
	}
	

	/**
	 * 获取视频比特率
	 * @return
	 */
	@Override
	public int getBitrate() {
		return mBitrate;
	}

	/**
	 * 设置视频比特率
	 * @param bitrate
	 */
	@Override
	public void setBitrate(int bitrate) {
		this.mBitrate = bitrate;
	}

	/**
	 * 获取预览颜色空间格式 一般为ImageFormat.NV21等
	 * @return
	 */
	public Integer getPreviewFormat() {
		return mPreviewFormat;
	}

	/**
	 * 设置预览颜色空间格式 一般为ImageFormat.NV21等
	 * @param previewFormat
	 */
	public void setPreviewFormat(Integer previewFormat) {
		// open uses this to pick the converter, and encode uses it to decide whether to convert,
		// so it must describe the frames passed to encode.
		this.mPreviewFormat = previewFormat;
	}

	/**
	 * 获取编码输入颜色空间格式 一般为MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar等
	 * @return
	 */
	public Integer getColorFormat() {
		return mColorFormat;
	}

	/**
	 * 设置编码输入颜色空间格式 一般为MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar等
	 * @param colorFormat
	 */
	public void setColorFormat(Integer colorFormat) {
		// open overwrites this with the format it negotiates, so a value set before open is not
		// used.
		this.mColorFormat = colorFormat;
	}
	
	
	/**
	 * AVC 视频编码
	 * @param input 输入数据
	 * @param output 输出数据
	 * @return 输出数据长度，-1表示失败
	 */
	@Override
	public int encode(byte[] input, int offset, int length, byte[] output, int outOffset,
			int outBuffSize) 
	{
		// 预览颜色空间转换成编码输入的颜色空间
		if (mYuvConverter != null) 
		{
			// When preview and codec formats match, no copy is made and the caller's offset is
			// kept; otherwise Convert reads input from index 0, writes mConvertBuff from index 0,
			// and offset is reset to match.
			if (YUVConverter.isSameFormat(mPreviewFormat, mColorFormat) == true)
			{
				mDstBuff = input;
			} else {
				mYuvConverter.Convert(input, mConvertBuff, mVideoWidth, mVideoHeight);
				mDstBuff = mConvertBuff;
				offset = 0;
			}
		} else {
			// Without a converter the frame is queued as given, unconverted.
			mDstBuff = input;
		}
		
		// getInputBuffers
        ByteBuffer[] inputBuffers = null;
        try {
        	// Before open or after close the codec is null, so this throws and encode returns -1.
        	inputBuffers = mMediaCodec.getInputBuffers();
            if (inputBuffers == null) {
            	log.e(TAG, "MediaCodec getInputBuffers error, inputBuffers null");
   			    return -1;
            }
        } catch (Exception e) {
        	log.e(TAG, "MediaCodec getInputBuffers exception: " + e);
        	return -1;
        }
        
        // getOutputBuffers
        ByteBuffer[] outputBuffers = null;
        try {
        	outputBuffers =  mMediaCodec.getOutputBuffers();
			 if (outputBuffers == null) {
		        	log.e(TAG, "MediaCodec getOutputBuffers error, outputBuffers null");
		  			return -1;
			 }
        } catch (Exception e) {
        	log.e(TAG, "MediaCodec getOutputBuffers exception: " + e);
        	return -1;
        }
 
        // 获取一个buffer的下标
        int inputBufferIndex = -1;
        try {
        	// Unlike the decoder, any failure from here to the queueing step returns -1, so the
        	// frame is lost rather than kept for a later call.
        	inputBufferIndex = mMediaCodec.dequeueInputBuffer(mTimeoutUS);  // -1 永远等待直到有一个可用的inputbuffer 
        } catch(Exception e) {
        	log.e(TAG, "MediaCodec dequeueInputBuffer exception: " + e);
        	return -1;
        }
        if (inputBufferIndex >= 0)
        {
        	// 设置输入的buffer
       	 	ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
        	// 清空缓存
       	 	inputBuffer.clear();
        	// 从上层的buffer里复制过来
       	 	inputBuffer.put(mDstBuff, offset, length);
        	// 添加到输入的buffer中
        	try {
        		// length comes from the caller even after conversion, and that many bytes are read
        		// from mDstBuff starting at offset.
        		mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, System.nanoTime() / 1000, 0);
        	} catch (Exception e) {
        		log.e(TAG, "MediaCodec queueInputBuffer exception: " + e);
        		return -1;
        	}
        } else {
        	log.e(TAG, "MediaCodec dequeueInputBuffer error, inputBufferIndex: " + inputBufferIndex);
        	return -1;
        }

        // 获取输出的buffer
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = -1;
        try {
        	// This first wait also uses -1 and blocks until the codec returns a buffer or a status
        	// code; a negative status skips the loop and 0 is returned.
        	outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS);
        } catch(Exception e) {
        	log.e(TAG, "MediaCodec dequeueOutputBuffer exception: " + e);
        	return -1;
        }
        // 设置输出的buffer
        int pos = outOffset;
        int outLen = 0;
        // Ready buffers are written back to back from outOffset: with buffers of 20 and 900 bytes
        // and outOffset 0, they land at 0 and 20, and 920 is returned.
        while (outputBufferIndex >= 0) 
        {  
        	// 设置输出的buffer
       	 	ByteBuffer outputBuffer = outputBuffers[outputBufferIndex]; 
       	 	// 复制到output的buffer结果
       	 	outputBuffer.get(output, pos, bufferInfo.size);  
       	 	pos += bufferInfo.size;
       	 	outLen += bufferInfo.size;
       	 	
       		// 释放掉buffer
       		try {
       			// false because there is no surface to render to; the buffer simply goes back to
       			// the codec.
       			mMediaCodec.releaseOutputBuffer(outputBufferIndex, false); 
       	 	} catch (Exception e) {
       	 		log.e(TAG, "MediaCodec releaseOutputBuffer exception: " + e) ;
       	 	}
        	
       		try {
       			// Reset first so that an exception ends the loop instead of reusing the released
       			// index.
       			outputBufferIndex = -1;
       			// mTimeoutUS is not positive, so later polls use 0 and the loop stops as soon as
       			// nothing more is ready.
       			outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS>0?mTimeoutUS:0);
       		} catch (Exception e) {
       			log.e(TAG, "MediaCodec dequeueOutputBuffer exception: " + e); 
       		}
        }
        
		// -1 only on the failures above; 0 when no encoded data was ready yet.
		return outLen;
	}
	
	
	/**
	 * 根据YUVConverter支持的色彩空间获取支持的颜色空间
	 * @return
	 */
	private Integer getAvailableColorFormat() 
	{
		// Boxed -1 is the not-found value that open checks for.
		Integer availableColorFormat = -1;
		
		List<Integer> convertColorFormats = YUVConverter.getSupportConvertColorFormats();
		List<Integer> supportColorFormats = getSupportColorFormats();
		boolean found = false;
		// 找到第一个转换器和编码器都支持的颜色空间
		for (Integer convertColorFormat: convertColorFormats) {
			// The converter list is the outer loop, so its order sets priority: with converter
			// formats [A, B] and encoder formats [B, A], A is chosen.
			for (Integer supportColorFormat: supportColorFormats) {
				if (convertColorFormat.equals(supportColorFormat)) {
					availableColorFormat = convertColorFormat;
					found = true;
					break;
				}
			}
			if (found) {
				break;
			}
		}
		
		if (found == false) {
			log.e(TAG, "Not found support color format in YUVConverter.");
			return -1;
		} 
		
		return availableColorFormat;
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
		// Same search as the decoder's, but for encoders only: the first codec listing video/avc
		// wins, and an empty list is returned when none does.
		int numCodecs = MediaCodecList.getCodecCount();  
		boolean found = false;
		for (int i = 0; i < numCodecs; i++) {  
			// 判断是否有硬编码器，"video/avc"
		    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);  
		    if (!info.isEncoder()) 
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
			MediaCodecInfo.CodecCapabilities  capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
			for (int j=0; j < capabilities.colorFormats.length; j++) {
				int colorFormat = capabilities.colorFormats[j];
				// Each code is logged with its readable name as it is added, in the codec's
				// reported order.
				log.d(TAG, "SupportColorFormat: " + colorFormat + ", " + CameraUtils.getColorFormatString(colorFormat));
				colorFormats.add(colorFormat);
			}
		} else {
			log.d(TAG, "Not found encoder.");
		}
		
		return colorFormats;
	}
	
	/**
	 * 输出支持的颜色空间
	 */
	public static void printSupportColorFormats() 
	{
		log.d(TAG, "Encoder Support ColorFormats:");
		List<Integer> colorFormats = getSupportColorFormats();
		for (Integer colorFormat : colorFormats) {
			log.d(TAG, "format:"+colorFormat+", " + CameraUtils.getColorFormatString(colorFormat));
		}
	}
}
