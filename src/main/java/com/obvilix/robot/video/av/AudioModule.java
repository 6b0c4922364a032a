/*
 * Pairs an AudioInput and an AudioOutput on one Channel with one encoder type, opening each only
 * when sending or receiving is enabled. Each open creates the objects fresh, and close releases
 * and nulls them, so close() may be called repeatedly.
 */
package com.obvilix.robot.video.av;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.net.Channel;

public class AudioModule {

	private static final String TAG = "AudioModule";
	
	private Channel mChannel;
	private int mEncoderType;
	private AudioInput mAudioInput;
	private AudioOutput mAudioOutput;
	private boolean mEnableSend = true;
	private boolean mEnableRecv = true;
	
	public AudioModule(Channel chn, int encoderType, boolean send, boolean recv){
		mChannel = chn;
		mEncoderType = encoderType;
		mEnableSend = send;
		mEnableRecv = recv;
	}
	
	public void setChannel(Channel channel){
		mChannel = channel;
	}
	
	public void setEncoderType(int encoderType){
		mEncoderType = encoderType;
	}
	
	public void enableSend(boolean enable){
		mEnableSend = enable;
	}
	
	public void enableRecv(boolean enable){
		mEnableRecv = enable;
	}
	
	public boolean open(){
		log.d(TAG, "open()");
		// A disabled direction counts as opened. With send off, a failing output gives false and
		// an output that opens gives true.
		boolean inputOpened = true, outputOpened = true;
		
		if(mEnableSend)
			inputOpened = openAudioInput();
		
		if(mEnableRecv)
			outputOpened = openAudioOutput();
		
		if(inputOpened && outputOpened)
			return true;
		else
			return false;
	}
	
	public boolean openAudioInput(){
		log.d(TAG, "openAudioInput()");
		mAudioInput = new AudioInput(mChannel, mEncoderType);
		// The input's RTP timestamps become milliseconds since this moment.
		mAudioInput.setTimestampBase(System.nanoTime() / 1000000);
		return mAudioInput.open();
	}
	
	public boolean openAudioOutput(){
		log.d(TAG, "openAudioOutput()");
		mAudioOutput = new AudioOutput(mChannel, mEncoderType);
		return mAudioOutput.open();
	}
	
	/**
	 * The input is closed before the output, and each step is skipped when that side was never
	 * opened.
	 */
	public void close(){
		log.d(TAG, "close()");
		closeAudioInput();
		closeAudioOutput();
	}

	public void closeAudioInput(){
		log.d(TAG, "closeAudioInput()");
		if(mAudioInput != null){
			mAudioInput.close();
			mAudioInput = null;
		}
	}
	
	public void closeAudioOutput(){
		log.d(TAG, "closeAudioOutput()");
		if(mAudioOutput != null){
			mAudioOutput.close();
			mAudioOutput = null;
		}
	}
	
}
