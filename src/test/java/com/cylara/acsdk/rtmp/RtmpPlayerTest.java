package com.cylara.acsdk.rtmp;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cylara.acsdk.core.StreamSample;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.cylara.utils.BSLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRTMP.class)
public class RtmpPlayerTest {
    private final List<String> samples = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        BSLog.setup();
        ShadowRTMP.reset();
    }

    private RtmpPlayer startPlayer() {
        RtmpPlayer player = new RtmpPlayer() {
            @Override
            public void onConnected(String s) {
            }

            @Override
            public void onSample(StreamSample sample) {
                byte[] bytes = new byte[sample.data.remaining()];
                sample.data.duplicate().get(bytes);
                samples.add(sample.trackId + "/" + sample.subtype + " " + Arrays.toString(bytes));
            }

            @Override
            public void resetState() {
            }
        };
        Bundle config = new Bundle();
        config.putString("rtmp_pull_url", "rtmp://127.0.0.1/live/test");
        player.init(config);
        player.start();
        return player;
    }

    /** The player polls every 2 ms of the looper's clock, which this moves on until done (5 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            Thread.sleep(10);
        }
    }

    @Test
    public void pullsFlvVideoTagsAsAnnexBSamples() throws Exception {
        // AVC sequence header: one SPS (67 42) and one PPS (68 ce), then a key frame NALU (65 88 84)
        ShadowRTMP.tags.add(new byte[] {0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1f, (byte) 0xff, (byte) 0xe1,
                0, 2, 0x67, 0x42, 1, 0, 2, 0x68, (byte) 0xce});
        ShadowRTMP.tags.add(new byte[] {0x17, 1, 0, 0, 0, 0, 0, 0, 9, 0x65, (byte) 0x88});
        ShadowRTMP.tags.add(new byte[] {0x17, 1, 0, 0, 0, 0, 0, 0, 3, 0x65, (byte) 0x88, (byte) 0x84});
        RtmpPlayer player = startPlayer();
        await(() -> samples.size() >= 2);
        player.release();
        assertEquals("rtmp://127.0.0.1/live/test", ShadowRTMP.connectedUrl);
        // the truncated key frame (length 9, 2 bytes present) is dropped
        assertEquals(Arrays.asList(
                "2/3 [0, 0, 0, 1, 103, 66, 0, 0, 0, 1, 104, -50]",
                "2/1 [0, 0, 0, 1, 101, -120, -124]"), samples);
    }

    @Test
    public void everyNalUnitOfATagIsPassedOnAndADroppedConnectionIsReopened() throws Exception {
        // a key frame tag holding two NAL units: SEI (06 05) and the picture slice (65 88 84)
        ShadowRTMP.tags.add(new byte[] {0x17, 1, 0, 0, 0, 0, 0, 0, 2, 0x06, 0x05,
                0, 0, 0, 3, 0x65, (byte) 0x88, (byte) 0x84});
        RtmpPlayer player = startPlayer();
        await(() -> samples.size() >= 1);

        ShadowRTMP.connectedUrl = null;   // the server drops the connection
        await(() -> ShadowRTMP.connectedUrl != null);
        ShadowRTMP.tags.add(new byte[] {0x27, 1, 0, 0, 0, 0, 0, 0, 2, 0x41, (byte) 0x9a});
        await(() -> samples.size() >= 2);
        player.release();
        assertEquals(Arrays.asList(
                "2/1 [0, 0, 0, 1, 6, 5, 0, 0, 0, 1, 101, -120, -124]",
                "2/0 [0, 0, 0, 1, 65, -102]"), samples);
    }
}
