package com.cylara.acsdk.media.rtmp;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.rtmp.ShadowRTMP;
import com.cylara.utils.BSLog;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRTMP.class, ShadowRTMP.ShadowPacket.class})
public class RtmpPublishFilterTest {
    @Before
    public void setUp() {
        BSLog.setup();
        ShadowRTMP.reset();
    }

    static StreamSample sample(int subtype, long ticks, int... bytes) {
        StreamSample s = new StreamSample();
        s.trackId = 2;
        s.subtype = subtype;
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) bytes[i];
        s.data = ByteBuffer.wrap(b);
        s.perf.ticks[2] = ticks;
        return s;
    }

    @Test
    public void publishesH264AsFlvVideoTags() throws Exception {
        RtmpPublishFilter filter = new RtmpPublishFilter(2, null);
        Bundle params = new Bundle();
        params.putString("rtmp_push_url", "rtmp://127.0.0.1/live/up");
        params.putInt("trackIds", 2);
        filter.init(params);
        // Annex-B SPS (67 42 00 1f) and PPS (68 ce), then a key frame 40 ms later
        StreamSample config = sample(3, 0, 0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, 0xce);
        filter.process(config);
        filter.process(sample(1, 1000, 0, 0, 0, 1, 0x65, 0x88));
        filter.process(sample(0, 1040, 0, 0, 1, 0x41, 0x9a));
        for (int i = 0; i < 500 && ShadowRTMP.written.size() < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            Thread.sleep(5);
        }
        RtmpPublishFilter.RtmpState.stop();
        assertEquals("rtmp://127.0.0.1/live/up", ShadowRTMP.connectedUrl);
        assertEquals(Arrays.asList(
                "9@0 17 00 00 00 00 01 42 00 1f ff e1 00 04 67 42 00 1f 01 00 02 68 ce",
                "9@0 17 01 00 00 00 00 00 00 02 65 88",
                "9@40 27 01 00 00 00 00 00 00 02 41 9a"), ShadowRTMP.written);
        // the sample's buffer window is left as the next filter would see it
        assertEquals(0, config.data.position());
    }
}
