/*
 * Sends and receives datagrams over one DatagramSocket, keeping a list of target addresses filled
 * by addSendAddress or by onRecvFirstPacket. open binds the socket and must come before send and
 * receive; close releases it. send(IData) splits payloads longer than the packet limit and passes
 * each piece to send(byte[], int, int), which sends the same bytes to every target. An IOException
 * in sending or receiving clears the active flag held by SocketBase, and after that every send
 * returns -1.
 */
package com.obvilix.robot.video.net;

import android.text.TextUtils;

import com.obvilix.robot.video.comm.log;
import com.obvilix.robot.video.command.DataPacket;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class UdpSocket extends SocketBase implements FirstRecvCallBacker {
    private static final String TAG = "UdpSocket";
    private DatagramSocket mSocket;
    private List<InetSocketAddress> mSendAddrs = new ArrayList<>();

    public UdpSocket() {
        // Largest payload sent as one datagram, and the size of each receive buffer: 10 * 1024 =
        // 10240 bytes.
        mMaxPacketLength = 10 * 1024;
    }

    public void finialize() {
        close();
    }

    @Override
    public int open() {
        log.d(TAG, "open()");
        int iRet = 0;
        if (!isOpened()) {
            try {
                String ip = getLocalIp();
                int port = getLocalPort();
                log.d(TAG, "localIp: " + ip + ", localPort: " + port);
                if (!TextUtils.isEmpty(ip) && port > 0) {
                    mSocket = new DatagramSocket(new InetSocketAddress(ip, port));
                } else if (port > 0) {
                    mSocket = new DatagramSocket(port);
                } else {
                    mSocket = new DatagramSocket();
                }

                // Requests send and receive buffers of 4 * 1024 * 1024 = 4194304 bytes; the
                // operating system may grant less.
                mSocket.setSendBufferSize(4*1024*1024);
                mSocket.setReceiveBufferSize(4*1024*1024);
                setOpened(true);
            } catch(IOException e) {
                iRet = -1;
                log.e(TAG, "UdpSocket open error: " + e);
            }
        }

        return iRet;
    }

    @Override
    public void close() {
        log.d(TAG, "close");
        if (isOpened()) {
            setOpened(false);
            if (mSocket != null && !mSocket.isClosed()) {
                mSocket.close();
                mSocket = null;
            }
        }
    }

    public void addSendAddress(String ip, int port) {
        log.d(TAG, "addSendAddress(), ip: " + ip + ", port: " + port);
        InetSocketAddress addr = new InetSocketAddress(ip, port);
        // InetSocketAddress equality compares host and port, so registering the same target twice
        // keeps only one entry.
        if (!mSendAddrs.contains(addr)) {
            mSendAddrs.add(addr);
        }
    }

    @Override
    public int send(byte[] data, int offset, int len) {
        int iRet = -1;
        try {
            for (InetSocketAddress addr : mSendAddrs) {
                DatagramPacket packet = new DatagramPacket(data, offset, len);
                packet.setSocketAddress(addr);
                if (!isActive()) {
                    log.e(TAG, "socket closed!");
                    return -1;
                }

                mSocket.send(packet);
                iRet = len;
                log.v(TAG, "send size: " + iRet);
            }
        } catch (IOException ex) {
            setActive(false);
            iRet = -1;
            log.e(TAG, "send error: " + ex);
        }

        return iRet;
    }

    @Override
    public int send(IData data) {
        int iRet = -1;
        if (data.getLength() > mMaxPacketLength) {
            if (data instanceof Message) {
                Message msg = (Message) data;
                List<Message> messages = msg.split(mMaxPacketLength);
                for (Message m : messages) {
                    m.encode();
                    if (!isActive()) {
                        log.e(TAG, "socket closed!");
                        return -1;
                    }

                    iRet = send(m.getData(), m.getOffset(), m.getLength());
                }
            } else {
                // Any data that is not a Message is cast to DataPacket.
                DataPacket pkt = (DataPacket) data;
                List<DataPacket> packets = pkt.split(mMaxPacketLength);
                for (DataPacket p : packets) {
                    if (!isActive()) {
                        log.e(TAG, "socket closed!");
                        return -1;
                    }

                    iRet = send(p.getData(), p.getOffset(), p.getLength());
                }
            }
        } else {
            if (data instanceof Message) {
                ((Message) data).encode();
            }

            if (isActive()) {
                iRet = send(data.getData(), data.getOffset(), data.getLength());
            } else {
                iRet = -1;
                log.e(TAG, "socket closed!");
            }
        }

        return iRet;
    }

    @Override
    public IData receive() {
        DataPacket packet = new DataPacket(mMaxPacketLength);
        DatagramPacket dgPacket = new DatagramPacket(packet.getData(), packet.getOffset(), packet.getLength());
        try {
            mSocket.receive(dgPacket);
            packet.setLength(dgPacket.getLength());
            log.v(TAG, "recv size: " + packet.getLength());
        } catch (IOException ex) {
            setActive(false);
            log.e(TAG, "recv error: " + ex);
            return null;
        }

        // The sender of the first received datagram becomes the remote peer; later senders do not
        // replace it.
        if (getRemoteIp() == null) {
            setRemoteIp(dgPacket.getAddress().getHostAddress());
            setRemotePort(dgPacket.getPort());
        }

        return packet;
    }

    @Override
    public void onRecvFirstPacket(String ip, int port) {
        log.d(TAG, "onRecvFirstPacket(), ip: " + ip + ", port: " + port);
        // Adds the first sender as a send target, so later sends also reach it.
        addSendAddress(ip, port);
    }
}
