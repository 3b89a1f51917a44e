package com.cylara.acsdk.media.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceView;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.BSLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceViewPlayerTest.ShadowMediaHelper.class)
public class SurfaceViewPlayerTest {
    /** The engine's native decoder set-up: configures the MediaCodec with the format it is handed. */
    @Implements(MediaHelper.class)
    public static class ShadowMediaHelper {
        @Implementation
        protected static void nativeConfigVideoDecoder(MediaCodec decoder, MediaFormat format, Surface surface, int rotateDegrees) {
            decoder.configure(format, surface, null, 0);
        }
    }

    /** The next stage of the chain: keeps the bytes of each decoded frame it is handed. */
    static class Receiver extends BaseFilter {
        final List<String> frames = new ArrayList<>();

        Receiver() {
            super("Receiver", 2, null);
        }

        @Override
        public synchronized boolean process(Object o) {
            FrameSample frame = (FrameSample) o;
            byte[] bytes = new byte[frame.data.remaining()];
            frame.data.duplicate().get(bytes);
            frames.add(frame.trackId + ":" + new String(bytes));
            return true;
        }

        synchronized List<String> frames() {
            return new ArrayList<>(frames);
        }
    }

    static StreamSample sample(int subtype, String data) {
        StreamSample sample = new StreamSample();
        sample.trackId = 2;
        sample.subtype = subtype;
        sample.data = ByteBuffer.wrap(data.getBytes());
        return sample;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void streamSamplesAreDecodedAndHandedToTheView() throws Exception {
        BSLog.setup();
        // A pass-through decoder: each frame comes out as it went in.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        final Receiver receiver = new Receiver();
        final SurfaceViewPlayer player = new SurfaceViewPlayer(receiver);
        player.invoke("bindVideoView", new SurfaceView(RuntimeEnvironment.getApplication()));
        Bundle config = new Bundle();
        config.putInt("codec", 31);
        config.putInt("width", 1280);
        config.putInt("height", 720);
        player.init(config);
        waitFor(() -> player.codecStarted);
        assertTrue(player.codecStarted);

        // A delta frame before any key frame is refused; then the header, a key frame and a delta frame go through.
        assertEquals(false, player.process(sample(0, "P0")));
        assertTrue(player.process(sample(3, "SPSPPS")));
        assertTrue(player.process(sample(1, "IDR1")));
        assertTrue(player.process(sample(0, "P1")));
        waitFor(() -> receiver.frames().contains("2:P1"));
        List<String> frames = receiver.frames();
        frames.remove("2:SPSPPS");
        assertEquals("[2:IDR1, 2:P1]", frames.toString());

        player.stop();
        player.release();
        assertEquals(null, player.codec);
    }
}
