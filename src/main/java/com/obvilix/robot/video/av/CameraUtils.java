/*
 * Static helpers used while a camera is opened. getOptimalSize and getOptimalValue snap a
 * requested size or frame rate to one in a supported list. Both sort that list in place, so
 * callers see it reordered afterwards. The print and string helpers only turn lists and format
 * constants into log text, and change no camera state.
 */
package com.obvilix.robot.video.av;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodecInfo.CodecCapabilities;

import com.obvilix.robot.video.comm.log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @brief 摄像机操作类
 */

public class CameraUtils {
    private static final String TAG = "CameraUtils";

    /**
     * 视屏尺寸降序
     */
    public static class SizeDescComparator implements Comparator<Camera.Size> {
        /**
         * Orders sizes by area, largest first: 640x480 (307200) against 1280x720 (921600) returns
         * 1, so the smaller size goes after. Equal areas return 0, and Collections.sort is stable,
         * so sizes of equal area such as 1280x720 and 720x1280 keep their list order.
         */
        public int compare(Camera.Size lhs, Camera.Size rhs)
        {
            if (lhs.width * lhs.height == rhs.width * rhs.height)
            {
                return 0;
            }
            else if (lhs.width * lhs.height <= rhs.width * rhs.height)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }

    /**
     * 视屏尺寸升序
     */
    public static class SizeAscComparator implements Comparator<Camera.Size> {
        /**
         * The mirror of the descending comparator: the smaller area comes first, and equal areas
         * compare as 0.
         */
        public int compare(Camera.Size lhs, Camera.Size rhs)
        {
            if (lhs.width * lhs.height == rhs.width * rhs.height)
            {
                return 0;
            }
            else if (lhs.width * lhs.height >= rhs.width * rhs.height)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }

