package com.obvilix.robot.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the robot's camera on top of Robolectric's ShadowCamera, which hands takePicture an
 * empty picture: this one takes a JPEG of the picture size set, and lets the host deliver preview
 * frames to the camera last opened. Enabled in src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    private static Camera sOpened;

    @RealObject
    private Camera mCamera;

    /** Adds one back camera to the device. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        sOpened = ShadowCamera.open(cameraId);
        return sOpened;
    }

    /** Hands a preview frame to the camera last opened, as the sensor does. */
    public static void deliverFrame(byte[] frame) {
        shadowOf(sOpened).invokePreviewCallback(frame);
    }

    /** Whether the camera last opened is previewing. */
    public static boolean previewing() {
        return shadowOf(sOpened).isPreviewing();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        Camera.Size size = mCamera.getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), mCamera);
        }
    }
}
