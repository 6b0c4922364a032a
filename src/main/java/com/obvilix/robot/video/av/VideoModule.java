/*
 * Holds the capture and display settings for one video session and opens or closes a VideoInput
 * (send side) and a VideoOutput (receive side) on one shared Channel. Setters only store values.
 * They reach the input and output when open() or the per-side open methods build and configure
 * them, so size, rates and the display texture must be set before opening. The camera texture and
 * rotation are the exception: they are also pushed to a live input. open() opens only the sides
 * enabled by the send and receive flags, and reports success only when every enabled side opened.
 * close() tears both sides down and drops them, so the next open builds fresh objects.
 */
package com.obvilix.robot.video.av;

import android.graphics.SurfaceTexture;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.net.Channel;

/**
 * 视频模块
 * 
 */
public class VideoModule {
    private final static String TAG = "VideoModule"; // 日志标签

    // 视频采集部分
    private Channel mChannel; // 通道
    private int mEncoderType; // 编码器类型
    /**
     * Overwritten by the constructor argument; a disabled side is never created by open().
     */
    private boolean mEnableSend = true; // 是否启用发送,默认为true
    private boolean mEnableRecv = true; // 是否启用接收,默认为true
    /**
     * Copied to both the input and the output when they open; stays zero if setVideoSize was never
     * called.
     */
    private int mVideoWidth; // 初始化视频宽
    private int mVideoHeight; // 初始化视频高
    private int mFrameRate; // 初始化帧率
    private int mBitRate; // 初始化码率

    // 音视频显示部分
    private VideoInput mVideoInput; // 视频采集
    private VideoOutput mVideoOutput; // 视频显示
    /**
     * Set by open() only when all enabled sides opened; it guards open() and close() against
     * repeated calls.
     */
    private boolean mIsOpened = false; // 记录是否已打开

    private SurfaceTexture mCameraSurfaceTexture; // 相机SurfaceTexture
    private SurfaceTexture mVideoSurfaceTexture; // 显示控件SurfaceTexture

    /**
     * 视频模块构造
     * @param chn 通道
     * @param encoderType 编解码器类型
     * @param send 是否启用发送
     * @param recv 是否启用接收
     */
    public VideoModule(Channel chn, int encoderType, boolean send, boolean recv) {
        mChannel = chn;
        mEncoderType = encoderType;
        mEnableSend = send;
        mEnableRecv = recv;
    }

    public void setChannel(Channel channel) {
        this.mChannel = channel;
    }

    public void setEncoderType(int encoderType) {
        this.mEncoderType = encoderType;
    }

    public void enableSend(boolean enable) {
        mEnableSend = enable;
    }

    public void enableRecv(boolean enable) {
        mEnableRecv = enable;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public VideoInput getVideoInput() {
        return mVideoInput;
    }

    public VideoOutput getVideoOutput() {
        return mVideoOutput;
    }

    public void setCameraSurfaceTexture(SurfaceTexture surfaceTexture) {
        mCameraSurfaceTexture = surfaceTexture;
        // Before the input exists the texture is only stored, and openVideoInput applies it later.
        if (mVideoInput != null) {
            mVideoInput.setSurfaceTexture(mCameraSurfaceTexture);
        }
    }

    public void setVideoSurfaceTexture(SurfaceTexture surfaceTexture) {
        mVideoSurfaceTexture = surfaceTexture;
    }

    public void setCameraDisplayRotation(int rotation) {
        // Rotation is not stored here, so a call made before the input exists has no effect.
        if (mVideoInput != null) {
            mVideoInput.setCameraDisplayRotation(rotation);
        }
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * 打开
     * @return
     */
    public boolean open() {
        log.d(TAG, "open()");

        // A second call while open returns true without touching either side. If one side failed,
        // the flag stays false so a later call retries, and a side that already opened is skipped
        // by its own isOpened check.
        if (!mIsOpened) {
            // A disabled side counts as opened, so with both flags false open() succeeds without
            // creating anything.
            boolean inputOpened = true;
            boolean outputOpened = true;

            if (mEnableSend) {
                inputOpened = openVideoInput();
            }

            if (mEnableRecv) {
                outputOpened = openVideoOutput();
            }

            mIsOpened = inputOpened && outputOpened;
        }

        return mIsOpened;
    }

    /**
     * 打开视频采集
     * @return
     */
    public boolean openVideoInput() {
        log.d(TAG, "openVideoInput()");

        // The input is reused across calls until closeVideoInput drops it.
        if (mVideoInput == null) {
            mVideoInput = new VideoInput(mChannel, mEncoderType);
        }

        if (mVideoInput != null && !mVideoInput.isOpened()) {
            mVideoInput.setVideoSize(mVideoWidth, mVideoHeight);
            mVideoInput.setFrameRate(mFrameRate);
            mVideoInput.setBitRate(mBitRate);
            mVideoInput.setSurfaceTexture(mCameraSurfaceTexture);
            // Timestamp base in milliseconds from the monotonic clock, taken each time the input
            // is configured for opening.
            mVideoInput.setTimestampBase(System.nanoTime() / 1000000);
            mVideoInput.open();
        }

        return mVideoInput.isOpened();
    }

    /**
     * 打开视频显示
     * @return
     */
    public boolean openVideoOutput() {
        log.d(TAG, "openVideoOutput()");

        if (mVideoOutput == null) {
            mVideoOutput = new VideoOutput();
        }

        if (mVideoOutput != null && !mVideoOutput.isOpened()) {
            // The output gets its channel and codec type here rather than in its constructor.
            mVideoOutput.setChannel(mChannel);
            mVideoOutput.setEncoderType(mEncoderType);
            mVideoOutput.setVideoSize(mVideoWidth, mVideoHeight);
            mVideoOutput.setSurfaceTexture(mVideoSurfaceTexture);
            mVideoOutput.open();
        }

        return mVideoOutput.isOpened();
    }

    /**
     * 关闭
     */
    public void close() {
        log.d(TAG, "close()");

        // Runs only after open() fully succeeded; after a partial open the per-side close methods
        // must be called directly.
        if (mIsOpened) {
            closeVideoInput();
            closeVideoOutput();
            mIsOpened = false;
        }
    }

    /**
     * 关闭视频采集
     */
    public void closeVideoInput() {
        log.d(TAG, "closeVideoInput()");

        if (mVideoInput != null) {
            mVideoInput.close();
            // Nulled so the next open creates a new input with the current channel and encoder
            // type.
            mVideoInput = null;
        }
    }

    /**
     * 关闭视频显示
     */
    public void closeVideoOutput() {
        log.d(TAG, "closeVideoOutput()");

        if (mVideoOutput != null) {
            mVideoOutput.close();
            mVideoOutput = null;
        }
    }
}
