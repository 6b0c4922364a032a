/*
 * Carries framed messages over an Android local socket, either by connecting to a fixed socket
 * name or by wrapping a socket already accepted elsewhere. open builds the data streams that send
 * and receive share, so it must succeed before either is used, and close tears them down again.
 * Outgoing data longer than the maximum packet length is split into parts, and Message parts are
 * encoded just before each write. receive decodes one frame per call: a type byte, reserved bytes,
 * a total length, a length-prefixed JSON parameter block that picks the command through
 * CommandFactory, and a length-prefixed body attached to that command. An I/O failure marks the
 * socket inactive and reports a disconnect to the channel.
 */
package com.obvilix.robot.video.net;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.CommandFactory;
import com.obvilix.robot.video.command.DataPacket;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalSocketEx extends SocketBase {
    private static final String TAG             = "LocalSocketEx";
    /**
     * Name of the local socket that the active constructor connects to; the passive side never
     * uses it.
     */
    private static final String SOCKET_NAME     = "com.obvilix.robot.mainservice.tcp.server";
    private LocalSocket         mSocket;
    private DataInputStream     mInputStream;
    private DataOutputStream    mOutputStream;
    /**
     * Scratch buffer for the JSON parameter bytes, kept between receive calls and replaced only
     * when a frame needs more room, so its length can be larger than the current paramLen.
     */
    private byte[]              mCmdParamBuff;

    /**
     * Set once by the constructor; it decides whether open has to create and connect a socket or
     * only wrap the one it was given.
     */
    private SocketType mSocketType;

    // active connect
    public LocalSocketEx() {
        log.d(TAG, "ACTIVE LocalSocket");
        mSocketType = SocketType.ACTIVE;
    }

    // passive connect
    public LocalSocketEx(LocalSocket socket) {
        log.d(TAG, "PASSIVE LocalSocket");
        mSocket     = socket;
        mSocketType = SocketType.PASSIVE;
    }

    /**
     * Delegates to close, so it does nothing once the socket is already closed.
     */
    public void finialize() {
        close();
    }

    /**
     * Returns 0 on success or when the socket is already opened, and -1 if connecting or getting
     * the streams fails; both failure paths leave the opened flag false.
     */
    public int open() {
        log.d(TAG, "open()");
        int ret = 0;

        if (!isOpened()) {
            if (mSocketType == SocketType.ACTIVE) {
                try {
                    mSocket = new LocalSocket();
                    // Only an active socket connects here; a passive one arrives connected, so ret
                    // stays 0 and control falls straight through to wrapping the streams.
                    mSocket.connect(new LocalSocketAddress(SOCKET_NAME));
                    setOpened(true);
                    ret = 0;
                } catch (IOException e) {
                    log.e(TAG, "LocalSocket connect exception: " + e);
                    setOpened(false);
                    ret = -1;
                }
            }

            // This is skipped after a failed connect, so the streams are never built on a socket
            // that did not connect.
            if (ret == 0) {
                try {
                    // DataInputStream and DataOutputStream read and write multi-byte values
                    // big-endian, which is the byte order receive expects for its length fields.
                    mInputStream    = new DataInputStream(mSocket.getInputStream());
                    mOutputStream   = new DataOutputStream(mSocket.getOutputStream());
                    setOpened(true);
                    ret  = 0;
                } catch (IOException e) {
                    log.e(TAG, "LocalSocket socket exception: " + e);
                    setOpened(false);
                    ret = -1;
                }
            }
        }
        return ret;
    }

    public void close() {
        log.d(TAG, "close()");
        if (isOpened()) {
            // The flag is cleared before anything is closed, so a second call returns at once even
            // if a close below throws.
            setOpened(false);

            try {
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                }

                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream    = null;
                }

                if (mOutputStream != null) {
                    mOutputStream.close();
                    mOutputStream   = null;
                }
            } catch (IOException e) {
                log.e(TAG, "LocalSocketEx close exception: " + e);
            }
        }
    }

    /**
     * Writes the slice in one call and reports the full length as sent. On an IOException it marks
     * the socket inactive, which stops further split parts and ends the receive loop, and it
     * returns -1.
     */
    public int send(byte[] data, int offset, int length) {
        int ret = -1;
        try {
            mOutputStream.write(data, offset, length);
            ret = length;
            log.d(TAG, "send len: " + ret);
            log.d(TAG, "send data: " + Utils.getHexString(data, offset, length));

        } catch (IOException e) {
            setActive(false);
            ret = -1;
            log.e(TAG, "send error: " + e);
        }

        return ret;
    }

    public int send(IData data) {
        int ret = -1;

        // Data longer than mMaxPacketLength goes out as several writes. The return value is that
        // of the last part, or -1 as soon as the socket is found inactive, and any earlier parts
        // stay written.
        if (data.getLength() > mMaxPacketLength) {
            // 分包处理
            if (data instanceof Message) {
                Message msg = (Message) data;
                List<Message> msgs = msg.split(mMaxPacketLength);
                for (Message m : msgs) {
                    // Each split Message part is encoded before its bytes are written; the
                    // DataPacket parts below are written as they are, with no encode step.
                    m.encode();
                    if (isActive()) {
                        ret = send(m.getData(), m.getOffset(), m.getLength());
                    } else {
                        ret = -1;
                        log.e(TAG, "socket closed!");
                        return ret;
                    }
                }
            } else {
                // Any IData that is not a Message is cast to DataPacket here, so only these two
                // kinds may reach the split path.
                DataPacket pkt = (DataPacket) data;
                List<DataPacket> pkts = pkt.split(mMaxPacketLength);
                for (DataPacket p : pkts) {
                    if (isActive()) {
                        ret = send(p.getData(), p.getOffset(), p.getLength());
                    } else {
                        ret = -1;
                        log.e(TAG, "socket closed!");
                        return ret;
                    }
                }
            }
        } else {
            // 发送不分包数据
            if (data instanceof Message) {
                ((Message) data).encode();
            }

            if (isActive()) {
                ret = send(data.getData(), data.getOffset(), data.getLength());
            } else {
                ret = -1;
                log.e(TAG, "socket closed!");
            }
        }

        return ret;
    }

    /**
     * Returns the decoded command, or null in these cases: the frame is rejected, the JSON yields
     * no command, the frame has no parameter block, or the connection fails. Only the last case
     * marks the socket inactive and fires triggerConnectDisconnect(-1).
     */
    public IData receive() {
        log.v(TAG, "receive()");

        byte msgType = 0;
        try {
            msgType = mInputStream.readByte();
            log.d(TAG, "msgType: " + msgType);
            // A wrong type byte or a bad length returns null while the socket stays active, so the
            // caller simply calls receive again on the same stream.
            if (msgType != Message.MSGTYPE) {
                log.e(TAG, "msgType error, msgType: " + msgType);
                return null;
            }
        } catch (IOException e) {
            // socket 异常关闭
            setActive(false);
            log.e(TAG, "SOCKET_ERROR: " + e);
            if (mChannel != null) {
                mChannel.triggerConnectDisconnect(-1);
            }
            return null;
        }

        try {
            // This reader does not use the reserved bytes after the type byte, so it skips them.
            mInputStream.skipBytes(Message.RESERVED_LEN);
            log.d(TAG, "skipBytes: " + Message.RESERVED_LEN);
        } catch (IOException e) {
            // socket 异常关闭
            setActive(false);
            log.e(TAG, "SOCKET_ERROR: " + e);
            if (mChannel != null) {
                mChannel.triggerConnectDisconnect(-1);
            }
            return null;
        }

        int msgLen = 0;
        try {
            // msgLen covers everything after itself: the 4-byte paramLen field, the parameter
            // bytes, the 4-byte bodyLen field and the body.
            msgLen = mInputStream.readInt();
            log.d(TAG, "msgLen: " + msgLen);
            if (msgLen <= 0) {
                log.e(TAG, "msgLen error, msgLen: " + Utils.getHexString(msgLen));
                return null;
            }
        } catch (IOException e) {
            // socket 异常关闭
            setActive(false);
            log.e(TAG, "SOCKET_ERROR: " + e);
            if (mChannel != null) {
                mChannel.triggerConnectDisconnect(-1);
            }
            return null;
        }

        int paramLen = 0;
        try {
            paramLen = mInputStream.readInt();
            log.d(TAG, "paramLen: " + paramLen);
            // msgLen - 8 leaves room for both 4-byte length fields; with msgLen 20 the parameter
            // block may be at most 12 bytes.
            if (paramLen < 0 || paramLen > msgLen - 8) {
                log.e(TAG, "paramLen error, paramLen: " + Utils.getHexString(paramLen));
                return null;
            }
        } catch (IOException e) {
            // socket 异常关闭
            setActive(false);
            log.e(TAG, "SOCKET_ERROR: " + e);
            if (mChannel != null) {
                mChannel.triggerConnectDisconnect(-1);
            }
            return null;
        }

        String paramJson = null;
        Message msg = null;
        if (paramLen > 0) {
            try {
                // The buffer is reused when it is big enough; otherwise readBytes returns a new
                // array of exactly paramLen bytes, and that array becomes the buffer.
                if (mCmdParamBuff == null || mCmdParamBuff.length < paramLen) {
                    mCmdParamBuff = readBytes(paramLen);
                } else {
                    mInputStream.readFully(mCmdParamBuff, 0, paramLen);
                }
                // Only the first paramLen bytes are decoded as UTF-8, because a reused buffer can
                // hold stale bytes beyond them.
                paramJson = getJson(NtoH.getString(mCmdParamBuff, 0, paramLen));
                log.d(TAG, "JSON: " + paramJson);

                String cmdName = null;
                try {
                    JSONObject json = new JSONObject(paramJson);
                    // A missing command key makes getString throw JSONException, which is caught
                    // below and leaves msg null, while reading goes on with the body length.
                    cmdName = json.getString(Message.CMDNAME_FLAG);
                    if (cmdName != null) {
                        msg = CommandFactory.createCommandFromJson(cmdName, paramJson);
                        if (msg != null) {
                            log.d(TAG, "createCommand: "
                                    + msg.getClass().getSimpleName());
                        }
                    } else {
                        log.e(TAG, "paramJson error, Not found: cmd");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // socket 异常关闭
                setActive(false);
                log.e(TAG, "SOCKET_ERROR: " + e);
                if (mChannel != null) {
                    mChannel.triggerConnectDisconnect(-1);
                }
                return null;
            }
        }

        int bodyLen = 0;
        try {
            bodyLen = mInputStream.readInt();
            if (bodyLen < 0) {
                log.e(TAG, "bodyLen error, bodyLen: " + Utils.getHexString(bodyLen));
            } else if (bodyLen > msgLen - 8 - paramLen) {
                log.e(TAG, "bodyLen error, bodyLen: " + Utils.getHexString(bodyLen));
                return null;
            }
        } catch (IOException e) {
            // socket 异常关闭
            setActive(false);
            log.e(TAG, "SOCKET_ERROR: " + e);
            if (mChannel != null) {
                mChannel.triggerConnectDisconnect(-1);
            }
            return null;
        }

        log.d(TAG, "msgType: " + msgType
                + " ," + "msgLen: " + msgLen
                + ", paramLen: " + paramLen
                + ", JSON: " + paramJson
                + ", bodyLen: " + bodyLen);

        // The body is read even when msg is null, so the stream stays aligned with the start of
        // the next frame.
        if (bodyLen > 0) {
            byte[] body;
            try {
                body = readBytes(bodyLen);
                log.d(TAG, "body: " + Utils.getHexString(body));

                if (msg != null) {
                    msg.setBody(DataPacket.createRef(body, 0, bodyLen));
                }
            } catch (IOException e) {
                // socket 异常关闭
                setActive(false);
                log.e(TAG, "SOCKET_ERROR: " + e);
                if (mChannel != null) {
                    mChannel.triggerConnectDisconnect(-1);
                }
                return null;
            }
        }

        /*
         * 解析完毕后，检查是否出错或者还有多余的数据需要读取。
         * 如果有，则丢弃该部分数据直到下一个消息开始。
         */
        int remainLen = msgLen - 4 - paramLen - 4 - bodyLen;
        // Example: msgLen 30, paramLen 8 and bodyLen 4 give 30 - 4 - 8 - 4 - 4 = 10 trailing
        // bytes, which are skipped so the next call starts at the next frame's type byte.
        if (remainLen > 0) {
            log.e(TAG, "MSG ERROR, remainLen: " + remainLen
                    + ", msgLen: " + msgLen
                    + ", cmdParamLen: " + paramLen
                    + ", bodyLen: " + bodyLen);

            try {
                mInputStream.skipBytes(remainLen);
            } catch (IOException e) {
                // socket 异常关闭
                setActive(false);
                log.e(TAG, "SOCKET_ERROR: " + e);
                if (mChannel != null) {
                    mChannel.triggerConnectDisconnect(-1);
                }
                return null;
            }
        }

        // A frame without a parameter block never creates msg, so such a frame is consumed and
        // yields null.
        return msg;
    }

    /**
     * Reads exactly length bytes and loops because read may return fewer than asked. Chunks are at
     * most 8192 bytes, so 20000 bytes take at least three reads of up to 8192, 8192 and 3616. An
     * early end of stream throws EOFException, which callers treat like any other I/O failure.
     */
    private byte[] readBytes(int length) throws IOException {
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = mInputStream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Unescapes slashes and quotes, then drops any quote right before { or [ and right after } or
     * ]. A value "{\"x\":1}" first becomes "{"x":1}" and then {"x":1}, so JSON nested as a string
     * parses as a real object.
     */
    private String getJson(String json) {
        return json.replace("\\/", "/").replace("\\\"", "\"")
                .replace("\"{", "{").replace("}\"", "}")
                .replace("\"[", "[").replace("]\"", "]");
    }
}
