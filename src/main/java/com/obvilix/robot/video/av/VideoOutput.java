/*
 * Receives H.264 RTP packets for one stream identity from a Channel, decodes them and shows the
 * frames on a SurfaceTexture. open() builds a decoder for the codec type and wires it to the
 * texture. A hardware decoder gets its own Surface; otherwise frames are decoded into a byte
 * buffer, copied into a Bitmap and drawn onto a Surface. It then registers the receive callback
 * and, on an RtpOverUdpChannel, attaches the decoder as that identity's unpacker. Packets arrive
 * on the channel's callback. On the hardware path they go straight to decode() or, with smooth
 * play, through a queue that a play thread paces. All settings must be applied before open().
 */
package com.obvilix.robot.video.av;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import com.obvilix.robot.video.codec.VideoDecoder;
import com.obvilix.robot.video.codec.avc.VideoHardDecoder;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.RecvCallBacker;
import com.obvilix.robot.video.net.RtpIdent;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.rtp.PayloadType;
import com.obvilix.robot.video.rtp.RtpPacket;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 视频显示类
 * 
 */
public class VideoOutput {
    private final static String TAG = "VideoOutput"; // 日志标签

    private Channel mChannel; // 通道
    private int mEncoderType; // 编码器类型
    private int mVideoWidth; // 初始化视频宽
    private int mVideoHeight; // 初始化视频高

    private boolean mIsOpened = false; // 是否已经打开
    /**
     * When true, open() starts a play thread, and hardware-path packets go through mPlayQueue
     * instead of being decoded on the callback thread.
     */
    private boolean mSmoothPlay = false; // 是否平滑播放
    /**
     * Defaults to the H.264 payload with id 0; open() registers the callback under it, so
     * setRtpIdent belongs before open().
     */
    private RtpIdent mRtpIdent; // RTP包标志
    private VideoDecoder mVideoDecoder; // 视频解码器
    private Surface mSurface; // 软解码绘制的Surface
    /**
     * Soft path only, created at open with the configured size in ARGB_8888.
     */
    private Bitmap mBitmap; // Bitmap
    /**
     * Soft path only: width*height*4 bytes; for example 320x240 gives 307200, one ARGB_8888 frame.
     */
    private byte[] mOutBuffer; // 输出缓冲区
    /**
     * Letterboxed target rect from setVideoRect; while null, frames fill the whole surface.
     */
    private RectF mVideoRect; // 视频矩形
    private SurfaceTexture mSurfaceTexture; // SurfaceTexture

    public VideoOutput() {
        mRtpIdent = new RtpIdent(PayloadType.VIDEO_H264, 0);
    }

    public void setChannel(Channel channel) {
        this.mChannel = channel;
    }

    public void setEncoderType(int encoderType) {
        mEncoderType = encoderType;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;

        // Each call wraps the texture in a new Surface. A live hardware decoder is switched over;
        // the soft path draws on the new Surface from its next frame.
        if (mVideoDecoder != null && (mVideoDecoder instanceof VideoHardDecoder)) {
            ((VideoHardDecoder) mVideoDecoder).setSurface(new Surface(mSurfaceTexture));
        } else if (mSurface != null) {
            // A draw in progress holds the old Surface's lock, so the release waits until that
            // frame is posted.
            synchronized (mSurface) {
                mSurface.release();
                mSurface = new Surface(mSurfaceTexture);
            }
        }
    }

    public void setRtpIdent(String role, long id, int ssrc) {
        mRtpIdent.Role = role;
        mRtpIdent.Id = id;
        mRtpIdent.SSRC = ssrc;
    }

    /**
     * Created only when smooth play is on; the callback adds to it and the play thread polls from
     * it, each under the queue's own lock.
     */
    private Queue<RtpPacket> mPlayQueue; // 播放队列
    /**
     * Counts packets since open or resume. At zero it marks the first packet, and in smooth play
     * it divides the elapsed time into an average arrival interval.
     */
    private long mTotalCount = 0; // 总数
    private Thread mThread; // 播放线程

    /**
     * 是否已打开
     */
    public boolean isOpened() {
        return mIsOpened;
    }

