package com.obvilix.robot.video.codec.ilbc;

public class AudioCodec {
	/**
	 * At 8000 Hz, a 30 ms frame holds 240 samples.
	 */
	public static final int AUDIO_SAMPLING_FREQUENCY = 8000;  //音频采集频率
    public static final int AUDIO_RECORD_15MS = 15;           //15ms
    public static final int AUDIO_RECORD_20MS = 20;           //20ms
    public static final int AUDIO_RECORD_30MS = 30;           //30ms
    /**
     * Frame length passed to audioCodecInit. Per that method's doc, it must be 15, 20 or 30.
     */
    public static final int AUDIO_RECORD_TIME = AUDIO_RECORD_30MS;
	/**
	 * Shared by IlbcEncoder and IlbcDecoder, so the native codec is initialized once per process.
	 */
	public static boolean isCodecInited = false;

	static {
		System.loadLibrary("ilbc");
	}
	/**
	 * Audio Codec初始化
	 * @param u32AudioFrameLen，音频每帧长度，15、20或30
	 * @return 0成功，-1失败
	 */
	public static native int audioCodecInit(int u32AudioFrameLen);
	/**
	 * 音频编码
     * @param inBuff 输入缓冲区
     * @param inOffset 输入缓冲区offset, 在C中需要加上offset的值
     * @param inTotalLen 输入数据总长度
     * @param outBuff 输出缓冲区
     * @param outOffset 输出缓冲区offset, 在C中需要加上offset的值
     * @param outBufLen 输出数据总长度
     * @return 实际编码长度
	 */
	public static native int audioEncode(byte[] inBuff, int inOffset, int inTotalLen, byte[] outBuff, int outOffset, int outBufLen);
	/**
	 * 音频解码
     * @param inBuff 输入缓冲区
     * @param inOffset 输入缓冲区offset, 在C中需要加上offset的值
     * @param inTotalLen 输入数据总长度
     * @param outBuff 输出缓冲区
     * @param outOffset 输出缓冲区offset, 在C中需要加上offset的值
     * @param outBufLen 输出数据总长度
     * @return 实际解码长度, 0，解码失败但没有出错，负数：出错
	 */
	public static native int audioDecode(byte[] inBuff, int inOffset, int inTotalLen, byte[] outBuff, int outOffset, int outBufLen);
}
