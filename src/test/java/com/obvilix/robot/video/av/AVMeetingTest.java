/*
 * Runs two AVMeetings through MeetingHost's relay and checks that RTP frames sent by meeting a
 * arrive intact at meeting b. Both the RTP-over-UDP and the JRTPLIB transfer types are covered.
 * Video frames are access units built from NAL units, each with a 4-byte start code, and the
 * receiver is expected to hand back each NAL separately with its start code. Other tests cover a
 * resend after a dropped packet, a meeting made with no server address, and closing twice.
 */
package com.obvilix.robot.video.av;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvilix.robot.video.command.IData;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.RtpIdent;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.sdk.ChannelConfig;
import com.obvilix.robot.video.sdk.Role;
import com.obvilix.robot.video.sdk.YYDVideoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AVMeetingTest {
    static final int SSRC_A = 1001;
    static final int SSRC_B = 1002;

    private MeetingHost host;
    private AVMeeting a;
    private AVMeeting b;

    @Before
    public void setUp() throws Exception {
        host = new MeetingHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Two meetings through the relay; the receiver b is built first, so resend requests reach a. */
    private void meet(int transferType) throws Exception {
        ChannelConfig config = new ChannelConfig();
        config.transferType = transferType;
        b = host.meeting(config);
        a = host.meeting(config);
        assertNotNull(a.getChannel());
        assertNotNull(b.getChannel());
    }

    /**
     * Role and id both come from the SSRC, so the idents of one sender differ only in payload
     * type.
     */
    private static RtpIdent ident(int payloadType, int ssrc) {
        RtpIdent ident = new RtpIdent(payloadType, ssrc);
        ident.Role = Role.Robot;
        ident.Id = ssrc;
        return ident;
    }

    private static BlockingQueue<byte[]> receive(Channel channel, RtpIdent ident) {
        BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        channel.registRtpCallBacker(ident, data ->
                queue.add(Arrays.copyOfRange(data.getData(), data.getOffset(), data.getOffset() + data.getLength())));
        if (channel instanceof RtpOverUdpChannel) {
            ((RtpOverUdpChannel) channel).addUnpacker(ident, null);
        }
        return queue;
    }

    /** b speaks first, so the relay has heard from it before a sends. */
    private void join() throws Exception {
        host.join(b);
    }

    static byte[] nal(int header, int length) {
        byte[] nal = new byte[length];
        nal[0] = (byte) header;
        for (int i = 1; i < length; i++) {
            // Filler after the header byte: i*13 cut down to a byte, so the bytes vary from one
            // position to the next.
            nal[i] = (byte) (i * 13);
        }
        return nal;
    }

    static byte[] withStartCode(byte[]... nals) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nal : nals) {
            // Each NAL gets the four-byte start code 00 00 00 01, which is the form the video
            // tests expect back for each NAL.
            out.write(new byte[] {0, 0, 0, 1}, 0, 4);
            out.write(nal, 0, nal.length);
        }
        return out.toByteArray();
    }

    private void assertNalsArrive(BlockingQueue<byte[]> got, byte[]... nals) throws InterruptedException {
        for (byte[] nal : nals) {
            // Each NAL must come back on its own, with its start code, within five seconds.
            assertArrayEquals(withStartCode(nal), got.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void rtpOverUdpCarriesAnAccessUnitAndAudioFrames() throws Exception {
        meet(TransferType.RTPOVERUDP);
        BlockingQueue<byte[]> video = receive(b.getChannel(), ident(96, SSRC_A));
        BlockingQueue<byte[]> audio = receive(b.getChannel(), ident(98, SSRC_A));
        join();
        // At 2500 bytes the IDR slice is far larger than the others and travels in several
        // fragments.
        byte[] sps = nal(0x67, 12), pps = nal(0x68, 5), idr = nal(0x65, 2500);
        MeetingHost.send(a.getChannel(), ident(96, SSRC_A), withStartCode(sps, pps, idr), 3000);
        // the receiver holds one packet back until the next arrives
        MeetingHost.send(a.getChannel(), ident(96, SSRC_A), withStartCode(nal(0x41, 40)), 6000);
        assertNalsArrive(video, sps, pps, idr);

        for (int i = 1; i <= 4; i++) {
            // Four audio frames with timestamps 20 apart; the fourth is sent only to release the
            // third, so only three are checked.
            MeetingHost.send(a.getChannel(), ident(98, SSRC_A), nal(0x21, 30 + i), 20 * i);
        }
        for (int i = 1; i <= 3; i++) {
            assertArrayEquals(nal(0x21, 30 + i), audio.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void lostPacketIsAskedForAndResent() throws Exception {
        meet(TransferType.RTPOVERUDP);
        BlockingQueue<byte[]> video = receive(b.getChannel(), ident(96, SSRC_A));
        join();
        host.relay.dropOnce(96, 3); // the middle fragment of the IDR slice
        byte[] sps = nal(0x67, 12), pps = nal(0x68, 5), idr = nal(0x65, 2500);
        MeetingHost.send(a.getChannel(), ident(96, SSRC_A), withStartCode(sps, pps, idr), 3000);
        // Leaves time for the receiver to notice the gap and ask for packet 3 before the next
        // frame is sent.
        Thread.sleep(300);
        MeetingHost.send(a.getChannel(), ident(96, SSRC_A), withStartCode(nal(0x41, 40)), 6000);
        assertNalsArrive(video, sps, pps, idr);
        // The resend request reached the main service as a /media/room/redirect command carrying
        // sequno 3.
        assertTrue(host.main.received.stream().anyMatch(r -> r.optInt("sequno", -1) == 3
                && "/media/room/redirect".equals(r.optString("cmd"))));
    }

    @Test
    public void rtpSessionCarriesAudioFrames() throws Exception {
        meet(TransferType.JRTPLIB);
        BlockingQueue<byte[]> audio = receive(b.getChannel(), ident(98, SSRC_A));
        join();
        for (int i = 1; i <= 3; i++) {
            MeetingHost.send(a.getChannel(), ident(98, SSRC_A), nal(0x21, 50 + i), 0);
            // With this transfer type each frame is checked right after it is sent, and no later
            // frame is needed to release it.
            assertArrayEquals(nal(0x21, 50 + i), audio.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void meetingBeforeTheServerAddressIsKnownReturnsWithoutAChannel() throws Exception {
        // The host's constructor set the address, and clearing it makes the meeting start without
        // one.
        YYDVideoServer.getInstance().getMeetingInfo().VideoServer_UdpIp = null;
        AVMeeting[] made = new AVMeeting[1];
        // The meeting is built on a daemon thread that is joined for five seconds, so a
        // constructor that blocks fails the test instead of hanging the run.
        Thread maker = new Thread(() -> made[0] = new AVMeeting(new ChannelConfig()));
        maker.setDaemon(true);
        maker.start();
        maker.join(5000);
        assertFalse(maker.isAlive());
        assertNull(made[0].getChannel());
    }

    @Test
    public void closeEndsTheChannelOnce() throws Exception {
        meet(TransferType.RTPOVERUDP);
        Channel channel = a.getChannel();
        a.close();
        assertTrue(!channel.isOpened());
        assertNull(a.getChannel());
        // A second close must return without error.
        a.close();
    }
}
