package com.obvilix.robot.examples;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.obvilix.robot.stubs.DeviceStandIn;
import com.obvilix.robot.stubs.ShadowDeviceCamera;
import com.obvilix.robot.video.av.AVMeeting;
import com.obvilix.robot.video.av.CameraDevice;
import com.obvilix.robot.video.av.CameraView;
import com.obvilix.robot.video.av.EncoderType;
import com.obvilix.robot.video.av.MeetingHost;
import com.obvilix.robot.video.av.UserView;
import com.obvilix.robot.video.av.VideoModule;
import com.obvilix.robot.video.comm.Utils;
import com.obvilix.robot.video.command.RoomUser;
import com.obvilix.robot.video.sdk.ChannelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** 006/007: video from a camera through encoders, RTP and the media server to decoders and tiles. */
@RunWith(RobolectricTestRunner.class)
public class VideoExample {

    private static void print(String text) {
        System.out.println("[007] " + text);
    }

    /**
     * Counts the log lines under a tag that start with the prefix. Lines ending in ": 0" are left
     * out, so zero-length encodes or decodes are not counted.
     */
    private static int logged(String tag, String prefix) {
        return (int) ShadowLog.getLogsForTag(tag).stream()
                .filter(item -> item.msg.startsWith(prefix) && !item.msg.endsWith(": 0")).count();
    }

    private static void shoot(int frames) throws InterruptedException {
        // NV21 uses 12 bits per pixel: 320*240 = 76800 luma bytes plus 38400 chroma bytes, for
        // 115200 bytes in all.
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        for (int n = 0; n < frames; n++) {
            for (int i = 0; i < nv21.length; i++) {
                // Byte values run from 16 to 215 and are shifted by the frame number, so each
                // frame differs. For example, with n=0, i=0 gives 16, i=199 gives 215 and i=200
                // gives 16 again.
                nv21[i] = (byte) (16 + (i + n) % 200);
            }
            ShadowDeviceCamera.deliverFrame(nv21);
            // Frames are 150 ms apart, about 6.7 per second. The extra 500 ms after the last frame
            // gives the pipeline time to finish before the counts are read.
            Thread.sleep(150);
        }
        Thread.sleep(500);
    }

    /**
     * Looks up the TextureView by its resource name and calls the listener the view installed,
     * with a 320x240 size, as Android would once a surface exists. If no listener is set, this
     * throws NullPointerException.
     */
    private static void available(View view, String textureView, SurfaceTexture surface) {
        TextureView texture = view.findViewById(Utils.getId(view.getContext(), textureView));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 240);
    }

    @Test
    public void run() throws Exception {
        // host's part: the robot's camera and codecs, main service, media server, the meeting
        DeviceStandIn.install();
        MeetingHost host = new MeetingHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ChannelConfig config = new ChannelConfig();
        config.enableAudio = false;
        AVMeeting receiver = host.meeting(config);
        AVMeeting sender = host.meeting(config);
        host.join(receiver);
        RoomUser robot = new RoomUser("Robot", 1001);
        // These dimensions match the 320x240 frames that shoot delivers.
        robot.setVideoParam(320, 240, 15, 256000);
        UserView tile = new UserView(activity, robot, receiver);
        available(tile, "tv_video", new SurfaceTexture(false));
        CameraView camera = new CameraView(activity, sender);
        available(camera, "tv_camera", new SurfaceTexture(false));
        shoot(5);
        print("hard path: camera frames 5, encoded and sent " + logged("VideoInput", "Video encode len")
                + ", NAL units received and decoded " + logged("VideoOutput", "Video data len")
                + ", rendered to the tile's surface " + DeviceStandIn.framesRendered.get());
        camera.close();
        tile.close();

        ShadowLog.clear();
        // The two modules differ only in their two boolean flags. Both get the frame size and rate
        // that shoot produces.
        VideoModule send = new VideoModule(sender.getChannel(), EncoderType.SOFT_ENCODER, true, false);
        VideoModule recv = new VideoModule(receiver.getChannel(), EncoderType.SOFT_ENCODER, false, true);
        for (VideoModule module : new VideoModule[] {send, recv}) {
            module.setVideoSize(320, 240);
            module.setFrameRate(15);
        }
        // The surfaces are handed over before open, so each module has one when it starts.
        send.setCameraSurfaceTexture(new SurfaceTexture(false));
        recv.setVideoSurfaceTexture(new SurfaceTexture(false));
        send.open();
        recv.open();
        shoot(5);
        print("soft path: camera frames 5, encoded and sent " + logged("VideoInput", "Video encode len")
                + ", drawn " + logged("VideoOutput", "Video decode len: " + 320 * 240 * 4)
                + ", draw errors " + logged("VideoOutput", "DrawBitmap error"));
        send.close();
        recv.close();

        CameraDevice device = new CameraDevice();
        File picture = File.createTempFile("picture", ".jpg");
        // The calls run in this order: open, surface, preview, listener, picture. The listener is
        // set before takePicture, so the app hears when the picture is finished.
        device.open();
        device.setSurfaceTexture(new SurfaceTexture(false));
        device.startPreview();
        device.setTakePictureListener(path -> print("the app hears its picture is finished: " + path));
        device.takePicture(picture.getPath());
        print("takePicture -> " + picture.length() + " bytes of JPEG in " + picture.getName());
        device.close();
        picture.delete();

        host.close();
    }
}