    /**
     * 打开
     * @return
     */
    public boolean open() {
        log.d(TAG, "open()");
        if (!mIsOpened) {
            // The decoder kind depends only on the encoder type set before open.
            mVideoDecoder = CodecFactory.createVideoDecoder(mEncoderType);
		    mVideoDecoder.setVideoSize(mVideoWidth, mVideoHeight);

            if (mVideoDecoder instanceof VideoHardDecoder) {
                ((VideoHardDecoder) mVideoDecoder).setSurface(new Surface(mSurfaceTexture));
            } else {
                mOutBuffer = new byte[mVideoWidth * mVideoHeight * 4];
                mSurface = new Surface(mSurfaceTexture);
                mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
            }

            mVideoDecoder.open();
            // The callback is registered after the decoder is opened, so the first packet finds a
            // ready decoder.
            mChannel.registRtpCallBacker(mRtpIdent, mRecvCallBacker);

            if (mChannel instanceof RtpOverUdpChannel) {
                RtpOverUdpChannel ch = (RtpOverUdpChannel) mChannel;
                // On RTP over UDP the decoder is also attached as the unpacker for this identity.
                ch.addUnpacker(mRtpIdent, mVideoDecoder);
            }

            // Set before the play thread starts, because its loop runs only while this is true.
            mIsOpened = true;

            if (mSmoothPlay) {
                mPlayQueue = new LinkedList<RtpPacket>();
                mThread = new Thread(new PlayRunnable());
                mThread.start();
            }
        }
        return mIsOpened;
    }

