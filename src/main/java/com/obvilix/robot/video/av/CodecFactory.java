/*
 * Picks codec implementations from an encoder-type code. HARD_ENCODER selects the Hard classes,
 * and any other value, including SOFT_ENCODER or an unknown code, falls back to the Ffmpeg
 * classes. Each call returns a new instance.
 */
package com.obvilix.robot.video.av;

import com.obvilix.robot.video.codec.AudioDecoder;
import com.obvilix.robot.video.codec.AudioEncoder;
import com.obvilix.robot.video.codec.VideoDecoder;
import com.obvilix.robot.video.codec.VideoEncoder;
import com.obvilix.robot.video.codec.avc.AudioHardDecoder;
import com.obvilix.robot.video.codec.avc.AudioHardEncoder;
import com.obvilix.robot.video.codec.avc.VideoHardDecoder;
import com.obvilix.robot.video.codec.avc.VideoHardEncoder;
import com.obvilix.robot.video.codec.ffmpeg.FfmpegAudioDecoder;
import com.obvilix.robot.video.codec.ffmpeg.FfmpegAudioEncoder;
import com.obvilix.robot.video.codec.ffmpeg.FfmpegVideoDecoder;
import com.obvilix.robot.video.codec.ffmpeg.FfmpegVideoEncoder;

public class CodecFactory {
    public static AudioEncoder createAudioEncoder(int encoderType) {
        return encoderType == EncoderType.HARD_ENCODER ? new AudioHardEncoder() : new FfmpegAudioEncoder();
    }

    public static AudioDecoder createAudioDecoder(int encoderType) {
        return encoderType == EncoderType.HARD_ENCODER ? new AudioHardDecoder() : new FfmpegAudioDecoder();
    }

    /**
     * VideoInput calls this on every open(), so each open gets a fresh encoder.
     */
    public static VideoEncoder createVideoEncoder(int encoderType) {
        return encoderType == EncoderType.HARD_ENCODER ? new VideoHardEncoder() : new FfmpegVideoEncoder();
    }

    public static VideoDecoder createVideoDecoder(int encoderType) {
        return encoderType == EncoderType.HARD_ENCODER ? new VideoHardDecoder() : new FfmpegVideoDecoder();
    }
}
