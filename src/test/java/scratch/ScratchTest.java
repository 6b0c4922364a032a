package scratch;

import android.graphics.*;
import android.media.*;
import android.view.Surface;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        System.out.println("graphics mode: " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
        SurfaceTexture st = new SurfaceTexture(false);
        Surface s = new Surface(st);
        try {
            Canvas c = s.lockCanvas(null);
            System.out.println("canvas " + c + " " + c.getWidth() + "x" + c.getHeight() + " clip " + c.getClipBounds());
            c.drawColor(Color.RED);
            s.unlockCanvasAndPost(c);
            System.out.println("posted");
        } catch (Throwable e) { System.out.println("lock failed " + e); }
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpg = out.toByteArray();
        System.out.println("jpeg " + jpg.length + " " + Integer.toHexString(jpg[0] & 0xff) + Integer.toHexString(jpg[1] & 0xff));
        Bitmap d = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        System.out.println("decoded " + d + " " + (d == null ? "" : d.getWidth() + "x" + d.getHeight() + " px " + Integer.toHexString(d.getPixel(1,1))));
        System.out.println("minbuf " + AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            + " track " + AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1000, 1000, (in, o) -> { o.put(in); }));
        MediaCodec mc = MediaCodec.createEncoderByType("video/avc");
        MediaFormat f = MediaFormat.createVideoFormat("video/avc", 64, 48);
        mc.configure(f, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mc.start();
        ByteBuffer[] ins = mc.getInputBuffers();
        int i = mc.dequeueInputBuffer(-1);
        System.out.println("in idx " + i + " bufs " + ins.length + " cap " + ins[i].capacity());
        ins[i].clear(); ins[i].put(new byte[]{1,2,3});
        mc.queueInputBuffer(i, 0, 3, 0, 0);
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        int o = mc.dequeueOutputBuffer(bi, -1);
        System.out.println("out idx " + o + " size " + bi.size);
        o = mc.dequeueOutputBuffer(bi, -1);
        System.out.println("out idx2 " + o + " size " + bi.size);
        if (o >= 0) { ByteBuffer[] outs = mc.getOutputBuffers(); System.out.println("outs " + outs.length); }
    }
}