    /**
     * 将分辨率列表按面积降序排序后找到最优的分辨率，调整原则：
     *     1、先检查是否有等于myWidth、myHeight的分辨率值，有则返回找到的；
     *     2、若是无，则检查是否有相乘值等于myWidth*myHeight的分辨率值，有则返回找到的；
     *     3、若还是无，则找一个宽度等于myWidth或高度等于myHeight的分辨率值；
     *     4、若还是无，则找第一个面积小于myWidth*myHeight的分辨率值；
     *     5、最后如有则返回第一个（面积最大的）分辨率值
     *     6、列表为空则返回null
     * @param lstSizes        分辨率列表
     * @param myWidth        指定的宽度
     * @param myHeight        指定的高度
     * @return                返回最优的分辨率
     */
    public static Camera.Size getOptimalSize(List<Camera.Size>lstSizes, int myWidth, int myHeight) {
        // This sorts the caller's list in place, largest area first.
        Collections.sort(lstSizes, new SizeDescComparator());
        
        //先找一个与指定宽高相同的Size，若是，则返回找到的
        for (Camera.Size size : lstSizes) {
            // The steps run from strict to loose, and the first hit wins. With {1920x1080,
            // 1280x720, 640x480}, a request for 640x480 ends here.
            if ( size.width == myWidth && size.height == myHeight ) {
                return size;
            }
        }
        
        //后再找一个面积相同的，若是，则返回
        int size = myWidth * myHeight;
        // Matches a swapped shape of the same area, e.g. a request for 720x1280 returns 1280x720
        // (both 921600).
        for (Camera.Size s : lstSizes) {
            if ( s.width * s.height == size ) {
                return s;
            }
        }

        //再找一个宽度或高度相同的
        for (Camera.Size s : lstSizes) {
            // Because the list is sorted descending, this takes the largest size sharing one side.
            // E.g. a request for 800x600 against {1280x720, 800x480} returns 800x480.
            if ( s.width == myWidth || s.height == myHeight ) {
                return s;
            }
        }

        //再找第一个面积比指定面积小的
        for (Camera.Size s : lstSizes) {
            // The first smaller area in descending order is the largest size still below the
            // request. E.g. 1000x1000 (1000000) against {1920x1080, 1280x720} gives 1280x720
            // (921600).
            if ( s.width * s.height < size ) {
                return s;
            }
        }

        //如果上面都没找到，直接返第一个size
        int sizeCount = lstSizes.size();
        // Reached only when every size is larger than the request, or the list is empty. In the
        // first case the largest size is returned.
        if (sizeCount > 0)
        {
            return lstSizes.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * 找最接近且不大于指定值的值，没有则返回0，这个责任交给函数使用者处理
     * @param lstValues        值列表，会被按从大到小排序
     * @param myValue        指定的值
     * @return                返回值中不大于指定值的最大值，否则返回0
     */
    public static int getOptimalValue(List<Integer> lstValues, int myValue) {
        // This sorts the caller's list in place, descending, so the first value <= myValue is the
        // closest. E.g. {30, 15, 10} with 20 gives 15.
        Collections.sort(lstValues, Collections.reverseOrder());
        
        for (Integer value : lstValues) {
            if ( value <= myValue ) {
                return value;
            }
        }

        // Returned for an empty list or when every value exceeds myValue.
        return 0;
    }

    /**
     * 打印视屏尺寸列表
     * @param sizeName        分辨率集合类型的名称
     * @param lstSize        分辨率集合        
     */
    public static void printSizeList(String sizeName, List<Camera.Size> lstSize) {
        // Logs the heading line first, then one line per size.
        log.d(TAG, sizeName);
        
        for (Camera.Size size : lstSize) {
            log.d(TAG, size.width + " x " + size.height);
        }
    }

    /**
     * 打印值列表
     * @param valueName        值集合类型的名称
     * @param lstValues        值集合        
     */
    public static <T> void printValueList(String valueName, List<T> lstValues) {
        log.d(TAG, valueName);
        
        for (T t : lstValues) {
            // Each element is printed through its own toString.
            log.d(TAG, t.toString());
        }
    }

    /**
     * 打印相机支持的聚焦模式
     * @param params        相机参数
     */
    public static void printSupportFocusModes(Camera.Parameters params) {
        log.d(TAG, "Camera SupportFocusModes:");
        
        // The list returned by the parameters is iterated as is.
        List<String> focusModes = params.getSupportedFocusModes();
        for (String focusMode : focusModes) {
            log.d(TAG, focusMode);
        }
    }

    /**
     * 打印相机支持的预览格式 
     * @param params        相机参数
     */
    public static void printSupportPreviewFormats(Camera.Parameters params) {
        log.d(TAG, "Camera SupportPreviewFormats:");
        
        List<Integer> supportFormats = params.getSupportedPreviewFormats();
        for (Integer format : supportFormats) {
            log.d(TAG, "format: " + format + ", " + getPreviewFormatString(format));
        }
    }

    /**
     * 取预览格式字符串描述
     * @param previewFormat        预览格式常量
     * @return                        预览格式字符串描述
     */
    public static String getPreviewFormatString(int previewFormat) {
        String format = "";
        switch (previewFormat) {
            case ImageFormat.UNKNOWN:
                format = "ImageFormat.UNKNOWN";
                break;
            case ImageFormat.JPEG:
                format = "ImageFormat.JPEG";
                break;
            case ImageFormat.NV16:
                format = "ImageFormat.NV16";
                break;
            case ImageFormat.NV21:
                format = "ImageFormat.NV21";
                break;
            case ImageFormat.RGB_565:
                format = "ImageFormat.RGB_565";
                break;
            case ImageFormat.YUY2:
                format = "ImageFormat.YUY2";
                break;
            case ImageFormat.YV12:
                format = "ImageFormat.YV12";
                break;
            // Constants not listed map to this text, so an empty string is never returned.
            default:
                format = "ImageFormat error";
                break;
        }

        return format;
    }

    /**
     * 取编码器颜色格式字符串描述
     * @param colorFormat        颜色格式常量
     * @return                        颜色格式字符串描述
     */
    public static String getColorFormatString(int colorFormat) {
        // Values with no case here are logged by their number, so distinct unknown formats stay
        // apart in the log.
        switch (colorFormat) {
            case CodecCapabilities.COLOR_FormatYUV420Planar:
                return "COLOR_FormatYUV420Planar";
            case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return "COLOR_FormatYUV420PackedPlanar";
            case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return "COLOR_FormatYUV420SemiPlanar";
            case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return "COLOR_FormatYUV420PackedSemiPlanar";
            case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return "COLOR_TI_FormatYUV420PackedSemiPlanar";
            case CodecCapabilities.COLOR_FormatYUV420Flexible:
                return "COLOR_FormatYUV420Flexible";
            case CodecCapabilities.COLOR_FormatSurface:
                return "COLOR_FormatSurface";
            default:
                return "ColorFormat " + colorFormat;
        }
    }
}
