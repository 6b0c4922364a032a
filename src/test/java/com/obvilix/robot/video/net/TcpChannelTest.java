/*
 * Exercises the TCP command channel end to end over loopback. A ServerListener accepts connections
 * and queues each new server-side TcpChannel; tests register per-command callbacks that push
 * decoded messages into their own queues, then poll with a five-second limit. Other tests check
 * the message framing byte by byte and how the receiver skips heartbeats, unknown commands and
 * declared surplus bytes. They also check that HeartChecker closes a silent channel and that a
 * UdpChannel sends to an added address. The listener started by listen() is stopped after each
 * test.
 */
package com.obvilix.robot.video.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvilix.robot.video.command.DataPacket;
import com.obvilix.robot.video.command.FriendAddRequest;
import com.obvilix.robot.video.command.FriendAddResponse;
import com.obvilix.robot.video.command.HeartRequest;
import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.command.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TcpChannelTest {
    private ServerListener listener;
    /**
     * Server-side channels in the order the listener accepts them; tests poll right after each
     * client connects to pair client and server.
     */
    private final BlockingQueue<TcpChannel> accepted = new LinkedBlockingQueue<>();

    private int listen() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system, and the probe is closed before the
        // listener binds it; start() must report true before clients connect.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        listener = new ServerListener(port);
        listener.setChannelListener(channel -> accepted.add((TcpChannel) channel));
        assertTrue(listener.start());
        return port;
    }

    @After
    public void tearDown() {
        if (listener != null) {
            listener.stop();
        }
    }

    private static BlockingQueue<IData> receiveInto(Channel channel, int cmdId) {
        BlockingQueue<IData> queue = new LinkedBlockingQueue<>();
        // Only messages with this command id reach the returned queue.
        channel.registCmdTypeCallBacker(cmdId, queue::add);
        return queue;
    }

    @Test
    public void acceptedChannelExchangesCommandsBothWays() throws Exception {
        int port = listen();
        TcpChannel client = new TcpChannel("127.0.0.1", port);
        BlockingQueue<IData> replies = receiveInto(client, FriendAddResponse.CMDID);
        // The reply callback is registered before open(), which returns 0 on success.
        assertEquals(0, client.open());
        TcpChannel server = accepted.poll(5, TimeUnit.SECONDS);
        assertNotNull(server);
        BlockingQueue<IData> requests = receiveInto(server, FriendAddRequest.CMDID);
        // The accepted channel is opened only after its request callback is in place.
        assertEquals(0, server.open());

        FriendAddRequest req = new FriendAddRequest();
        req.setId(1001);
        req.setNumberType("Robot");
        req.setNumber(1002);
        req.setBody(DataPacket.createCopy(new byte[] {1, 2, 3}, 0, 3));
        client.send(req);
        FriendAddRequest got = (FriendAddRequest) requests.poll(5, TimeUnit.SECONDS);
        assertEquals(1001, got.getId());
        // Role was never set yet comes back as Robot, while the number type is what setNumberType
        // gave.
        assertEquals("Robot", got.getRole());
        assertEquals("Robot", got.getNumberType());
        assertEquals(1002, got.getNumber());
        DataPacket body = got.getBody();
        assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOfRange(body.getData(), body.getOffset(), body.getOffset() + 3));

        FriendAddResponse resp = new FriendAddResponse();
        resp.setRet(5);
        server.send(resp);
        assertEquals(5, ((FriendAddResponse) replies.poll(5, TimeUnit.SECONDS)).getRet());

        client.close();
        server.close();
    }

    @Test
    public void messageWireLayout() {
        FriendAddRequest req = new FriendAddRequest();
        req.setNumber(1002);
        req.setBody(DataPacket.createCopy(new byte[] {9, 8}, 0, 2));
        // encode() fills the message buffer and returns the used length; the buffer may be longer,
        // hence the copy.
        int length = req.encode();
        byte[] wire = Arrays.copyOf(req.getData(), length);
        // The expected JSON has no type key, as no number type is set, and keeps the key order
        // encode writes.
        String json = "{\"type\":null,\"number\":1002,\"id\":0,\"role\":\"Robot\",\"cmd\":\"/media/friend/add\"}"
                .replace("\"type\":null,", "");
        int jsonLen = json.getBytes().length;
        // The layout is a 12-byte header, a 4-byte JSON length, the JSON, a 4-byte body length,
        // then the body: 12 + 4 + jsonLen + 4 + 2 for this 2-byte body.
        assertEquals(12 + 4 + jsonLen + 4 + 2, length);
        // The header is a byte of value 2 and seven zero bytes, then at offset 8 the big-endian
        // length of everything after the 12-byte header.
        assertEquals(2, wire[0]);
        assertArrayEquals(new byte[7], Arrays.copyOfRange(wire, 1, 8));
        assertEquals(4 + jsonLen + 4 + 2, NtoH.getInt(wire, 8));
        assertEquals(jsonLen, NtoH.getInt(wire, 12));
        assertEquals(json, new String(wire, 16, jsonLen));
        assertEquals(2, NtoH.getInt(wire, 16 + jsonLen));
        assertArrayEquals(new byte[] {9, 8}, Arrays.copyOfRange(wire, 20 + jsonLen, length));

        // back from the wire: the JSON is kept, and the body is found after it
        FriendAddRequest decoded = new FriendAddRequest();
        decoded.setData(wire, 0, length);
        decoded.decode();
        assertEquals(json, decoded.getParamJson());
        // A message that was never decoded still finds the body by reading the JSON length from
        // the bytes.
        FriendAddRequest unread = new FriendAddRequest();
        unread.setData(wire, 0, length);
        DataPacket body = unread.getBody();
        assertArrayEquals(new byte[] {9, 8}, Arrays.copyOfRange(body.getData(), body.getOffset(), body.getOffset() + body.getLength()));

        // a large message goes in pieces no longer than asked for, which carry the whole body
        req.setBody(DataPacket.createCopy(new byte[3000], 0, 3000));
        int carried = 0;
        // Every encoded piece, header and JSON included, must fit in 1024 bytes, and the bodies of
        // the pieces must add up to the 3000 bytes sent.
        for (Message piece : req.split(1024)) {
            assertTrue(piece.encode() <= 1024);
            carried += piece.getBodyLen();
        }
        assertEquals(3000, carried);
    }

    private static byte[] frame(Message msg) {
        int length = msg.encode();
        // Trims the buffer to the length encode() reports.
        return Arrays.copyOf(msg.getData(), length);
    }

    @Test
    public void receiveSkipsHeartbeatsUnknownCommandsAndSurplusBytes() throws Exception {
        int port = listen();
        try (Socket raw = new Socket("127.0.0.1", port)) {
            TcpChannel server = accepted.poll(5, TimeUnit.SECONDS);
            BlockingQueue<IData> requests = receiveInto(server, FriendAddRequest.CMDID);
            server.open();
            DataOutputStream out = new DataOutputStream(raw.getOutputStream());

            out.write(new byte[8]); // heartbeat
            byte[] unknown = "{\"cmd\":\"/no/such/command\"}".getBytes();
            // A well-formed frame for a command with no callback: byte 2, seven zeros, the length,
            // the JSON, then a 3-byte body.
            out.write(2);
            out.write(new byte[7]);
            out.writeInt(4 + unknown.length + 4 + 3);
            out.writeInt(unknown.length);
            out.write(unknown);
            out.writeInt(3);
            out.write(new byte[3]);
            FriendAddRequest surplus = new FriendAddRequest();
            surplus.setNumber(1);
            byte[] first = frame(surplus);
            // declares five bytes more than it holds; they are skipped
            int msgLen = NtoH.getInt(first, 8) + 5;
            // Writes the larger length back at offset 8 in network order; the five filler bytes
            // are written right after the frame.
            HtoN.encode(first, 8, msgLen);
            out.write(first);
            out.write(new byte[5]);
            FriendAddRequest next = new FriendAddRequest();
            next.setNumber(2);
            out.write(frame(next));
            out.flush();

            // Only the two requests reach the callback, in order, so the heartbeat, the unknown
            // command and the filler were each consumed without shifting the stream.
            assertEquals(1, ((FriendAddRequest) requests.poll(5, TimeUnit.SECONDS)).getNumber());
            assertEquals(2, ((FriendAddRequest) requests.poll(5, TimeUnit.SECONDS)).getNumber());
            server.close();
        }
    }

    @Test
    public void heartCheckerKeepsALiveChannelAndDropsASilentOne() throws Exception {
        Field interval = HeartChecker.class.getDeclaredField("mHeartInterval");
        interval.setAccessible(true);
        // The private static interval is set to 1 through reflection so checks come quickly; the
        // finally block sets it back to 10.
        interval.set(null, 1L);
        HeartChecker.setSupportHeart(true);
        int port = listen();
        TcpChannel live = new TcpChannel("127.0.0.1", port);
        TcpChannel silent = new TcpChannel("127.0.0.1", port);
        // Each client is opened and its accepted channel polled before the next connects, so
        // liveServer and silentServer pair with the right clients.
        live.open();
        TcpChannel liveServer = accepted.poll(5, TimeUnit.SECONDS);
        silent.open();
        TcpChannel silentServer = accepted.poll(5, TimeUnit.SECONDS);
        for (TcpChannel channel : new TcpChannel[] {liveServer, silentServer}) {
            // Registered with ChannelManagement, whose closeAllChannel closes both at the end.
            ChannelManagement.addChannel(channel);
            channel.open();
        }
        try {
            // Fifteen heartbeats 300 ms apart span about 4.5 s, while the silent client sends
            // nothing.
            for (int i = 0; i < 15; i++) {
                live.send(new HeartRequest());
                Thread.sleep(300);
            }
            assertTrue(liveServer.isOpened());
            assertFalse(silentServer.isOpened());
        } finally {
            // Resets the shared static state: the live channel leaves the checker, heartbeats are
            // turned off and the interval goes back to 10.
            HeartChecker.removeChannel(liveServer.getChannelId());
            HeartChecker.setSupportHeart(false);
            interval.set(null, 10L);
            ChannelManagement.closeAllChannel();
            live.close();
            silent.close();
        }
    }

    @Test
    public void udpChannelSendsToAddedAddress() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0)) {
            peer.setSoTimeout(5000);
            // Port 0 lets the system choose the local port; send() goes to the address added next.
            UdpChannel channel = new UdpChannel(0);
            channel.addSendAddress("127.0.0.1", peer.getLocalPort());
            assertEquals(0, channel.open());
            channel.send(DataPacket.createCopy(new byte[] {4, 5, 6}, 0, 3));
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            peer.receive(packet);
            // The datagram holds just the three payload bytes, with no framing added.
            assertArrayEquals(new byte[] {4, 5, 6}, Arrays.copyOf(packet.getData(), packet.getLength()));
            channel.close();
        }
    }
}
