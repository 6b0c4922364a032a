package com.obvilix.robot.video.av;

import static org.junit.Assert.assertTrue;

import com.obvilix.robot.stubs.MainServiceStandIn;
import com.obvilix.robot.stubs.MediaRelayStandIn;
import com.obvilix.robot.video.net.Channel;
import com.obvilix.robot.video.net.RtpIdent;
import com.obvilix.robot.video.net.RtpOverUdpChannel;
import com.obvilix.robot.video.rtp.RtpPacket;
import com.obvilix.robot.video.sdk.ChannelConfig;
import com.obvilix.robot.video.sdk.Event;
import com.obvilix.robot.video.sdk.MeetingInfo;
import com.obvilix.robot.video.sdk.RobotUser;
import com.obvilix.robot.video.sdk.YYDVideoServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host side of a meeting, for the tests and the examples: main service and media relay
 * stand-ins, robot 1001 logged in through YYDVideoServer, its MeetingInfo filled as an app fills it.
 */
public class MeetingHost {
    public final MainServiceStandIn main = new MainServiceStandIn().addAccount(1001, "Kitchen robot");
    public final MediaRelayStandIn relay;
    private final List<AVMeeting> meetings = new ArrayList<>();

    public MeetingHost() throws Exception {
        main.start();
        relay = new MediaRelayStandIn();
        YYDVideoServer server = YYDVideoServer.getInstance();
        server.init(RuntimeEnvironment.getApplication());
        CountDownLatch loggedIn = new CountDownLatch(1);
        // The listener is registered before connect, so the LoginResponse event cannot arrive
        // before anyone is listening.
        server.registerEventListener((event, object) -> {
            if (event == Event.LoginResponse) {
                loggedIn.countDown();
            }
        });
        server.getOption().setLogInId(1001);
        server.connect();
        // Fails the setup if the login has not been answered within five seconds.
        assertTrue(loggedIn.await(5, TimeUnit.SECONDS));
        MeetingInfo info = server.getMeetingInfo();
        info.VideoServer_UdpIp = "127.0.0.1";
        info.VideoServer_UdpPort = relay.getPort();
        info.LocalUser = new RobotUser(1001);
        info.RoomId = 7;
        info.VideoWidth = 320;
        info.VideoHeight = 240;
    }

    public AVMeeting meeting(ChannelConfig config) {
        AVMeeting meeting = new AVMeeting(config);
        // Kept so that close can end every meeting made through the host.
        meetings.add(meeting);
        return meeting;
    }

    /** A packet from the meeting, so the relay has heard from it. */
    public void join(AVMeeting meeting) throws InterruptedException {
        int members = relay.memberCount();
        // A three-byte audio packet with SSRC 0x7fff, apart from the SSRCs the tests receive on.
        send(meeting.getChannel(), new RtpIdent(98, 0x7fff), new byte[] {1, 2, 3}, 0);
        // Polls every 20 ms for up to 2 s until the relay counts a new member, and does not fail
        // if none appears.
        for (int i = 0; i < 100 && relay.memberCount() == members; i++) {
            Thread.sleep(20);
        }
    }

    /** Sends data as one RTP frame of the ident, adding its packer to an RTP-over-UDP channel first. */
    public static void send(Channel channel, RtpIdent ident, byte[] data, int timestamp) {
        // A packer is added only the first time an ident is seen on the channel.
        if (channel instanceof RtpOverUdpChannel && ((RtpOverUdpChannel) channel).getRtpPacker(ident) == null) {
            ((RtpOverUdpChannel) channel).addRtpPacker(ident);
        }
        // Every frame is made with sequence number 0, and the timestamp is the caller's.
        channel.send(RtpPacket.createCopy(ident, (short) 0, timestamp, data, 0, data.length));
    }

    public void close() throws Exception {
        for (AVMeeting meeting : meetings) {
            meeting.close();
        }
        relay.close();
        YYDVideoServer.getInstance().disConnect();
        main.stop();
    }
}
