package com.obvilix.robot.video.av;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * Audio配置
 */
public class AudioConfig {
	//Audio参数设置，用于编解码参数配置...
	//(RecorderThread,PlayerThread,AudioEncoder,AudioDecoder)

	//音频采样率参数
	public static final int SAMPLERATE = 44100; //AAC: 44100

	//关于通道配置，可以用CHANNEL_IN_MONO和CHANNEL_IN_STEREO。
	// 其中CHANNEL_IN_MONO是可以保证在所有设备上使用的。
	//采集通道，单声道
	public static final int RECORDER_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	//播放通道
	public static final int PLAYER_CHANNEL_CONFIG = 2;

	//关于采样位数，可以使用的采样位数包括ENCODING_PCM_8BIT和ENCODING_PCM_16BIT，
	// 但ENCODING_PCM_8BIT并不保证在所有设备上受支持。
	public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	//设置音频源
	public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC; //1
}
