/*
 * Declares JNI entry points into the native ffmpeg library for four codec kinds: video encoder,
 * video decoder, audio encoder and audio decoder. Each group has the same four calls: a create
 * call that returns an int, and open, close and encode or decode calls that take an int pCodec.
 * Encode and decode each take an input and an output byte array, each with its own offset and
 * size.
 */
package com.obvilix.robot.video.codec.ffmpeg;

public class FfmpegCodec {

	static {
		// Runs once when the class is initialized. If the library cannot be loaded, the first use
		// of any method here fails with an UnsatisfiedLinkError.
		System.loadLibrary("ffmpeg");
	}

	public static native int createVideoEncoder();
	public static native boolean openVideoEncoder(int pCodec);
	public static native void closeVideoEncoder(int pCodec);
	public static native int videoEncode(int pCodec, byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize);

	public static native int createVideoDecoder();
	public static native boolean openVideoDecoder(int pCodec);
	public static native void closeVideoDecoder(int pCodec);
	public static native int videoDecode(int pCodec, byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize);

	public static native int createAudioEncoder();
	public static native boolean openAudioEncoder(int pCodec);
	public static native void closeAudioEncoder(int pCodec);
	public static native int audioEncode(int pCodec, byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize);

	public static native int createAudioDecoder();
	public static native boolean openAudioDecoder(int pCodec);
	public static native void closeAudioDecoder(int pCodec);
	public static native int audioDecode(int pCodec, byte[] inBuff, int inOffset, int inBuffSize, byte[] outBuff, int outOffset, int outBuffSize);
}
