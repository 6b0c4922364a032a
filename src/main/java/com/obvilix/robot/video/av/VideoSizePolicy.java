/*
 * Recommends a capture size by taking the smaller of a caller's size and the largest preset the
 * measured network speed allows, then snapping it to a preview size that camera 0 supports.
 */
package com.obvilix.robot.video.av;

import android.hardware.Camera;

import com.obvilix.robot.video.comm.Size;
import com.obvilix.robot.video.sdk.NetSpeedTest;

import java.util.List;

public class VideoSizePolicy {
    public static final String TAG = "VideoSizePolicy"; // 日志标签

    /**
     * 根据网络大小及Camera支持特性推荐视频大小
     * @param baseSize 采用视频大小
     * @return
     */
    public static Size getSupportVideoSize(Size baseSize) {
        int netSpeed = NetSpeedTest.getNetSpeed(); // 网络速度

        Size netSpeedSize = VideoSizePolicy.getMaxVideoSizeByNet(netSpeed);

        Size useSize = null;
        // The net-derived size is used only when Size.compareTo ranks it below the base size.
        if (netSpeedSize.compareTo(baseSize) < 0) {
            useSize = netSpeedSize;
        } else {
            useSize = baseSize;
        }

        // Opens camera 0 for the query, so that camera must not be held elsewhere at this point.
        useSize = VideoSizePolicy.getSupportVideoSizeByCamera(0, useSize);
        return useSize;
    }

    /**
     * 根据媒体测试系统返回网络带宽确定的视频最大尺寸
     * @param netSpeed 网络带宽
     * @return
     */
    public static Size getMaxVideoSizeByNet(int netSpeed) {
        // Picks the largest preset whose lowest bitrate the speed reaches; for example 600000
        // reaches 640x480's 256000 but not 1280x720's 1024000, and anything below 64000 gives
        // 320x240.
        for (int i = VideoParam.params.length - 1; i >= 0; --i) {
            VideoParam p = VideoParam.params[i];
            if (netSpeed >= p.Bitrates[0]) {
                return new Size(p.VideoWidth, p.VideoHeight);
            }
        }
        return new Size(VideoParam.params[0].VideoWidth, VideoParam.params[0].VideoHeight);
    }

    /**
     * 根据Camera特性返回视频最大尺寸
     * @param cameraId Camera编号
     * @param baseSize 基本尺寸
     * @return
     */
    public static Size getSupportVideoSizeByCamera(int cameraId, Size baseSize) {
        Camera camera = Camera.open(cameraId); // 通过Id获取相机
        Camera.Parameters params = camera.getParameters(); // 获取参数
        List<android.hardware.Camera.Size> lstPreviewSize = params.getSupportedPreviewSizes(); // 获取预览的尺寸
        android.hardware.Camera.Size previewSize = CameraUtils.getOptimalSize(lstPreviewSize,
                baseSize.width, baseSize.height);
        // The camera is released before returning, so it can be opened again for capture.
        camera.release();
        // Returns the caller's own object when the camera supports that exact size.
        if (previewSize.width == baseSize.width && previewSize.height == baseSize.height) {
            return baseSize;
        } else {
            return new Size(previewSize.width, previewSize.height);
        }
    }
}
