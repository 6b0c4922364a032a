/*
 * Captures camera preview frames, encodes each one and sends it as an RTP packet carrying the
 * H.264 payload type over a Channel. Callers set the configuration through the setters and then
 * call open(). open() registers the RTP identity with an RTP-over-UDP channel, opens the camera,
 * sizes the buffer from the camera's actual preview size, opens an encoder from CodecFactory and
 * starts the preview. Each frame then reaches mPreviewFrameCallBacker, which timestamps it against
 * the shared base, encodes it into mH264Buffer and sends it. close() logs the mean frame rate and
 * releases the camera and encoder, while stopPreview and reStartPreview keep both open.
 */
package com.obvilix.robot.video.av;

import android.graphics.SurfaceTexture;

import com.obvilix.robot.video.codec.VideoEncoder;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.RtpIdent;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.rtp.PayloadType;
import com.obvilix.robot.video.rtp.RtpPacket;

public class VideoInput {
	private static final String TAG = "VideoInput";

	private int mEncoderType;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mFrameRate;
	private int mBitRate;

	private VideoEncoder mVideoEncoder;
	private byte[] mH264Buffer;
	
	private Channel mChannel;
	private RtpIdent mRtpIdent;
	private long mTimestampBase = 0;
    /**
     * Milliseconds since mTimestampBase, narrowed to int for the RTP packet.
     */
    private int mTimestamp = 0;
    
	private boolean mIsOpened = false;
	
	private CameraDevice mCamera;
	private SurfaceTexture mSurfaceTexture;

	private long mBeginTime;
	private long mTotalFrame;
	
	public VideoInput(Channel channel, int encoderType) {
		mChannel = channel;
		mEncoderType = encoderType;
		
		// The camera exists from construction, so surface and rotation setters can reach it before
		// open().
		mCamera = new CameraDevice();
		// VIDEO_H264 (96) is the first dynamic RTP payload type.
		mRtpIdent = new RtpIdent(PayloadType.VIDEO_H264, 0);
	}

	public void setChannel(Channel channel) {
		mChannel = channel;
	}
	
	public void setEncoderType(int encoderType) {
		mEncoderType = encoderType;
	}
	
	public void setVideoSize(int videoWidth, int videoHeight) {
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
	}
	
	public void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}
	
	public void setBitRate(int bitRate) {
		mBitRate = bitRate;
	}
	
	public void setSSRC(int ssrc) {
		mRtpIdent.SSRC = ssrc;
	}
	
	public void setTimestampBase(long base) {
		mTimestampBase = base;
	}
	
	public void setSurfaceTexture(SurfaceTexture texture) {
		mSurfaceTexture = texture;
		// Forwarding the texture lets a surface that returns after being destroyed be used when
		// the preview restarts.
		if (mCamera != null) {
			mCamera.setSurfaceTexture(mSurfaceTexture);
		}
	}

	public void setCameraDisplayRotation(int degrees) {
		if (mCamera != null) {
			mCamera.setCameraDisplayRotation(degrees);
		}
	}
	
	public boolean isOpened() {
		return mIsOpened;
	}

	public boolean open() {
		log.d(TAG, "open()");
		if (!mIsOpened) {
			// Only an RtpOverUdpChannel gets the identity registered before sending; other channel
			// types are used without it.
			if (mChannel instanceof RtpOverUdpChannel) {
			    RtpOverUdpChannel ch = (RtpOverUdpChannel) mChannel;
			    ch.addRtpPacker(mRtpIdent);
			}
			
			mCamera.setVideoSize(mVideoWidth, mVideoHeight);
			mCamera.setFrameRate(mFrameRate);
			// CameraView sets the surface before calling open(), so the preview has a target.
			mCamera.setSurfaceTexture(mSurfaceTexture);
			mCamera.setPreviewFrameCallBacker(mPreviewFrameCallBacker);
			mCamera.open();
			// The camera settles on a supported preview size; the encoder takes frames of that size.
			mVideoWidth = mCamera.getVideoWidth();
			mVideoHeight = mCamera.getVideoHeight();

			// Sized to one raw frame at 12 bits per pixel, e.g. 640×480 gives 640*480*3/2 = 460800
			// bytes, and reused for every encoded frame.
			mH264Buffer = new byte[mVideoWidth * mVideoHeight*3/2];
			
			// The encoder is built after the camera opens because it needs the settled preview
			// size.
			mVideoEncoder = CodecFactory.createVideoEncoder(mEncoderType);
			mVideoEncoder.setVideoSize(mVideoWidth, mVideoHeight);
			mVideoEncoder.setFramerate(mFrameRate);
			mVideoEncoder.setBitrate(mBitRate);
			mVideoEncoder.open();
			
			// Preview starts last, and mIsOpened is set only after it, so frames arriving earlier
			// are dropped by the callback rather than reaching an encoder that isn't ready.
			mCamera.startPreview();
			
			mBeginTime = System.nanoTime()/1000000;
			mIsOpened = true;
		}
		
		return mIsOpened;
	}

	public void close() {
		log.d(TAG, "close()");
		if (mIsOpened) {
			long time = System.nanoTime()/1000000;
			// Whole seconds since open(); e.g. 300 frames over 10 s logs 30. Sessions under one
			// second skip the log, which avoids dividing by zero.
			long seconds = (time - mBeginTime)/1000;
			// average frames per second over the whole session
			if (seconds > 0) {
				log.d(TAG, "FrameBrate: " + mTotalFrame/seconds);
			}
			
			if (mCamera != null) {
				mCamera.close();
			}
			mVideoEncoder.close();
			mIsOpened = false;
		}
	}

	public void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	public void reStartPreview() {
		log.d(TAG, "hjf, reStartPreview()");
		if (mCamera != null) {
			// Stopping before starting makes the camera restart its preview against the texture
			// set just before.
			mCamera.stopPreview();
			mCamera.startPreview();
		}
	}

	private PreviewFrameCallBacker mPreviewFrameCallBacker = new PreviewFrameCallBacker(){
		public void onPreviewFrame(byte[] data) {
			// Frames arriving before open() finishes or after close() are ignored.
			if (!mIsOpened) {
				return;
			}

			mTotalFrame++;

			// For example, a base of 1000000 ms and a current time of 1000040 ms give timestamp
			// 40.
			mTimestamp = (int) (System.nanoTime()/1000000 - mTimestampBase);
			
			int len = data.length;
			log.v(TAG, "Video frame len: " + len);
			
			// The encoder returns the number of encoded bytes; zero or a negative value is treated
			// as a failure, and the frame is dropped without sending.
			int outLen = mVideoEncoder.encode(data, 0, len, mH264Buffer, 0, mH264Buffer.length);
			log.v(TAG, "Video encode len: " + outLen);
			if (outLen > 0) {
				RtpPacket pkt = RtpPacket.createCopy(mRtpIdent, (short)0, mTimestamp,
						mH264Buffer, 0, outLen);
				mChannel.send(pkt);
			} else {
				log.e(TAG, "encode error, len:" + outLen);
			}
		}
	};
}
