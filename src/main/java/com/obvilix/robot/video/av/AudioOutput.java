/*
 * Receives AAC audio for one RtpIdent from a Channel, decodes it and plays the PCM through
 * AudioPlayer. open() creates the decoder, player and queue, then registers mRecvCallBacker for
 * mRtpIdent; on an RtpOverUdpChannel it also registers the decoder as unpacker. With mSmoothPlay
 * set, the callback only queues packets, and PlayRunnable decodes them at the measured arrival
 * pace. Otherwise the callback decodes and plays on the receiving thread. Both paths give the
 * decoder a two-byte config head before the first frame, using mTotalPlayCount == 0 as the marker.
 */
package com.obvilix.robot.video.av;

import com.obvilix.robot.video.codec.AudioDecoder;
import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.HtoN;
import com.obvilix.robot.video.net.RecvCallBacker;
import com.obvilix.robot.video.net.RtpIdent;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.rtp.PayloadType;
import com.obvilix.robot.video.rtp.RtpPacket;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class AudioOutput {
	
	private static final String TAG = "AudioOutput";

	/**
	 * This is the size of mDecodeBuffer, and decoded output longer than it is not played.
	 */
	private static final int MAX_BUFFER_SIZE = 1024*8; //8k
	private int mEncoderType = EncoderType.HARD_ENCODER;
	private Channel mChannel;
	private boolean mIsOpened = false;
	private AudioDecoder mAudioDecoder;
	private AudioPlayer mAudioPlayer;
	private byte[] mDecodeBuffer;
	private ByteBuffer mDecodeByteBuffer;
	private boolean mIsMute = false;
	private RtpIdent mRtpIdent;
	private boolean mSmoothPlay = true;
	private Thread mThread;
	private Queue<RtpPacket> mPlayQueue;
	
	private long mTotalRecvCount = 0;
	private long mTotalPlayCount = 0;
	private long mBeginTime = 0;
	/**
	 * Average gap in ms between received packets; it stays at 20 until the second packet arrives.
	 */
	private int mPlayInterval = 20;
	
	private byte mAacObjectType = 2; //AAC LC
	/**
	 * A 4-bit sample-rate index packed into the config head, not a rate in Hz.
	 */
	private byte mSampleRate = 4; //44100 sample rate
	private byte mNumChannels = 1; //Mono Channel
	
	public AudioOutput(Channel channel, int encoderType){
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
	
	public void setRtpIdent(String role, long id, int ssrc){
		mRtpIdent.Role = role;
		mRtpIdent.Id = id;
		mRtpIdent.SSRC = ssrc;
	}
	
	public boolean isOpened(){
		return mIsOpened;
	}
	
	public boolean open(){
		log.d(TAG, "open()");
		if(!mIsOpened){
			// Reset so that a reopened output sends the config head to its new decoder before the
			// first frame.
			mTotalPlayCount = 0;
			mDecodeBuffer = new byte[MAX_BUFFER_SIZE];
			mAudioDecoder = CodecFactory.createAudioDecoder(mEncoderType);
			mAudioDecoder.open();
			mAudioPlayer = new AudioPlayer();
			mAudioPlayer.open();
			mPlayQueue = new LinkedList<RtpPacket>();
			// The callback is registered before mIsOpened is set, and the queue it fills in smooth
			// mode already exists at this point.
			mChannel.registRtpCallBacker(mRtpIdent, mRecvCallBacker);
			if(mChannel instanceof RtpOverUdpChannel){
				RtpOverUdpChannel ch = (RtpOverUdpChannel)mChannel;
				ch.addUnpacker(mRtpIdent, mAudioDecoder);
			}
			mIsOpened = true;
			
			if(mSmoothPlay){
				mThread = new Thread(new PlayRunnable());
				mThread.start();
			}
		}
		return mIsOpened;
	}
	
	public void close(){
		log.d(TAG, "close()");
		if(mIsOpened){
			mIsOpened = false;
			mChannel.unRegistRtpCallBacker(mRtpIdent);
			if(mThread != null){
				// The interrupt makes the play thread leave its wait or sleep through the catch
				// and end its loop.
				mThread.interrupt();
				mThread = null;
			}
			if(mAudioPlayer != null){
				mAudioPlayer.close();
				mAudioPlayer = null;
			}
			if(mAudioDecoder != null){
				mAudioDecoder.close();
				mAudioDecoder = null;
			}
		}
	}
	
	public byte[] getLATMHead(byte aacObjectType, byte sampleRate, byte numChannels){
		// Packs 5 bits of object type, 4 bits of rate index, 4 bits of channels and 3 zero bits.
		// The defaults 2, 4, 1 give 4096+512+8 = 4616 (0x1208).
		short v = (short) (((aacObjectType&0x1F) << 11) + ((sampleRate&0x0F) << 7) + ((numChannels&0x0F) << 3));
		return HtoN.getBytes(v);
	}
	
	private RecvCallBacker mRecvCallBacker = new RecvCallBacker(){
		@Override
		public void onCallBack(IData data) {
			log.v(TAG, "onCallBack()");
			if(mIsMute)
				return;
			
			if(mSmoothPlay){
				synchronized(mPlayQueue){
					mPlayQueue.add((RtpPacket)data);
					if(++mTotalRecvCount == 1){
						mBeginTime = System.nanoTime() / 1000000;
					}else{
						// This is the mean gap since the first packet: the 51st packet arriving
						// 1000 ms after the first sets 1000/51 = 19 ms.
						mPlayInterval = ((int)((System.nanoTime() / 1000000 - mBeginTime)/mTotalRecvCount));
					}
					// Wakes PlayRunnable if it is waiting on the empty queue.
					mPlayQueue.notify();
				}
			}else{
				
				if(mAudioDecoder != null){

					if(mTotalPlayCount == 0){
						byte[] latmHead = getLATMHead(mAacObjectType, mSampleRate, mNumChannels);
						log.d(TAG, "LATM head: "+Utils.getHexString(latmHead));
						// The decode result for the head is discarded.
						mAudioDecoder.decode(latmHead, 0, latmHead.length, mDecodeBuffer, 0, mDecodeBuffer.length);
					}

					mTotalPlayCount++;
					log.v(TAG, "Audio decode before len: "+data.getLength());
					int decodeLen = mAudioDecoder.decode(data.getData(), data.getOffset(), data.getLength(), mDecodeBuffer, 0, mDecodeBuffer.length);
					
					log.v(TAG, "Audio decode len: "+decodeLen);
					// Only results of 1 to 8192 decoded bytes are played, and zero or negative
					// results are dropped.
					if(decodeLen >0 && decodeLen <= mDecodeBuffer.length){
						mDecodeByteBuffer = ByteBuffer.wrap(mDecodeBuffer, 0, decodeLen);
						mAudioPlayer.play(mDecodeByteBuffer, decodeLen);
					}
				}
			}
		}
	};
	
	/**
	 * Writes a 7-byte ADTS header into packet[0..6] for AAC LC, 44.1 kHz mono, so packet needs at
	 * least 7 bytes. packetLen goes into 13 bits spread over bytes 3 to 5. For example, packetLen
	 * 300 gives bytes FF F9 50 40 25 9F FC.
	 */
	public void addADTS(byte[] packet,int packetLen) {
		int profile = 2; //AAC LC
		int freqIdx = 4; //44.1KHz  
		int chanCfg = 1; //Mono
		//fill in ADTS data  
		packet[0] = (byte) 0xFF;     
		packet[1] = (byte) 0xF9;     
		packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));     
		packet[3] = (byte) (((chanCfg&3)<<6) + (packetLen>>11));     
		packet[4] = (byte) ((packetLen&0x7FF) >> 3);     
		packet[5] = (byte) (((packetLen&7)<<5) + 0x1F);     
		packet[6] = (byte) 0xFC;     
	}     
	

	public boolean isMute(){
		return mIsMute;
	}
	
	public void setMute(boolean mute){
		mIsMute = mute;
	}
	
	private class PlayRunnable implements Runnable{

		@Override
		public void run() {
			RtpPacket rtpPacket = null;
			long lastTime = System.nanoTime() / 1000000;
			long nowTime = 0;
			
			log.d(TAG, "PlayThread begin...");
			while(mIsOpened){
				if(mPlayQueue.isEmpty()){
					try {
						synchronized (mPlayQueue) {
							if (mPlayQueue.isEmpty()) mPlayQueue.wait(); // checked again under the lock, or an add just before would be missed
						}
					} catch (InterruptedException e) {
						break;
					}
				}
				
				synchronized (mPlayQueue) {
					// This can still return null if the wait ended without a packet, for example
					// on a spurious wakeup, and that case is only logged.
					rtpPacket = mPlayQueue.poll();
				}
				
				if(rtpPacket != null){
					nowTime = System.nanoTime() / 1000000;
					int delay = (int) (nowTime - lastTime);
					// Sleeps for the rest of the interval, cut by 1 ms for each packet still
					// queued so that a backlog drains faster. With interval 20, 5 ms since the
					// last play and 3 packets left, it sleeps 20-5-2 = 13 ms.
					int sleep = mPlayInterval - delay - (mPlayQueue.size()-1);
					if(sleep > 0){
						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {
							break;
						}
					}
					
					
					log.v(TAG, "Audio data len: "+rtpPacket.getLength());
					// lastTime marks when playback of this packet starts, after any sleep, and is
					// the reference for the next delay.
					lastTime = System.nanoTime() / 1000000;
					
					if(mAudioDecoder != null){
						
						if(mTotalPlayCount == 0){
							byte[] latmHead = getLATMHead(mAacObjectType, mSampleRate, mNumChannels);
							log.d(TAG, "LATM head: "+Utils.getHexString(latmHead));
							mAudioDecoder.decode(latmHead, 0, latmHead.length, mDecodeBuffer, 0, mDecodeBuffer.length);
						}

						mTotalPlayCount++;
						log.v(TAG, "Audio decode before len: "+rtpPacket.getLength());
						int decodeLen = mAudioDecoder.decode(rtpPacket.getData(), rtpPacket.getOffset(), rtpPacket.getLength(), mDecodeBuffer, 0, mDecodeBuffer.length);
						
						log.v(TAG, "Audio decode len: "+decodeLen);
						if(decodeLen >0 && decodeLen <= mDecodeBuffer.length){
							mDecodeByteBuffer = ByteBuffer.wrap(mDecodeBuffer, 0, decodeLen);
							mAudioPlayer.play(mDecodeByteBuffer, decodeLen);
						}
					}
				}else{
					log.e(TAG, "RtpPacket null");
				}
			}
			log.d(TAG, "PlayThread end.");
		}
	}


}