    /**
     * 关闭
     */
    public void close() {
        log.d(TAG, "close()");

        if (mIsOpened) {
            // Unregistering first stops new callbacks before the decoder is closed and dropped.
            if (mChannel != null) {
                mChannel.unRegistRtpCallBacker(mRtpIdent);
            }
            if (mVideoDecoder != null) {
                mVideoDecoder.close();
                mVideoDecoder = null;
            }
            mIsOpened = false;
            // The interrupt wakes the play thread from wait or sleep so it exits; with mIsOpened
            // false the loop ends anyway after its current packet.
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // Closes the decoder but keeps it and the channel registration; on the direct hardware
        // path, incoming packets then only log that the decoder is not open.
        log.d(TAG, "jfh, pause()");
        if (mVideoDecoder != null) {
            mVideoDecoder.close();
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        log.d(TAG, "jfh, resume()");
        if (mVideoDecoder != null) {
            // Resetting the count makes the first packet after resume face the data-type check
            // again.
            mTotalCount = 0;
            mVideoDecoder.open();
        }
    }

    /**
     * 设置视频区域
     * @param view 视图
     * @param videoWidth 视频宽
     * @param videoHeight 视频高
     */
    public void setVideoRect(View view, int videoWidth, int videoHeight) {
        // Fits the video into the view, keeping its aspect ratio and centring it. Example: a
        // 640x480 video (vs 1.333) in a 1080x1920 view (ws 0.5625) has vs > ws, so w=1080, h=810,
        // x=0, y=(1920-810)/2=555.
        float vs = (float) videoWidth / videoHeight;
        float ws = (float) view.getWidth() / view.getHeight();
        int x = 0, y = 0, w = 0, h = 0;
        if (vs > ws) {
            w = view.getWidth();
            h = (int) (view.getWidth() / vs);
            x = 0;
            y = (view.getHeight() - h) / 2;
        } else {
            h = view.getHeight();
            w = (int) (view.getHeight() * vs);
            x = (view.getWidth() - w) / 2;
            y = 0;
        }
        mVideoRect = new RectF(x, y, x + w, y + h);
    }

    // 数据到来回调
    private RecvCallBacker mRecvCallBacker = new RecvCallBacker() {
        @Override
        public void onCallBack(IData data) {
            log.v(TAG, "onCallBack()");
            // Packets that arrive after close() are dropped.
            if (!mIsOpened) {
                return;
            }

            if (mVideoDecoder instanceof VideoHardDecoder) {
                if (mSmoothPlay) {
                    // Each packet updates the average interval; for example, if the 31st packet
                    // arrives 1000 ms after the first, the interval becomes 1000/31 = 32 ms.
                    synchronized (mPlayQueue) {
                        mPlayQueue.add((RtpPacket) data);
                        ++mTotalCount;
                        if (mTotalCount == 1) {
                            mBeginTime = System.nanoTime() / 1000 / 1000;
                        } else {
                            mPlayInterval = (int) ((System.nanoTime() / 1000 / 1000 - mBeginTime) / mTotalCount);
                        }
                        // Wakes the play thread if it is waiting on an empty queue.
                        mPlayQueue.notify();
                    }
                } else {

                    if (mVideoDecoder.isOpened()) {
                        // Until one packet has been decoded, packets whose data type is not 0
                        // (logged as not SPS or PPS) are dropped, so decoding starts from
                        // parameter sets.
                        if (mTotalCount == 0 && ((RtpPacket) data).getDataType() != 0) {
                            log.e(TAG, "The first packet isn't sps or pps, datatype "
                                    + ((RtpPacket) data).getDataType());
                            return;
                        }

                        log.v(TAG, "Video data len: " + data.getLength());
                        // The hardware decoder renders to its own Surface, so no output buffer is
                        // passed.
                        int len = mVideoDecoder.decode(data.getData(), data.getOffset(), data.getLength(),
                                null, 0, 0);
                        log.v(TAG, "Video decode len: " + len);
                        ++mTotalCount;
                    } else {
                        log.e(TAG, "VideoDecoder not open");
                    }
                }
            } else {
                if (mSmoothPlay) {
                    // TBD...
                } else {
                    log.v(TAG, "Video data len: " + data.getLength());
                    // len is the number of bytes written into mOutBuffer; zero or less means no
                    // frame came out of this packet.
                    int len = mVideoDecoder.decode(data.getData(), data.getOffset(), data.getLength(),
                            mOutBuffer, 0, mOutBuffer.length);
                    log.v(TAG, "Video decode len: " + len);
                    if (len > 0) {
                        // The decoded bytes are copied into the bitmap as ARGB_8888 pixels before
                        // drawing.
                        ByteBuffer buf = ByteBuffer.wrap(mOutBuffer, 0, len);
                        mBitmap.copyPixelsFromBuffer(buf);

                        if (mBitmap != null) {
                            try {
                                synchronized (mSurface) {
                                    Canvas canvas = mSurface.lockCanvas(null);
                                    // Without a rect from setVideoRect, the frame fills the surface.
                                    canvas.drawBitmap(mBitmap, null, mVideoRect != null ? mVideoRect
                                            : new RectF(canvas.getClipBounds()), null);
                                    mSurface.unlockCanvasAndPost(canvas);
                                }
                            } catch (Exception e) {
                                // A failed draw is logged and that frame is skipped; the next
                                // packet tries again.
                                log.e(TAG, "DrawBitmap error: " + e);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Millisecond time of the first queued packet in smooth play.
     */
    private long mBeginTime = 0; // 开始时间
    /**
     * Target milliseconds between decodes; 33 (about 30 fps) until the callback measures the real
     * arrival rate.
     */
    private int mPlayInterval = 33; // 播放间隔

    // 播放线程
    private class PlayRunnable implements Runnable {
        @Override
        public void run() {
            RtpPacket rtpPacket = null;
            long lastPlayTime = System.nanoTime() / 1000 / 1000;

            log.d(TAG, "PlayThread begin...");
            // Runs until close() clears mIsOpened or interrupts the thread.
            while (mIsOpened) {
                // Waits under the queue lock while empty; the callback's notify ends the wait.
                if (mPlayQueue.isEmpty()) {
                    try {
                        synchronized (mPlayQueue) {
                            mPlayQueue.wait();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                synchronized (mPlayQueue) {
                    rtpPacket = mPlayQueue.poll();
                }

                if (rtpPacket != null) {
                    // Sleep shrinks by 1 ms for each packet still queued beyond one, so a backlog
                    // drains faster. Example: interval 33, 10 ms since the last decode and 4
                    // packets left gives 33-10-3 = 20 ms.
                    int diff = mPlayInterval
                            - (int) (System.nanoTime() / 1000 / 1000 - lastPlayTime)
                            - (mPlayQueue.size() - 1);
                    if (diff > 0) {
                        try {
                            Thread.sleep(diff);

                            // A queue still above 10 packets after the sleep is logged as a
                            // warning.
                            if (mPlayQueue.size() > 10) {
                                log.w(TAG, "Warning: " + mRtpIdent + ", PlayInterval: " + mPlayInterval
                                        + ", play sleep: " + diff + ", play queue size["
                                        + mPlayQueue.size() + "]>10");
                            }

                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                    log.v(TAG, "Video data len: " + rtpPacket.getLength());
                    // Taken before decoding, so the decode time counts toward the next interval.
                    lastPlayTime = System.nanoTime() / 1000 / 1000;

                    int len = mVideoDecoder.decode(rtpPacket.getData(), rtpPacket.getOffset(),
                            rtpPacket.getLength(), null, 0, 0);

                    log.v(TAG, "Video decode len: " + len);
                } else {
                    log.e(TAG, "RtpPacket null");
                }
            }
            log.d(TAG, "PlayThread end.");
        }
    }
}
