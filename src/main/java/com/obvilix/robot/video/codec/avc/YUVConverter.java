/*
 * Picks a converter that turns a camera preview frame in NV21 or YV12 into a color format a
 * MediaCodec encoder accepts, using the static table sConvertItems as its only source. The two
 * list methods derive deduplicated format lists from that table, so both follow its entry order.
 * getYUVConverter scans the same table for an exact format pair and builds a new converter by
 * reflection. No method keeps state beyond this fixed table.
 */
package com.obvilix.robot.video.codec.avc;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import com.obvilix.robot.video.av.CameraUtils;
import com.obvilix.robot.video.comm.log;

import java.util.ArrayList;
import java.util.List;

public class YUVConverter {
	private static final String TAG = "YUVConverter";
    /**
     * Each preview format is paired with the same five color formats. The two planar ones map to a
     * ...ToI420 class and the three semi-planar ones map to a ...ToNv12 class. Entry order sets
     * the order of the derived lists.
     */
    private static ConvertItem[] sConvertItems = new ConvertItem[] {
        new ConvertItem (ImageFormat.NV21, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, Nv21ToI420.class),
        new ConvertItem (ImageFormat.NV21, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar, Nv21ToI420.class),
        new ConvertItem (ImageFormat.NV21, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, Nv21ToNv12.class),
        new ConvertItem (ImageFormat.NV21, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, Nv21ToNv12.class),
        new ConvertItem (ImageFormat.NV21, MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar, Nv21ToNv12.class),
        
        new ConvertItem (ImageFormat.YV12, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, Yv12ToI420.class),
        new ConvertItem (ImageFormat.YV12, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar, Yv12ToI420.class),
        new ConvertItem (ImageFormat.YV12, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, Yv21ToNv12.class),
        new ConvertItem (ImageFormat.YV12, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar, Yv21ToNv12.class),
        new ConvertItem (ImageFormat.YV12, MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar, Yv21ToNv12.class),
    };
    
    /**
     * Keeps only the first occurrence of each preview format, so with this table the result is
     * NV21 then YV12.
     */
    public static List<Integer> getSupportConvertPreviewFormats() {
    	List<Integer> list = new ArrayList<Integer>();
    	for (ConvertItem item : sConvertItems) {
    		if (!list.contains(item.previewFormat)) {
    			list.add(item.previewFormat);
    		}
    	}
    	return list;
    }
    
    /**
     * Yields the five distinct color formats, logging each one once when it is first added.
     */
    public static List<Integer> getSupportConvertColorFormats() {
    	List<Integer> list = new ArrayList<Integer>();
    	for (ConvertItem item : sConvertItems) {
    		if (!list.contains(item.colorFormat)) {
    			log.d(TAG, "SupportConvertColorFormat: " +item.colorFormat+ ", " +CameraUtils.getColorFormatString(item.colorFormat));
    			list.add(item.colorFormat);
    		}
    	}
    	return list;
    }
    
    public static boolean isSameFormat(Integer previewFormat, Integer colorFormat) {
    	boolean isSame = false;
    	
    	return isSame;
    }
    
    /**
     * Matching uses equals on the table's values, so a null argument matches nothing. Every
     * successful call returns a fresh instance, so callers never share a converter's state.
     */
    public static IYUVConverter getYUVConverter(Integer previewFormat, Integer colorFormat) {
    	for (int i=0; i<sConvertItems.length; i++) {
    		ConvertItem item = sConvertItems[i];
    		if (item.previewFormat.equals(previewFormat)
    			&& item.colorFormat.equals(colorFormat)) {
    			try {
    				log.d(TAG, "Found YUVConverter:" +item.converter.toString());
    				return (IYUVConverter) item.converter.newInstance();
    			} catch (InstantiationException ex) {
    				log.e(TAG, item.converter.toString() + "," + "IYUVConverter not implemented");
    			} catch (IllegalAccessException ex) {
    				log.e(TAG, item.converter.toString() + "," + "IYUVConverter not implemented");
    			}
    		}
    	}
    	// Reached when no entry matches the pair, or when the matching class could not be
    	// instantiated, since a failed instantiation lets the loop keep scanning and each pair
    	// appears only once; callers must check for null.
    	log.e(TAG, "Not found YUVConverter");
		return null;
    }
}
