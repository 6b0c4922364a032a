/*
 * Wraps an Android MediaCodec AAC encoder behind the AudioEncoder contract. open() builds the
 * codec from the channel count, sample rate and bit rate fields, so setter changes apply only on
 * the next open. encode() queues one PCM chunk, blocking until an input buffer is free. It then
 * copies every encoded buffer already available into dst without waiting and returns the byte
 * total. No ADTS or other header is added to the output.
 */
package com.obvilix.robot.video.codec.avc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.obvilix.robot.video.codec.AudioEncoder;
import com.obvilix.robot.video.comm.log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioHardEncoder implements AudioEncoder {
    private static final String TAG = "AudioHardEncoder";
    private int mChannelCount = 1;
    private int mSampleRate = 44100;
    private int mBitrate = 64000;
    private MediaCodec mMediaCodec = null;
    private boolean mIsOpened = false;
    /**
     * Output dequeue timeout in microseconds; it stays 0 in this class, so draining never waits.
     */
    private int mTimeoutUS = 0;

    @Override
    public boolean open() {
        if(!mIsOpened) {
            try {
                mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch(IOException e) {
                log.e(TAG, "MediaCodec.createEncoderByType(\"" + MediaFormat.MIMETYPE_AUDIO_AAC + "\") error: " + e.getMessage());
                return false;
            }
            // The max input size is the platform's minimum recording buffer for mono 16-bit PCM at
            // mSampleRate, whatever mChannelCount holds.
            int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannelCount);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            // CONFIGURE_FLAG_ENCODE selects encoder mode; start() must run before any buffer is
            // dequeued.
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            mIsOpened = true;
            log.d(TAG, "AudioHardEncoder, ChannelCount: " + mChannelCount + ", SampleRate: " + mSampleRate + ", Bitrate: " + mBitrate);
        }
        return mIsOpened;
    }

    @Override
    public void close() {
        log.d(TAG, "close");
        if (mIsOpened) {
            // The flag is cleared first, so the object counts as closed even if teardown fails.
            mIsOpened = false;
            if(mMediaCodec != null) {
                try {
                    mMediaCodec.stop();
                    mMediaCodec.release();
                    mMediaCodec = null;
                } catch (Exception e) {
                    // Even when stop() throws, release() still frees the codec.
                    log.e(TAG, e.getMessage());
                    mMediaCodec.release();
                    mMediaCodec = null;
                }
            }
        }
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public void setChannelCount(int channelCount) {
        this.mChannelCount = channelCount;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    /**
     * Returns the encoded bytes written, 0 when closed or when nothing is ready yet, or -1 when
     * any codec call before the drain fails.
     */
    @Override
    public int encode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstBuffSize) {
        if(!mIsOpened)
        {
            return 0;
        }
        ByteBuffer[] inputBuffers = null;
        try {
            inputBuffers = mMediaCodec.getInputBuffers();
            if(inputBuffers == null) {
                log.e(TAG, "MediaCodec getInputBuffers error, inputBuffers null");
                return -1;
            }
        } catch (Exception e) {
            log.e(TAG, "MediaCodec getInputBuffers exception: " + e);
            return -1;
        }
        ByteBuffer[] outputBuffers = null;
        try {
            outputBuffers = mMediaCodec.getOutputBuffers();
            if(outputBuffers == null) {
                log.e(TAG, "MediaCodec getOutputBuffers error, outputBuffers null");
                return -1;
            }
        } catch (Exception e) {
            log.e(TAG, "MediaCodec getOutputBuffers exception: " + e);
            return -1;
        }
        int inputBufferIndex = -1;
        try {
            // Blocks with no time limit until the codec frees an input buffer.
            inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
        } catch (Exception e) {
            log.e(TAG, "MediaCodec dequeueInputBuffer exception: " + e);
            return -1;
        }
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(src, srcOffset, srcLength);
            try {
                // The timestamp is the monotonic clock in microseconds at queue time.
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, srcLength, System.nanoTime() / 1000, 0);
            } catch (Exception e) {
                log.e(TAG, "MediaCodec queueInputBuffer exception: " + e);
                return -1;
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = 0;
            try {
                // Polls once for output; with mTimeoutUS at 0, encoded data for this chunk may
                // only appear on a later call.
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS);
            } catch (Exception e) {
                log.e(TAG, "MediaCodec dequeueOutputBuffer exception: " + e);
                return -1;
            }
            int result = 0;
            int dstPos = dstOffset;
            // dstBuffSize is never consulted, and dst must be non-null whenever output is ready,
            // so the caller must size dst for everything drained. Two ready buffers of 371 and 365
            // bytes, starting at dstOffset 0, fill dst[0..735] and return 736. Buffer flags are
            // not read, so a codec-config buffer is copied like audio.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                outputBuffer.get(dst, dstPos, bufferInfo.size);
                dstPos += bufferInfo.size;
                result += bufferInfo.size;
                try {
                    // With false the buffer is handed back without rendering; a failure here is
                    // only logged and draining continues.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                } catch (Exception e) {
                    log.e(TAG, "MediaCodec releaseOutputBuffer exception: " + e);
                }
                try {
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS > 0 ? mTimeoutUS : 0);
                } catch (Exception e) {
                    log.e(TAG, "MediaCodec dequeueOutputBuffer exception: " + e);
                    // A dequeue failure ends the drain, but the bytes already copied are still
                    // returned.
                    outputBufferIndex = -1;
                }
            }
            return result;
        } else {
            log.e(TAG, "MediaCodec dequeueInputBuffer error, inputBufferIndex: " + inputBufferIndex);
            return -1;
        }
    }
}
