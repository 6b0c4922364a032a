package com.obvilix.robot.stubs;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.obvilix.robot.video.codec.ffmpeg.FfmpegCodec;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for what the robot's hardware supplies, set up through Robolectric's own API as the
 * device would: H.264 and AAC codecs in the codec list (doing the plain work of the codec
 * stand-in in stubs/native/ffmpeg.c), a microphone that hears a tone or silence, and a speaker
 * that counts what it plays. The H.264 decoder counts the frames it renders to its surface.
 */
public class DeviceStandIn {
    public static final AtomicInteger framesRendered = new AtomicInteger();
    public static final AtomicInteger bytesPlayed = new AtomicInteger();
    /** The surface the H.264 decoder was last configured to render to. */
    public static volatile Surface renderSurface;

    private static final int FRAME_BYTES = 2 * 1024 * 1024;
    private static final ShadowAudioTrack.OnAudioDataWrittenListener SPEAKER =
            (track, audio, format) -> bytesPlayed.addAndGet(audio.length);

    public static void install() {
        framesRendered.set(0);
        bytesPlayed.set(0);
        ShadowDeviceCamera.install();
        addCodec("stand-in.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, true,
                (in, out) -> process(in, out, FfmpegCodec::videoEncode, FfmpegCodec.createVideoEncoder()));
        addCodec("stand-in.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, false, new ShadowMediaCodec.CodecConfig.Codec() {
            private final int mCodec = FfmpegCodec.createVideoDecoder();

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (DeviceStandIn.process(in, out, FfmpegCodec::videoDecode, mCodec) > 0) {
                    framesRendered.incrementAndGet();
                }
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                renderSurface = surface;
            }
        });
        addCodec("stand-in.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, true,
                (in, out) -> process(in, out, FfmpegCodec::audioEncode, FfmpegCodec.createAudioEncoder()));
        addCodec("stand-in.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC, false,
                (in, out) -> process(in, out, FfmpegCodec::audioDecode, FfmpegCodec.createAudioDecoder()));
        // one speaker, however often the device is set up
        ShadowAudioTrack.removeAudioDataListener(SPEAKER);
        ShadowAudioTrack.addAudioDataListener(SPEAKER);
    }

    interface NativeCodec {
        int run(int codec, byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength);
    }

    private static int process(ByteBuffer in, ByteBuffer out, NativeCodec codec, int handle) {
        byte[] input = new byte[in.remaining()];
        in.get(input);
        byte[] output = new byte[out.remaining()];
        int length = codec.run(handle, input, 0, input.length, output, 0, output.length);
        if (length > 0) {
            out.put(output, 0, length);
        }
        return length;
    }

    private static void addCodec(String name, String mime, boolean encoder, ShadowMediaCodec.CodecConfig.Codec codec) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setIsEncoder(encoder);
        if (mime.startsWith("video/")) {
            capabilities.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(capabilities.build()).build());
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, codec);
        if (encoder) {
            ShadowMediaCodec.addEncoder(mime, config);
        } else {
            ShadowMediaCodec.addDecoder(mime, config);
        }
    }

    /** The microphone hears a 441 Hz tone of this amplitude (0: silence), 16-bit mono. */
    public static void speak(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long mSample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i + 1 < sizeInBytes; i += 2, mSample++) {
                    short value = (short) (amplitude * Math.sin(2 * Math.PI * mSample / 100));
                    audioData[offsetInBytes + i] = (byte) value;
                    audioData[offsetInBytes + i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(sizeInBytes / 88); // as long as that much sound lasts at 44.1 kHz
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }
}
