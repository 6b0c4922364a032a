/*
 * Table of four preset video sizes, each with three frame rates and three bitrates indexed by the
 * low, medium and high constants. getVideoParam picks a preset for a requested size and writes the
 * chosen frame rate and bitrate into that preset entry. The returned object is one of the static
 * table entries, so each call overwrites the values that an earlier caller got for the same
 * preset.
 */
package com.obvilix.robot.video.av;

public class VideoParam {
    /** 帧率 */
    public static final int FRAMERATE_LOW = 0; // 低帧率
    public static final int FRAMERATE_MEDIUM = 1; // 中帧率
    public static final int FRAMERATE_HIGH = 2; // 高帧率

    /** 码率 */
    public static final int BITRATE_LOW = 0; // 低码率
    public static final int BITRATE_MEDIUM = 1; // 中码率
    public static final int BITRATE_HIGH = 2; // 高码率

    public int VideoWidth; // 视频宽
    public int VideoHeight; // 视频高

    public int FrameRate; // 帧率
    public int Bitrate; // 码率

    public int[] FrameRates; // 帧率
    public int[] Bitrates; // 码率

    /**
     * Ordered from smallest to largest area; the area fallback here and VideoSizePolicy scan it
     * from the end and rely on this order.
     */
    public static  VideoParam[] params = {
        new VideoParam(320, 240, new int[]{10, 20, 30}, new int[]{64000, 128000, 256000}),
        new VideoParam(640, 480, new int[]{15, 20, 30}, new int[]{256000, 512000, 1024000}),
        new VideoParam(1280, 720, new int[]{10, 20, 30}, new int[]{1024000, 2048000, 4096000}),
        new VideoParam(1920, 1080, new int[]{10, 20, 30}, new int[]{2048000, 4096000, 8192000})
    };

    private VideoParam(int videoWidth, int videoHeight, int[] frameRate, int[] bitrate) {
        VideoWidth = videoWidth;
        VideoHeight = videoHeight;
        FrameRates = frameRate;
        Bitrates = bitrate;
    }

    /**
     * 获取对应视频参数的属性
     * @param videoWidth 视频宽
     * @param videoHeight 视频高
     * @param frameRateIndex 帧率
     * @param bitrateIndex 码率
     * @return
     */
    public static VideoParam getVideoParam(int videoWidth, int videoHeight, int frameRateIndex,
            int bitrateIndex) {
        // First pass: exact width and height match.
        for (VideoParam p : params) {
            if (p.VideoWidth == videoWidth && p.VideoHeight == videoHeight) {
                VideoParam.setParam(p, frameRateIndex, bitrateIndex);
                return p;
            }
        }

        // Second pass: first preset sharing either dimension; for example 640x360 matches 640x480
        // by width.
        for (VideoParam p : params) {
            if (p.VideoWidth == videoWidth || p.VideoHeight == videoHeight) {
                VideoParam.setParam(p, frameRateIndex, bitrateIndex);
                return p;
            }
        }

        // Third pass: largest preset whose area does not exceed the requested area; for example
        // 800x600 (480000) picks 640x480 (307200).
        for (int i = params.length - 1; i >= 0; --i) {
            VideoParam p = params[i];
            if ((videoWidth * videoHeight) >= (p.VideoWidth * p.VideoHeight)) {
                VideoParam.setParam(p, frameRateIndex, bitrateIndex);
                return p;
            }
        }

        // Requests whose area is below 320x240, such as 100x100, fall back to the smallest preset.
        VideoParam p = params[0];
        VideoParam.setParam(p, frameRateIndex, bitrateIndex);
        return p;
    }

    private static void setParam(VideoParam p, int frameRateIndex, int bitrateIndex) {
        p.FrameRate = VideoParam.getValue(p.FrameRates, frameRateIndex);
        p.Bitrate = VideoParam.getValue(p.Bitrates, bitrateIndex);
    }

    /**
     * An out-of-range index falls back to the first (low) value, and an empty array gives 0.
     */
    private static int getValue(int[] values, int index) {
        if (index >= 0 && index < values.length) {
            return values[index];
        }

        if (values.length > 0) {
            return values[0];
        }

        return 0;
    }

    @Override
    public String toString() {
        return "VideoParam [VideoWidth=" + VideoWidth + ", VideoHeight=" + VideoHeight
                + ", FrameRate=" + FrameRate + ", Bitrate=" + Bitrate + "]";
    }
}
