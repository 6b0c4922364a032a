/*
 * Maps the numeric size-type constants to a new Size; any unknown type, including 0, gives
 * 320x240.
 */
package com.obvilix.robot.video.av;

import com.obvilix.robot.video.comm.Size;

public class VideoSizeType {

    /** 视频大小类型定义 */
    public static final int SIZE_320X240 = 1; // 320*240
    public static final int SIZE_640X480 = 2; // 640*480
    public static final int SIZE_1280X720 = 3; // 1280*720
    public static final int SIZE_1920X1080 = 4; // 1920*1080

    /**
     * 根据视频大小类型获取视频大小
     * @param sizeType 视频大小类型
     * @return
     */
    public static Size getVideoSize(int sizeType) {
        // A new Size is built on each call, so callers may change it freely.
        Size size = new Size(320, 240);
        switch (sizeType) {
            case SIZE_320X240: // 320*240
                size.width = 320;
                size.height = 240;
                break;
            case SIZE_640X480: // 640*480
                size.width = 640;
                size.height = 480;
                break;
            case SIZE_1280X720: // 1280*720
                size.width = 1280;
                size.height = 720;
                break;
            case SIZE_1920X1080: // 1920*1080
                size.width = 1920;
                size.height = 1080;
                break;
            default: // 默认：320*240
                size.width = 320;
                size.height = 240;
                break;
        }

        return size;
    }
}
