/*
 * Captures microphone PCM, skips near-silent frames, AAC-encodes the rest and sends each one as an
 * RTP packet on the given Channel. open() sizes the buffers from AudioRecord's minimum and, on an
 * RtpOverUdpChannel, registers a packer for mRtpIdent. It then opens the encoder and recorder and
 * starts RecordRunnable. close() clears mIsOpened, which ends that loop. Timestamps are
 * milliseconds since the base given to setTimestampBase, so the base has to be set before open()
 * to apply from the first packet.
 */
package com.obvilix.robot.video.av;

import android.media.AudioRecord;

import com.obvilix.robot.video.codec.AudioEncoder;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.RtpIdent;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.rtp.PayloadType;
import com.obvilix.robot.video.rtp.RtpPacket;

public class AudioInput {
	
	private static final String TAG = "AudioInput";

	/**
	 * A frame counts as silence and is not sent when its mean absolute 16-bit sample value is at
	 * or below this level.
	 */
	private static final int MIN_VOLUME = 10;
	private int mEncoderType = EncoderType.HARD_ENCODER;
	private boolean mIsOpened = false;
	private AudioEncoder mAudioEncoder;
	private AudioRecord mAudioRecord;
	private Channel mChannel;
	private int mSampleRate = AudioConfig.SAMPLERATE;
	private int mAudioBufferSize = 0;
	private int mFrameSize = 0;
	private RtpIdent mRtpIdent;
	private Thread mThread;

	private long mTimestampBase = 0;
	private int mTimestamp = 0;
	
	public AudioInput(Channel channel, int encoderType){
		mChannel = channel;
		mEncoderType = encoderType;
		mRtpIdent = new RtpIdent(PayloadType.AUDIO_AAC, 0);
	}
	
	public void setChannel(Channel channel){
		mChannel = channel;
	}
	
	public void setEncoderType(int encoderType){
		mEncoderType = encoderType;
	}
	
	public void setSampleRate(int sampleRate){
		this.mSampleRate = sampleRate;
	}
	
	public void setSSRC(int ssrc){
		mRtpIdent.SSRC = ssrc;
	}
	  
	public void setTimestampBase(long timestampBase){
		mTimestampBase = timestampBase;
	}
	
	public boolean isOpened(){
		return mIsOpened;
	}
	
	public boolean open(){
		log.d(TAG, "open()");
		if(!mIsOpened){
			mAudioBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioConfig.RECORDER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT);
			// Each read takes a quarter of the recorder buffer. For example, a 3584-byte minimum
			// gives 896-byte reads, which is 448 mono 16-bit samples, about 10 ms at 44100 Hz.
			mFrameSize = mAudioBufferSize / 4;
			log.d(TAG, "AudioBufferSize: "+mAudioBufferSize+", FrameSize: "+mFrameSize);
			if(mAudioBufferSize == AudioRecord.ERROR_BAD_VALUE){
				log.e(TAG, "mAudioBufferSize error");
				return false;
			}
			
			if(mChannel instanceof RtpOverUdpChannel){
				RtpOverUdpChannel ch = (RtpOverUdpChannel)mChannel;
				// Registered before the record thread is started, and that thread is the first
				// sender using mRtpIdent.
				ch.addRtpPacker(mRtpIdent);
			}
			
			mAudioEncoder = CodecFactory.createAudioEncoder(mEncoderType);
			mAudioEncoder.open();
			mAudioRecord = new AudioRecord(AudioConfig.AUDIO_SOURCE, mSampleRate, AudioConfig.RECORDER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT, mAudioBufferSize);
			mIsOpened = true;
			mThread = new Thread(new RecordRunnable());
			mThread.start();
		}
		return mIsOpened;
	}
	
	/**
	 * Clearing mIsOpened ends the record loop, and that thread stops and releases the recorder
	 * itself. The interrupt does not wake a blocking read, so the encoder is closed once the
	 * thread has ended.
	 */
	public void close(){
		log.d(TAG, "close()");
		if(mIsOpened){
			mIsOpened = false;
			if(mThread != null && mThread.isAlive()){
				mThread.interrupt();
				try {
					mThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mThread = null;
			}
			mAudioEncoder.close();
		}
	}
	
	/**
	 * 得到音量大小(原始pcm音频数据)
	 */
	private int getVolume(byte[] data, int length) {
		short buf;
		float v = 0;

		if (data != null && length > 0) {
			// 16-bit little-endian samples: the mean of their magnitudes
			for (int i = 0; i + 1 < length; i += 2) {
				// The low byte is masked to 0..255 and the high byte is sign-extended by the
				// shift, so bytes 0xF0,0xFF give -16, which is counted as 16.
				buf = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
				v += Math.abs(buf);
			}
			// Divides by the sample count: bytes 0x10,0x00,0xF0,0xFF give (16+16)/2 = 16, which is
			// above MIN_VOLUME.
			v = v / (length / 2);
			return (int) v;
		} else {
			return (int) v;
		}
	}
	
	private class RecordRunnable implements Runnable{
		@Override
		public void run() {
			byte[] samples = new byte[mAudioBufferSize];
			byte[] encodeData = new byte[mAudioBufferSize];
			int readLen = 0;
			int encodeLen = 0;
			RtpPacket pkt;
			
			log.d(TAG, "RecordThread begin...");
			mAudioRecord.startRecording();
			while(mIsOpened){
				// The stamp is taken before the blocking read, in ms relative to mTimestampBase,
				// and cut to int.
				mTimestamp = (int) (System.nanoTime()/1000000 - mTimestampBase);
				readLen = mAudioRecord.read(samples, 0, mFrameSize);
				log.v(TAG, "AudioRecord read len: "+readLen);
			
				if(readLen > 0){
					// Quiet frames leave encodeLen at 0, so they produce no packet at all.
					if(getVolume(samples, readLen) > MIN_VOLUME){
						encodeLen = mAudioEncoder.encode(samples, 0, readLen, encodeData, 0, encodeData.length);
					}else{
						encodeLen = 0;
					}
					
					if(encodeLen > 0){
						log.v(TAG, "Audio encode len: "+encodeLen);
						// The sequence number passed here is 0; the timestamp is the one taken
						// before the read.
						pkt = RtpPacket.createCopy(mRtpIdent, (short)0, mTimestamp, encodeData, 0, encodeLen);
						mChannel.send(pkt);
					}
				}
				
			}
			// The recorder is stopped and released on this thread after the loop ends, not by
			// close().
			mAudioRecord.stop();
			mAudioRecord.release();
			log.d(TAG, "RecordThread end");
		}
		
	}
	
}
