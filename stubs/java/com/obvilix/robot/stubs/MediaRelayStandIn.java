package com.obvilix.robot.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the media server that AVMeeting streams to (a server, not in this repo): a UDP relay
 * on the loopback interface that forwards each RTP packet it receives to the other meeting members
 * it has heard from. It can drop a chosen packet once, to make a loss.
 */
public class MediaRelayStandIn {
    private final DatagramSocket mSocket;
    private final Set<SocketAddress> mMembers = new CopyOnWriteArraySet<>();
    private final Set<Integer> mDropOnce = new CopyOnWriteArraySet<>();

    public MediaRelayStandIn() throws IOException {
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        new Thread(this::relay).start();
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    public int memberCount() {
        return mMembers.size();
    }

    /** The first packet of this payload type and sequence number is dropped. */
    public void dropOnce(int payloadType, int sequNo) {
        mDropOnce.add(key(payloadType, sequNo));
    }

    private static int key(int payloadType, int sequNo) {
        return (payloadType & 0x7f) << 16 | (sequNo & 0xffff);
    }

    private void relay() {
        byte[] buffer = new byte[65536];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mSocket.receive(packet);
                SocketAddress from = packet.getSocketAddress();
                mMembers.add(from);
                if (packet.getLength() >= 12 && mDropOnce.remove(key(buffer[1],
                        (buffer[2] & 0xff) << 8 | (buffer[3] & 0xff)))) {
                    continue;
                }
                for (SocketAddress member : mMembers) {
                    if (!member.equals(from)) {
                        mSocket.send(new DatagramPacket(buffer, packet.getLength(), member));
                    }
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    public void close() {
        mSocket.close();
    }
}
