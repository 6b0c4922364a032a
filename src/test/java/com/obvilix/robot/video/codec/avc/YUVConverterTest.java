/*
 * Checks that each converter reorders the chroma bytes of a 4x2 YUV 4:2:0 frame between the I420,
 * YV12, NV12 and NV21 layouts, with the eight luma bytes left in place. It also checks that the
 * factory picks a converter from a camera preview format and a codec color format. Every case goes
 * through assertConverts, which feeds one twelve-byte frame in and compares the whole output array
 * with another.
 */
package com.obvilix.robot.video.codec.avc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo.CodecCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YUVConverterTest {
    // a 4x2 frame: Y 1..8, then its two U samples (u1, u2) and two V samples (v1, v2)
    static final byte[] Y = {1, 2, 3, 4, 5, 6, 7, 8};
    static final byte U1 = 20, U2 = 21, V1 = 30, V2 = 31;

    /**
     * Builds the twelve-byte frame: 4x2 gives 8 luma bytes, then the 4 chroma bytes in the order
     * given, since 4:2:0 keeps one U and one V sample per 2x2 block, two of each here.
     */
    static byte[] frame(byte... chroma) {
        byte[] frame = new byte[12];
        System.arraycopy(Y, 0, frame, 0, 8);
        System.arraycopy(chroma, 0, frame, 8, 4);
        return frame;
    }

    /**
     * Planar layouts keep whole planes (I420 puts U before V, YV12 puts V before U), while
     * semi-planar ones interleave them (NV12 in U,V pairs, NV21 in V,U pairs).
     */
    static final byte[] I420 = frame(U1, U2, V1, V2);
    static final byte[] YV12 = frame(V1, V2, U1, U2);
    static final byte[] NV12 = frame(U1, V1, U2, V2);
    static final byte[] NV21 = frame(V1, U1, V2, U2);

    /**
     * The output array has the input's size and is converted with width 4 and height 2; the
     * converter's class name labels any mismatch.
     */
    static void assertConverts(IYUVConverter converter, byte[] in, byte[] expected) {
        byte[] out = new byte[12];
        converter.Convert(in, out, 4, 2);
        assertArrayEquals(converter.getClass().getSimpleName(), expected, out);
    }

    @Test
    public void eachConverterRearrangesThePlanes() {
        assertConverts(new Nv21ToI420(), NV21, I420);
        assertConverts(new Nv21ToNv12(), NV21, NV12);
        assertConverts(new Nv21ToYv12(), NV21, YV12);
        assertConverts(new Nv12ToI420(), NV12, I420);
        assertConverts(new Nv12ToNv21(), NV12, NV21);
        assertConverts(new Nv12ToYv12(), NV12, YV12);
        assertConverts(new Yv12ToI420(), YV12, I420);
        assertConverts(new Yv21ToNv12(), YV12, NV12);
        assertConverts(new Yv21ToNv21(), YV12, NV21);
    }

    @Test
    public void converterIsChosenByPreviewAndCodecFormat() {
        assertConverts(YUVConverter.getYUVConverter(ImageFormat.NV21, CodecCapabilities.COLOR_FormatYUV420Planar), NV21, I420);
        assertConverts(YUVConverter.getYUVConverter(ImageFormat.NV21, CodecCapabilities.COLOR_FormatYUV420SemiPlanar), NV21, NV12);
        assertConverts(YUVConverter.getYUVConverter(ImageFormat.YV12, CodecCapabilities.COLOR_FormatYUV420PackedPlanar), YV12, I420);
        assertConverts(YUVConverter.getYUVConverter(ImageFormat.YV12, CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar), YV12, NV12);
        // A preview format outside the supported list yields null, not a default converter.
        assertNull(YUVConverter.getYUVConverter(ImageFormat.JPEG, CodecCapabilities.COLOR_FormatYUV420Planar));
        assertTrue(YUVConverter.getSupportConvertPreviewFormats().containsAll(java.util.List.of(ImageFormat.NV21, ImageFormat.YV12)));
    }
}
