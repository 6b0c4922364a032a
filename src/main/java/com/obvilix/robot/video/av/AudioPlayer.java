package com.obvilix.robot.video.av;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.obvilix.robot.video.comm.log;

import java.nio.ByteBuffer;

/**
 * @brief 音频播放
 */

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private AudioTrack mAudioTrack;
    private boolean mIsOpened = false;

    /**
     * 打开音频播放
     *
     * @return 返回 true 表示成功; 否则失败.
     */
    public boolean open() {
        // Repeated calls reuse the open track and return true.
        if (!mIsOpened) {
            int minBufSize = AudioTrack.getMinBufferSize(AudioConfig.SAMPLERATE, AudioConfig.PLAYER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT);
            log.d(TAG, "Audio player buffersize: " + minBufSize);
            // A negative result is an error code for unsupported parameters. No track is created
            // and mIsOpened stays false.
            if (minBufSize < 0) {
                log.e(TAG, "initialize error!");
                return false;
            }
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                AudioConfig.SAMPLERATE,
                AudioConfig.PLAYER_CHANNEL_CONFIG,
                AudioConfig.AUDIO_FORMAT,
                minBufSize,
                AudioTrack.MODE_STREAM
            );
            
            // 設立聲道音量   
            mAudioTrack.setStereoVolume(1f, 1f);  
            
            // 開始播放   
            mAudioTrack.play();

            mIsOpened = true;
        }

        return mIsOpened;
    }

    /**
     * 关闭音频播放
     */
    public void close() {
        if (mIsOpened) {
            mIsOpened = false;
            if (mAudioTrack != null) {
                // Only a track in the playing state is stopped; it is released in any state.
                // mIsOpened is cleared first, so play() stops writing.
                if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mAudioTrack.stop();
                }
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

	/**
	 * 播放音频数据
	 *
	 * @param data 音频数据
	 * @param offset 数据起始偏移
	 * @param size 音频数据长度
	 */
    public void play(byte[] data, int offset, int size) {
        if (mIsOpened && mAudioTrack != null) {
            // In stream mode this write blocks until all size bytes are queued.
            mAudioTrack.write(data, offset, size);
        }
    }

    /**
     * 以非阻塞方式播放音频数据
     *
     * @param data 音频数据
     * @param size 音频数据长度
     */
    public void play(ByteBuffer data, int size) {
        if (mIsOpened && mAudioTrack != null) {
            // Non-blocking: when the track buffer is full, fewer than size bytes may be queued.
            // The returned count is not used, so the rest is not retried.
            mAudioTrack.write(data, size, AudioTrack.WRITE_NON_BLOCKING);
        }
    }
}
