/*
 * Checks audio end to end through MeetingHost. Microphone input from DeviceStandIn is encoded by
 * one meeting, relayed, and played by another. DeviceStandIn counts the bytes played, and the
 * AudioInput log gives the number of frames sent. The last test also round-trips iLBC frames
 * through the encoder and decoder.
 */
package com.obvilix.robot.video.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvilix.robot.stubs.DeviceStandIn;
import com.obvilix.robot.video.codec.ilbc.IlbcDecoder;
import com.obvilix.robot.video.codec.ilbc.IlbcEncoder;
import com.obvilix.robot.video.command.RoomUser;
import com.obvilix.robot.video.sdk.ChannelConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private MeetingHost host;

    @Before
    public void setUp() throws Exception {
        DeviceStandIn.install();
        host = new MeetingHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    static int framesSent() {
        // Each encoded frame logs one line starting "Audio encode len", so the count of those
        // lines is the number of frames sent.
        return (int) ShadowLog.getLogsForTag("AudioInput").stream()
                .filter(item -> item.msg.startsWith("Audio encode len")).count();
    }

    static boolean awaitPlayed(int bytes) throws InterruptedException {
        // Polls every 50 ms for up to 5 s and returns whether the count got there, rather than
        // failing by itself.
        for (int i = 0; i < 100 && DeviceStandIn.bytesPlayed.get() < bytes; i++) {
            Thread.sleep(50);
        }
        return DeviceStandIn.bytesPlayed.get() >= bytes;
    }

    @Test
    public void speechFromTheCameraViewIsPlayedByTheUserViewAndSilenceIsNotSent() throws Exception {
        ChannelConfig config = new ChannelConfig();
        config.enableVideo = false;
        AVMeeting b = host.meeting(config);
        AVMeeting a = host.meeting(config);
        host.join(b);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceStandIn.speak(0);
        UserView tile = new UserView(activity, new RoomUser("Robot", 1001), b);
        CameraView camera = new CameraView(activity, a);
        Thread.sleep(800);
        // After 800 ms of speak(0) input the log shows no encoded frame, meaning silence is not
        // sent.
        assertEquals(0, framesSent());

        DeviceStandIn.speak(8000);
        // Waits for at least 3 * 5512 = 16536 bytes to be played on the receiving side.
        assertTrue(awaitPlayed(3 * 5512));
        assertTrue(framesSent() > 0);
        camera.close();
        tile.close();
    }

    @Test
    public void softAudioModulesCarrySpeechAndMuteSilencesIt() throws Exception {
        AVMeeting b = host.meeting(new ChannelConfig());
        AVMeeting a = host.meeting(new ChannelConfig());
        host.join(b);
        DeviceStandIn.speak(8000);
        AudioOutput output = new AudioOutput(b.getChannel(), EncoderType.SOFT_ENCODER);
        assertTrue(output.open());
        // The sender is an AudioModule with flags true, false and the player is an AudioOutput;
        // both use the soft encoder.
        AudioModule send = new AudioModule(a.getChannel(), EncoderType.SOFT_ENCODER, true, false);
        assertTrue(send.open());
        assertTrue(awaitPlayed(3 * 5512));

        output.setMute(true);
        // Half a second lets audio already on its way finish playing before the count is taken.
        Thread.sleep(500);
        int played = DeviceStandIn.bytesPlayed.get();
        Thread.sleep(800);
        // No byte is played during the next 800 ms while muted.
        assertEquals(played, DeviceStandIn.bytesPlayed.get());
        send.close();
        output.close();
    }

    @Test
    public void ilbcFramesComeBackAtTheirLength() {
        IlbcEncoder encoder = new IlbcEncoder();
        IlbcDecoder decoder = new IlbcDecoder();
        byte[] pcm = new byte[2 * 480]; // two 30 ms frames at 8 kHz
        for (int i = 0; i < pcm.length; i += 2) {
            short sample = (short) (6000 * Math.sin(i / 20.0));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        byte[] coded = new byte[pcm.length];
        // Encodes into a buffer the size of the input; the coded length must be positive and
        // shorter than the input.
        int codedLength = encoder.encode(pcm, 0, pcm.length, coded, 0, coded.length);
        assertTrue(codedLength > 0 && codedLength < pcm.length);
        byte[] decoded = new byte[pcm.length];
        assertEquals(pcm.length, decoder.decode(coded, 0, codedLength, decoded, 0, decoded.length));
        for (int i = 0; i < pcm.length; i += 2) {
            // The samples are little-endian 16-bit: the low byte is masked to stay unsigned and
            // the high byte carries the sign.
            short in = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            short out = (short) ((decoded[i] & 0xff) | (decoded[i + 1] << 8));
            // The tolerance grows with the sample: for 6000, a difference of up to 6000/16 + 8 =
            // 383 is accepted.
            assertTrue(Math.abs(in - out) <= Math.abs(in) / 16 + 8);
        }
    }
}
