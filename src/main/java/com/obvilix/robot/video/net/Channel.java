/*
 * A network channel that owns one socket, a send thread and a receive thread, and routes received
 * commands to callbacks. open() brings up the socket, then the send thread, then the receive
 * thread, and each step runs only if the one before returned 0; close() stops both threads before
 * closing the socket. send() queues data on the send thread. Received messages are matched to a
 * callback by command id in getRecvCallBacker(), and connection outcomes fan out to registered
 * ConnectListeners. Subclasses choose the thread types by overriding createSendThread() and
 * createRecvThread().
 */
package com.obvilix.robot.video.net;

import android.annotation.SuppressLint;

import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class Channel {
    private static final String TAG = "Channel";
    /**
     * Shared by all channels; getNextChannelId() pre-increments it under the class lock, so ids
     * start at 1 and threads never get the same one.
     */
    private static int sChannelId = 0;

    protected int mChannelId;

    protected ISocket mSocket;

    protected String mLocalIp;
    protected int mLocalPort;
    protected String mRemoteIp;
    protected int mRemotePort;

    protected boolean mEnableSend = true;
    protected boolean mEnableRecv = true;

    protected ISendThread mSendThread;
    protected IRecvThread mRecvThread;

    protected boolean mIsOpened;

    /**
     * Milliseconds taken from System.nanoTime(), so only differences between heart times mean
     * anything; it is not wall-clock time.
     */
    protected long mHeartTime;

    protected List<ConnectListener> mConnectListeners;
    /**
     * The three callback maps are created on first registration and stay null until then.
     */
    protected Map<RtpIdent, RecvCallBacker> mRtpCallBackers;
    protected Map<Integer, RecvCallBacker> mCmdTypeCallBackers;
    protected Map<Integer, RecvCallBacker> mCmdSequCallBackers;

    /**
     * Set only on the main channel, which is what isMainChannel() tests.
     */
    protected Channel mSyncChannel; // 视频传输通道使用
    protected int mTimestamp; // 同步时间戳

    protected Channel() {
        mChannelId = getNextChannelId();
        log.d(TAG, "channelId: " + mChannelId);

        mHeartTime = System.nanoTime() / 1000000;

        mConnectListeners = new ArrayList<ConnectListener>();
    }

    public IRecvThread getRecvThread() {
        return mRecvThread;
    }

    public ISendThread getSendThread() {
        return mSendThread;
    }

    public ISocket getSocket() {
        return mSocket;
    }

    public void setSocket(ISocket socket) {
        mSocket = socket;
    }

    public String getLocalIp() {
        return mLocalIp;
    }

    public void setLocalIp(String localIp) {
        mLocalIp = localIp;
    }

    public int getLocalPort() {
        return mLocalPort;
    }

    public void setLocalPort(int localPort) {
        mLocalPort = localPort;
    }

    public String getRemoteIp() {
        return mRemoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        mRemoteIp = remoteIp;
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public void setRemotePort(int remotePort) {
        mRemotePort = remotePort;
    }

    public boolean isMainChannel() {
        if (mSyncChannel != null) { // 表示是主通道
            return true;
        }
        return false;
    }

    public Channel getSyncChannel() {
        return mSyncChannel;
    }

    public void setSyncChannel(Channel syncChannel) {
        mSyncChannel = syncChannel;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(int timestamp) {
        mTimestamp = timestamp;
    }

    public void triggerConnectSuccess() {
        // Listeners run in registration order on the caller's thread. A listener that registers or
        // unregisters from inside its callback makes this for-each loop throw
        // ConcurrentModificationException.
        for (ConnectListener connectListener : mConnectListeners) {
            connectListener.onSuccess();
        }
    }

    public void triggerConnectFailed(int errorId) {
        for (ConnectListener connectListener : mConnectListeners) {
            connectListener.onFailed(errorId);
        }
    }

    public void triggerConnectDisconnect(int errorId) {
        for (ConnectListener connectListener : mConnectListeners) {
            connectListener.onDisconnected(errorId);
        }
    }

    public void registerConnectListener(ConnectListener connectListener) {
        // Nulls are ignored; the same listener added twice is called twice.
        if (connectListener != null)
            mConnectListeners.add(connectListener);
    }

    public void unRegisterConnectListener(ConnectListener connectListener) {
        // ArrayList.remove drops only the first matching entry.
        if (connectListener != null)
            mConnectListeners.remove(connectListener);
    }

    private static synchronized int getNextChannelId() {
        return ++sChannelId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public boolean isEnableSend() {
        return mEnableSend;
    }

    public void enableSend(boolean enable) {
        mEnableSend = enable;
    }

    public boolean isEnableRecv() {
        return mEnableRecv;
    }

    public void enableRecv(boolean enable) {
        mEnableRecv = enable;
    }

    public int open() {
        log.d(TAG, "open(), EnableSend: " + mEnableSend + ", EnableRecv: "
                + mEnableRecv);

        int ret = 0;
        // A second open() on an opened channel returns 0 and changes nothing.
        if (!mIsOpened) { // 防止同一个channel重复开启

            // open socket
            if (mSocket != null && !mSocket.isOpened()) {
                ret = mSocket.open();
            }

            // open sendthread
            if (ret == 0 && mEnableSend) {
                // A new thread object on each successful open; with sending disabled, mSendThread
                // stays null on a fresh channel.
                mSendThread = createSendThread(this, mSocket);
                ret = mSendThread.start();
            }

            // open recvthread
            if (ret == 0 && mEnableRecv) {
                mRecvThread = createRecvThread(this, mSocket);
                ret = mRecvThread.start();
            }

            // With both threads disabled, the channel counts as opened once the socket step
            // succeeds. On any non-zero ret mIsOpened stays false, so close() then does nothing.
            mIsOpened = (ret == 0);
        }

        return ret;
    }

    /**
     * Called by open() with this channel; override to supply another ISendThread.
     */
    public ISendThread createSendThread(Channel channel, ISocket dataSocket) {
        return new SendThread(channel, dataSocket);
    }

    public IRecvThread createRecvThread(Channel channel, ISocket dataSocket) {
        return new RecvThread(channel, dataSocket);
    }

    public void close() {
        if (mIsOpened) {
            // Cleared first, so a repeated close() does nothing.
            mIsOpened = false;

            if (mSendThread != null) {
                mSendThread.stop();
                mSendThread = null;
            }

            if (mRecvThread != null) {
                mRecvThread.stop();
                mRecvThread = null;
            }

            // A socket that was not open keeps its reference. One that was closed is dropped, so
            // opening again needs setSocket() first.
            if (mSocket != null && mSocket.isOpened()) { // socket须在发送和接收线程都结束后才关闭
                mSocket.close();
                mSocket = null;
            }
        }
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void send(IData data) {
        // Data is dropped silently when no send thread exists: before open(), after close(), or
        // with sending disabled.
        if (mSendThread != null) {
            mSendThread.add(data);
        }
    }

    public long getHeartTime() {
        return mHeartTime;
    }

    public void setHeartTime(long heartTime) { // 设置心跳时间
        mHeartTime = heartTime;
    }

    public RecvCallBacker getRecvCallBacker(IData data) {
        RecvCallBacker recvCallBacker = null;

        // Only Message data is matched, and only by command id; RTP and sequence callbacks are not
        // looked up here. Returns null for other data, for an empty registry or for an
        // unregistered id.
        if (data instanceof Message) {
            Message message = (Message) data;

            if (mCmdTypeCallBackers != null) {
                recvCallBacker = mCmdTypeCallBackers.get(message.getCommandId());

                if (recvCallBacker != null) {
                    return recvCallBacker;
                }

                log.e(TAG,
                        "callBacker == null, channelId: " + mChannelId
                                + ", commandId: "
                                + Utils.getHexString(message.getCommandId()));

                // 遍历callbacker
                for (Integer commandId : mCmdTypeCallBackers.keySet()) {
                    log.d(TAG, "RecvCallBacker, channelId: " + mChannelId
                            + ", CmdTypeCallBacker: "
                            + Utils.getHexString(commandId));
                }
            } else {
                log.e(TAG, "mCmdTypeCallBackers == null");
            }
        }

        return recvCallBacker;
    }

    public void registRtpCallBacker(RtpIdent rtpIdent, RecvCallBacker callBacker) {
        log.d(TAG, "registRtpCallBacker(), rtpIdent: " + rtpIdent);

        if (mRtpCallBackers == null) {
            mRtpCallBackers = new HashMap<RtpIdent, RecvCallBacker>();
        }
        mRtpCallBackers.put(rtpIdent, callBacker);
    }

    public void unRegistRtpCallBacker(RtpIdent rtpIdent) {
        if (mRtpCallBackers != null) {
            mRtpCallBackers.remove(rtpIdent);
        }
    }

    @SuppressLint("UseSparseArrays")
    public void registCmdTypeCallBacker(int cmdId, RecvCallBacker callBacker) {
        if (mCmdTypeCallBackers == null) {
            mCmdTypeCallBackers = new HashMap<Integer, RecvCallBacker>();
        }
        // Replaces any callbacker already registered for this id.
        mCmdTypeCallBackers.put(cmdId, callBacker);
    }

    public void unRegistCmdTypeCallBacker(int cmdId) {
        if (mCmdTypeCallBackers != null) {
            mCmdTypeCallBackers.remove(cmdId);
        }
    }

    @SuppressLint("UseSparseArrays")
    public void registCmdSequCallBacker(int cmdSequNo, RecvCallBacker callBacker) {
        if (mCmdSequCallBackers == null) {
            mCmdSequCallBackers = new HashMap<Integer, RecvCallBacker>();
        }
        mCmdSequCallBackers.put(cmdSequNo, callBacker);
    }

    public void unRegistCmdSequCallBacker(int cmdSequNo) {
        if (mCmdSequCallBackers != null) {
            mCmdSequCallBackers.remove(cmdSequNo);
        }
    }

}
