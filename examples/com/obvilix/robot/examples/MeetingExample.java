/*
 * Streams RTP between two AVMeetings built from one MeetingHost, first with RTP over UDP and then
 * with RTP sessions, and prints what the receiver's callbacks get. exchange builds a receiver and
 * a sender and registers receiver callbacks for payload 96, which prints a NAL type, and for
 * payload 98. It then joins the receiver to the host and sends. Only the UDP run has the relay
 * drop one video packet and send H.264 access units. After that run, the test prints any
 * "/media/room/redirect" requests the main service received. Each exchange closes the sender twice
 * and then the receiver.
 */
package com.obvilix.robot.examples;

import com.obvilix.robot.video.av.AVMeeting;
import com.obvilix.robot.video.av.MeetingHost;
import com.obvilix.robot.video.av.TransferType;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.RtpIdent;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.sdk.ChannelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** 006: two AVMeetings streaming RTP to each other through the media server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingExample {

    private static void print(String text) {
        System.out.println("[006] " + text);
    }

    private static RtpIdent ident(int payloadType, int ssrc) {
        RtpIdent ident = new RtpIdent(payloadType, ssrc);
        ident.Role = "Robot";
        ident.Id = ssrc;
        return ident;
    }

    private static void receive(String name, Channel channel, RtpIdent ident) {
        // For payload 96 the NAL type is the low five bits of the byte after a four-byte start
        // code. For example, 0x67 & 0x1f is 7 and 0x65 & 0x1f is 5.
        channel.registRtpCallBacker(ident, data -> print(name + " received " + data.getLength()
                + " bytes, payload " + ident.PayloadType
                + (ident.PayloadType == 96 ? ", NAL type " + (data.getData()[data.getOffset() + 4] & 0x1f) : "")));
        // Only an RtpOverUdpChannel has an unpacker added for the ident; the session channel gets
        // the callback alone.
        if (channel instanceof RtpOverUdpChannel) {
            ((RtpOverUdpChannel) channel).addUnpacker(ident, null);
        }
    }

    /**
     * Takes pairs of (NAL header byte, NAL length) and writes each NAL as the start code, the
     * header and then length minus 1 zero bytes. For example, (0x67,12,0x68,5,0x65,2500) gives
     * 16+9+2504 = 2529 bytes. An odd count of arguments throws when reading nals[i+1], and a
     * length of 0 throws NegativeArraySizeException.
     */
    private static byte[] accessUnit(int... nals) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < nals.length; i += 2) {
            out.write(new byte[] {0, 0, 0, 1}, 0, 4);
            out.write(nals[i]);
            out.write(new byte[nals[i + 1] - 1], 0, nals[i + 1] - 1);
        }
        return out.toByteArray();
    }

    private static void exchange(String name, int transferType, MeetingHost host) throws Exception {
        ChannelConfig config = new ChannelConfig();
        config.transferType = transferType;
        AVMeeting receiver = host.meeting(config);
        AVMeeting sender = host.meeting(config);
        print(name + ": channels " + sender.getChannel().getClass().getSimpleName() + " port "
                + sender.getChannel().getLocalPort() + " -> relay -> port " + receiver.getChannel().getLocalPort());
        receive("receiver", receiver.getChannel(), ident(96, 1001));
        receive("receiver", receiver.getChannel(), ident(98, 1001));
        host.join(receiver);
        if (transferType == TransferType.RTPOVERUDP) {
            // The relay drops the third video packet one time only, so the 2529-byte unit crosses
            // the relay with a gap.
            host.relay.dropOnce(96, 3);
            print("relay drops video packet 3 once; sending SPS 12, PPS 5, IDR 2500 bytes");
            // The last argument grows with each unit: 3000 and then 6000 for video, and 20, 40 and
            // 60 for the audio frames below.
            MeetingHost.send(sender.getChannel(), ident(96, 1001), accessUnit(0x67, 12, 0x68, 5, 0x65, 2500), 3000);
            Thread.sleep(300);
            MeetingHost.send(sender.getChannel(), ident(96, 1001), accessUnit(0x41, 40), 6000);
        }
        for (int i = 1; i <= 3; i++) {
            // The three audio payloads are 31, 32 and 33 zero bytes.
            MeetingHost.send(sender.getChannel(), ident(98, 1001), new byte[30 + i], 20 * i);
        }
        Thread.sleep(500);
        // The second close on the same sender shows that a repeated close goes through. The print
        // then shows the state of the sender's channel.
        sender.close();
        sender.close();
        receiver.close();
        print(name + ": closed twice, channel " + sender.getChannel());
    }

    @Test
    public void run() throws Exception {
        // host's part: the main service, the media server and the meeting as the app fills it
        MeetingHost host = new MeetingHost();

        exchange("RTP over UDP", TransferType.RTPOVERUDP, host);
        // The filter runs after the UDP exchange, which is the run where the relay dropped a
        // packet, and each printed message is a request the main service received.
        host.main.received.stream().filter(r -> r.optString("cmd").equals("/media/room/redirect"))
                .forEach(r -> print("resend asked of the main service: " + r));
        exchange("RTP session", TransferType.JRTPLIB, host);
        host.close();
    }
}
