package com.obvilix.robot.examples;

import android.app.Activity;

import com.obvilix.robot.stubs.DeviceStandIn;
import com.obvilix.robot.video.av.AVMeeting;
import com.obvilix.robot.video.av.AudioModule;
import com.obvilix.robot.video.av.AudioOutput;
import com.obvilix.robot.video.av.CameraView;
import com.obvilix.robot.video.av.EncoderType;
import com.obvilix.robot.video.av.MeetingHost;
import com.obvilix.robot.video.av.UserView;
import com.obvilix.robot.video.codec.ilbc.IlbcDecoder;
import com.obvilix.robot.video.codec.ilbc.IlbcEncoder;
import com.obvilix.robot.video.command.RoomUser;
import com.obvilix.robot.video.sdk.ChannelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** 006/007: audio from a microphone through encoders, RTP and the media server to the speaker. */
@RunWith(RobolectricTestRunner.class)
public class AudioExample {

    private static void print(String text) {
        System.out.println("[007] " + text);
    }

    /**
     * Counts the encoded frames from the "Audio encode len" lines that ShadowLog holds. The log is
     * not cleared between the silence and speech steps, so the speech count includes the frames
     * sent during silence.
     */
    private static long sent() {
        return ShadowLog.getLogsForTag("AudioInput").stream().filter(i -> i.msg.startsWith("Audio encode len")).count();
    }

    @Test
    public void run() throws Exception {
        // host's part: the robot's microphone, speaker and codecs, main service, media server
        DeviceStandIn.install();
        MeetingHost host = new MeetingHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ChannelConfig config = new ChannelConfig();
        config.enableVideo = false;
        AVMeeting receiver = host.meeting(config);
        AVMeeting sender = host.meeting(config);
        host.join(receiver);
        // Level 0 is the silent step and 8000 the speech step, as the printed labels name them.
        DeviceStandIn.speak(0);
        UserView tile = new UserView(activity, new RoomUser("Robot", 1001), receiver);
        CameraView camera = new CameraView(activity, sender);
        Thread.sleep(1000);
        print("hard path, silence: frames sent " + sent() + ", PCM bytes played " + DeviceStandIn.bytesPlayed.get());
        DeviceStandIn.speak(8000);
        Thread.sleep(1500);
        print("hard path, speech: frames sent " + sent() + ", PCM bytes played " + DeviceStandIn.bytesPlayed.get());
        camera.close();
        tile.close();

        // Clearing the log and zeroing bytesPlayed makes the soft-path counts start from zero
        // instead of adding to the hard path's totals.
        ShadowLog.clear();
        DeviceStandIn.bytesPlayed.set(0);
        AudioOutput output = new AudioOutput(receiver.getChannel(), EncoderType.SOFT_ENCODER);
        output.open();
        AudioModule send = new AudioModule(sender.getChannel(), EncoderType.SOFT_ENCODER, true, false);
        send.open();
        Thread.sleep(1500);
        print("soft path: frames sent " + sent() + ", PCM bytes played " + DeviceStandIn.bytesPlayed.get());
        // The 300 ms wait before the snapshot lets the mute take effect. The printed number is
        // then only the growth in bytesPlayed during the following second.
        output.setMute(true);
        Thread.sleep(300);
        int muted = DeviceStandIn.bytesPlayed.get();
        Thread.sleep(1000);
        print("muted: PCM bytes played in the next second " + (DeviceStandIn.bytesPlayed.get() - muted));
        send.close();
        output.close();

        // The 480 bytes are 240 two-byte samples. The print calls them a 30 ms frame, and 240
        // samples in 0.030 s is 8000 samples per second.
        byte[] pcm = new byte[480];
        for (int i = 0; i < pcm.length; i += 2) {
            // Only the second byte of each pair is written; the first stays zero. The value is at
            // most 40, for example i=20 gives 40*sin(1.0), which is about 33.
            pcm[i + 1] = (byte) (40 * Math.sin(i / 20.0));
        }
        byte[] coded = new byte[480];
        byte[] decoded = new byte[480];
        // encode returns the number of coded bytes, and that length bounds what decode reads back;
        // decode's return value is printed as PCM bytes.
        int codedLength = new IlbcEncoder().encode(pcm, 0, pcm.length, coded, 0, coded.length);
        print("iLBC: 30 ms frame of " + pcm.length + " bytes -> " + codedLength + " coded -> "
                + new IlbcDecoder().decode(coded, 0, codedLength, decoded, 0, decoded.length) + " bytes of PCM");

        host.close();
    }
}
