/*
 * Wraps an Android MediaCodec AAC decoder behind the AudioDecoder contract. Channel count, sample
 * rate and bit rate are plain fields that only open() reads, so setter changes apply on the next
 * open. decode() pushes one compressed chunk into the codec, waiting as long as needed for a free
 * input buffer. It then drains whatever decoded PCM is already ready, without waiting, into the
 * caller's array. mIsOpened gates decode and close, and reset flushes the codec's pending buffers.
 */
package com.obvilix.robot.video.codec.avc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.obvilix.robot.video.codec.AudioDecoder;
import com.obvilix.robot.video.comm.log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioHardDecoder implements AudioDecoder {
    private static final String TAG = "AudioHardDecoder";
    private int mChannelCount = 1;
    private int mSampleRate = 44100;
    private int mBitrate = 64000;
    private MediaCodec mMediaCodec = null;
    private boolean mIsOpened = false;
    /**
     * Output dequeue timeout in microseconds; nothing in this class changes it, so draining polls
     * without waiting.
     */
    private int mTimeoutUS = 0;

    @Override
    public boolean open() {
        // A repeat call on an opened decoder returns true without rebuilding or reconfiguring the
        // codec.
        if(!mIsOpened) {
            try {
                mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            } catch(IOException e) {
                log.e(TAG, "MediaCodec.createDecoderByType(\"" + MediaFormat.MIMETYPE_AUDIO_AAC + "\") error: " + e.getMessage());
                return false;
            }
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannelCount);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // No surface, no crypto and flags 0 configure the codec as a decoder into byte
            // buffers; start() must follow before any buffer is dequeued.
            mMediaCodec.configure(mediaFormat, null, null, 0);
            mMediaCodec.start();
            mIsOpened = true;
            log.d(TAG, "AudioHardDecoder, ChannelCount: " + mChannelCount + ", SampleRate: " + mSampleRate + ", Bitrate: " + mBitrate);
        }
        return mIsOpened;
    }

    @Override
    public void close() {
        log.d(TAG, "close");
        if (mIsOpened) {
            // The flag is cleared before teardown, so a failure below still leaves the object
            // closed.
            mIsOpened = false;
            if(mMediaCodec != null) {
                try {
                    mMediaCodec.stop();
                    mMediaCodec.release();
                    mMediaCodec = null;
                } catch (Exception e) {
                    // stop() can throw in some codec states; release() still runs so the codec is
                    // freed either way.
                    log.e(TAG, "MediaCodec stop exception in the Uninitialized state!");
                    mMediaCodec.release();
                    mMediaCodec = null;
                }
            }
        }
    }

    @Override
    public void reset() {
        if (mMediaCodec != null) {
            // Only null is checked, not mIsOpened; flush discards queued input and unread output
            // but keeps the configuration.
            mMediaCodec.flush();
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
     * Returns the bytes of decoded output produced by this call, 0 when none is ready yet, or -1
     * when closed or when the codec's buffer arrays can't be fetched.
     */
    @Override
    public int decode(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset, int dstBuffSize) {
        if(!mIsOpened)
        {
            log.e(TAG, "decode not open");
            return -1;
        }
        ByteBuffer[] inputBuffers = null;
        try {
            inputBuffers = mMediaCodec.getInputBuffers();
        } catch (Exception e) {
            log.e(TAG, "MediaCodec getInputBuffers exception: " + e);
            return -1;
        }
        ByteBuffer[] outputBuffers = null;
        try {
            outputBuffers = mMediaCodec.getOutputBuffers();
        } catch (Exception e) {
            log.e(TAG, "MediaCodec getOutputBuffers exception: " + e);
            return -1;
        }
        int inputBufferIndex = -1;
        try {
            // A timeout of -1 blocks until an input buffer frees up; if the call throws, the index
            // stays -1, the input is dropped and output is still drained.
            inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
        } catch (Exception e) {
            log.e(TAG, "MediaCodec dequeueInputBuffer exception: " + e);
        }
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(src, srcOffset, srcLength);
            try {
                // The presentation time is the monotonic clock in microseconds at queue time, not
                // a position derived from the stream.
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, srcLength, System.nanoTime() / 1000, 0);
            } catch (Exception e) {
                log.e(TAG, "MediaCodec queueInputBuffer exception: " + e);
            }
        } else {
            log.e(TAG, "MediaCodec.dequeueInputBuffer error, inputBufferIndex: " + inputBufferIndex);
        }

        int outputBufferIndex = -1;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            // With a zero timeout this returns at once with a status code when nothing is decoded
            // yet, so output for this chunk may only appear on a later call.
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS > 0 ? mTimeoutUS : 0);
        } catch (Exception e) {
            log.e(TAG, "MediaCodec dequeueOutputBuffer exception:" + e);
        }
        int result = 0;
        int dstPos = dstOffset;
        if (outputBufferIndex >= 0) {
            do {
                // With a null dst the loop only totals output sizes and copies nothing.
                if(dst != null) {
                    // dstBuffSize is compared with the absolute position dstPos, so it acts as an
                    // end index in dst, not a length counted from dstOffset. With dstOffset 100,
                    // dstBuffSize 4096 and 2048 bytes already copied, the room left is 1948. A
                    // 2048-byte buffer is then released unread and the call returns 2048.
                    if(dstBuffSize - dstPos < bufferInfo.size) {
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                        return result;
                    }
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    outputBuffer.get(dst, dstPos, bufferInfo.size);
                    dstPos += bufferInfo.size;
                }
                result += bufferInfo.size;
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                // Draining continues until the codec answers with a status code; a status returned
                // here ends the loop without being handled.
                try {
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUS > 0 ? mTimeoutUS : 0);
                } catch (Exception e) {
                    log.e(TAG, "MediaCodec dequeueOutputBuffer exception: " + e);
                    outputBufferIndex = -1;
                }
            } while (outputBufferIndex >= 0);
        } else {
            // Only status codes from the first dequeue are logged here; the refreshed array stays
            // local, and every call fetches the arrays afresh at its start.
            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    outputBuffers = mMediaCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    log.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                    MediaFormat mediaFormat = mMediaCodec.getOutputFormat();
                    log.d(TAG, "MediaFormat: " + mediaFormat.toString());
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                default:
                    break;
            }
        }
        return result;
    }

}
