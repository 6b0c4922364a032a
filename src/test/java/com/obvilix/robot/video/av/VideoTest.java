/*
 * Checks video from camera to screen through MeetingHost and DeviceStandIn. A CameraView or
 * VideoModule in one meeting encodes frames pushed with ShadowDeviceCamera, the relay carries
 * them, and a UserView or VideoModule in another meeting renders or draws them. DeviceStandIn
 * counts the frames rendered, and the VideoOutput log counts soft decodes. Further tests cover the
 * views' texture lifecycle, the camera's choice of size and frame rate, taking a picture, and the
 * size tables and policy.
 */
package com.obvilix.robot.video.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;

import com.obvilix.robot.stubs.DeviceStandIn;
import com.obvilix.robot.stubs.ShadowDeviceCamera;
import com.obvilix.robot.video.comm.Size;
import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.command.RoomUser;
import com.obvilix.robot.video.sdk.ChannelConfig;
import com.obvilix.robot.video.sdk.YYDVideoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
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

    /** A 320x240 NV21 frame whose luma holds no zero byte. */
    static byte[] frame(int n) {
        // 320*240*3/2 = 115200 bytes: a 76800-byte luma plane followed by 38400 bytes of
        // interleaved chroma, which is the NV21 layout.
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Values run from 16 to 215, and n shifts the pattern so that consecutive frames
            // differ.
            nv21[i] = (byte) (16 + (i + n) % 200);
        }
        return nv21;
    }

    /** Hands a surface to the view's TextureView listener, as the platform does once it has one. */
    static void surfaceAvailable(View view, String textureView, SurfaceTexture surface) {
        TextureView texture = view.findViewById(Utils.getId(view.getContext(), textureView));
        // The listener is always told 320x240, whatever the view's size.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 240);
    }

    static void shoot(int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            ShadowDeviceCamera.deliverFrame(frame(i));
            // 100 ms between frames, about ten frames a second.
            Thread.sleep(100);
        }
    }

    static int softFramesDrawn() {
        int drawn = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoOutput")) {
            // 320*240*4 = 307200 is the decode length counted as one drawn frame.
            drawn += item.msg.equals("Video decode len: " + 320 * 240 * 4) ? 1 : 0;
            // Any "DrawBitmap error" log line fails the test with its message.
            assertFalse(item.msg, item.msg.startsWith("DrawBitmap error"));
        }
        return drawn;
    }

    private UserView tile;
    private CameraView camera;

    /** Video only: one meeting's camera view sends, another meeting's tile for robot 1001 shows it on the texture given. */
    private void cameraViewToUserView(ChannelConfig config, SurfaceTexture shown) throws InterruptedException {
        config.enableAudio = false;
        AVMeeting b = host.meeting(config);
        AVMeeting a = host.meeting(config);
        // b is built and heard by the relay first, as in AVMeetingTest.
        host.join(b);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoomUser userA = new RoomUser("Robot", 1001);
        // The tile is told to expect 320x240 at 15 frames a second and 256000 bits per second.
        userA.setVideoParam(320, 240, 15, 256000);
        tile = new UserView(activity, userA, b);
        surfaceAvailable(tile, "tv_video", shown);
        camera = new CameraView(activity, a);
        // The camera view gets its own texture; only the tile's texture is checked.
        surfaceAvailable(camera, "tv_camera", new SurfaceTexture(false));
    }

    @Test
    public void cameraViewFramesAreRenderedByTheUserView() throws Exception {
        // a size the camera does not offer: it settles on 320x240, and the encoder must follow
        YYDVideoServer.getInstance().getMeetingInfo().VideoWidth = 352;
        // 352x288 overrides the host's 320x240 for this test only, because the constructor of each
        // new host sets the size again.
        YYDVideoServer.getInstance().getMeetingInfo().VideoHeight = 288;
        SurfaceTexture shown = new SurfaceTexture(false);
        cameraViewToUserView(new ChannelConfig(), shown);

        shoot(6);
        for (int i = 0; i < 100 && DeviceStandIn.framesRendered.get() < 3; i++) {
            Thread.sleep(50);
        }
        // Waits up to 5 s for three of the six frames to be rendered.
        assertTrue(DeviceStandIn.framesRendered.get() >= 3);
        // Frames are rendered to a surface built on the very texture handed to the tile.
        assertSame(shown, shadowOf(DeviceStandIn.renderSurface).getSurfaceTexture());
        camera.close();
        tile.close();
    }

    @Test
    public void softVideoModulesEncodeSendDecodeAndDraw() throws Exception {
        ChannelConfig config = new ChannelConfig();
        AVMeeting b = host.meeting(config);
        AVMeeting a = host.meeting(config);
        host.join(b);
        VideoModule send = new VideoModule(a.getChannel(), EncoderType.SOFT_ENCODER, true, false);
        // The sender gets the first flag and the receiver the second, and both get the same size,
        // frame rate and bit rate.
        VideoModule recv = new VideoModule(b.getChannel(), EncoderType.SOFT_ENCODER, false, true);
        for (VideoModule module : new VideoModule[] {send, recv}) {
            module.setVideoSize(320, 240);
            module.setFrameRate(15);
            module.setBitRate(256000);
        }
        send.setCameraSurfaceTexture(new SurfaceTexture(false));
        recv.setVideoSurfaceTexture(new SurfaceTexture(false));
        assertTrue(send.open());
        assertTrue(recv.open());

        shoot(4);
        // Of the four frames shot, at least three must be drawn within 5 s.
        for (int i = 0; i < 100 && softFramesDrawn() < 3; i++) {
            Thread.sleep(50);
        }
        assertTrue(softFramesDrawn() >= 3);
        send.close();
        recv.close();
    }

    @Test
    public void softTileDrawsOnTheNewTextureWhenItsSurfaceComesBack() throws Exception {
        ChannelConfig config = new ChannelConfig();
        config.encoderType = EncoderType.SOFT_ENCODER;
        SurfaceTexture first = new SurfaceTexture(false);
        cameraViewToUserView(config, first);
        shoot(2);

        // the app goes to the background and comes back: the TextureView makes a new texture
        TextureView texture = tile.findViewById(Utils.getId(tile.getContext(), "tv_video"));
        // The listener is told of the destruction first and the texture is then released, so the
        // tile has to switch to the texture it is given next.
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(first);
        first.release();
        SurfaceTexture second = new SurfaceTexture(false);
        AtomicInteger posted = new AtomicInteger();
        HandlerThread frames = new HandlerThread("frames");
        frames.start();
        // Counts the frames posted to the new texture on a separate handler thread, which
        // frames.quit ends.
        second.setOnFrameAvailableListener(st -> posted.incrementAndGet(), new Handler(frames.getLooper()));
        surfaceAvailable(tile, "tv_video", second);

        shoot(4);
        for (int i = 0; i < 100 && posted.get() < 3; i++) {
            Thread.sleep(50);
        }
        // At least three of the four later frames reached the second texture.
        assertTrue(posted.get() >= 3);
        camera.close();
        tile.close();
        frames.quit();
    }

    @Test
    public void cameraTakesASupportedSizeSetAfterOpenAndItsLowestRateBelowTheRange() {
        CameraDevice camera = new CameraDevice();
        // The frame rate is set before open and the size after it, and both must still reach the
        // preview.
        camera.setFrameRate(5);
        camera.open();
        // the camera offers 320x240 and 640x480, at 10, 15 or 30 frames a second
        camera.setVideoSize(352, 288);
        camera.setSurfaceTexture(new SurfaceTexture(false));
        camera.startPreview();
        assertEquals(320, camera.getParams().getPreviewSize().width);
        assertEquals(320, camera.getVideoWidth());
        // 5 is below every offered rate, so the lowest, 10, is used; 352x288 is not offered, so
        // 320x240 is used.
        assertEquals(10, camera.getParams().getPreviewFrameRate());
        camera.close();
    }

    @Test
    public void cameraViewPreviewStopsWithItsSurfaceAndRestartsWhenOneComesBack() {
        ChannelConfig config = new ChannelConfig();
        config.enableAudio = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView view = new CameraView(activity, host.meeting(config));
        surfaceAvailable(view, "tv_camera", new SurfaceTexture(false));
        assertTrue(ShadowDeviceCamera.previewing());

        TextureView texture = view.findViewById(Utils.getId(activity, "tv_camera"));
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        // Losing the texture stops the preview, and a new texture starts it again.
        assertFalse(ShadowDeviceCamera.previewing());
        surfaceAvailable(view, "tv_camera", new SurfaceTexture(false));
        assertTrue(ShadowDeviceCamera.previewing());
        view.close();
    }

    @Test
    public void takePictureWritesAJpegOnlyWhilePreviewing() throws Exception {
        CameraDevice camera = new CameraDevice();
        String[] finished = new String[1];
        camera.setTakePictureListener(path -> finished[0] = path);
        File file = folder.newFile("picture.jpg");
        camera.open();
        camera.takePicture(file.getPath());
        // The listener is not called without a preview.
        assertNull(finished[0]);

        camera.setSurfaceTexture(new SurfaceTexture(false));
        camera.startPreview();
        camera.takePicture(file.getPath());
        // Once previewing, the listener gets the path it was asked to write.
        assertEquals(file.getPath(), finished[0]);
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        // FF D8 is the start-of-image marker that every JPEG begins with.
        assertEquals((byte) 0xD8, jpeg[1]);
        // 1920x1080 asked for; the largest supported size below it is taken
        assertEquals(800, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        camera.close();
    }

    @Test
    public void videoSizeRules() {
        assertEquals("1280x720", VideoSizeType.getVideoSize(VideoSizeType.SIZE_1280X720).toString());
        // Size type 0 maps to 320x240.
        assertEquals("320x240", VideoSizeType.getVideoSize(0).toString());

        VideoParam exact = VideoParam.getVideoParam(640, 480, VideoParam.FRAMERATE_HIGH, VideoParam.BITRATE_LOW);
        // An exact size keeps the named rate and bit rate constants, which resolve to 30 and
        // 256000.
        assertEquals(30, exact.FrameRate);
        assertEquals(256000, exact.Bitrate);
        assertEquals(1280, VideoParam.getVideoParam(1280, 800, 1, 1).VideoWidth);
        assertEquals(640, VideoParam.getVideoParam(800, 600, 1, 1).VideoWidth);
        // Sizes that match no entry land on a listed width: 1280x800 on 1280, 800x600 on 640 and
        // 100x100 on 320; rate 9 with bit rate -1 gives 64000 bits per second.
        assertEquals(320, VideoParam.getVideoParam(100, 100, 9, -1).VideoWidth);
        assertEquals(64000, VideoParam.getVideoParam(100, 100, 9, -1).Bitrate);

        assertEquals("640x480", VideoSizePolicy.getMaxVideoSizeByNet(600000).toString());
        assertEquals("320x240", VideoSizePolicy.getMaxVideoSizeByNet(1000).toString());
        // 600000 bits per second allows up to 640x480, 3000000 allows 1920x1080, and 1000 still
        // gets 320x240.
        assertEquals("1920x1080", VideoSizePolicy.getMaxVideoSizeByNet(3000000).toString());
        // the camera offers 320x240 and 640x480
        assertEquals("640x480", VideoSizePolicy.getSupportVideoSizeByCamera(0, new Size(1280, 720)).toString());
        assertEquals("320x240", VideoSizePolicy.getSupportVideoSizeByCamera(0, new Size(320, 240)).toString());

        // the network's bandwidth caps the size asked for, then the camera has its say
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).setLinkDownstreamBandwidthKbps(600);
        // NetSpeedTest.getNetSpeed reports 600 kbps as 600000, the figure that allows 640x480
        // above.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertEquals("640x480", VideoSizePolicy.getSupportVideoSize(new Size(1920, 1080)).toString());
        // The smaller of the size asked for and the network's cap wins.
        assertEquals("320x240", VideoSizePolicy.getSupportVideoSize(new Size(320, 240)).toString());
        shadowOf(caps).setLinkDownstreamBandwidthKbps(100);
        // At 100 kbps, or 100000 bits per second, even 640x480 comes down to 320x240.
        assertEquals("320x240", VideoSizePolicy.getSupportVideoSize(new Size(640, 480)).toString());
    }
}
