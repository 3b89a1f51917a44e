package com.cylara.acsdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.FrameSample;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class FramePoolTest {
    @Test
    public void recycledFramesAndBuffersAreReusedWhenLargeEnough() {
        FramePool.frames.clear();
        FramePool.buffers.clear();
        FrameSample frame = FramePool.obtainFrame(2);
        frame.width = 640;
        FramePool.recycleFrame(frame);
        FrameSample again = FramePool.obtainFrame(1);
        assertSame(frame, again);
        assertEquals(1, again.trackId);

        ByteBuffer small = FramePool.obtainBuffer(100);
        assertEquals(2048, small.capacity());
        small.put((byte) 1);
        FramePool.recycleBuffer(small);
        assertNotSame(small, FramePool.obtainBuffer(4096));
        ByteBuffer reused = FramePool.obtainBuffer(1000);
        assertSame(small, reused);
        assertEquals(0, reused.position());
    }

    /** The engine's clock, a native call. */
    @Implements(Clock.class)
    public static class NtpClock {
        @Implementation
        protected static long nativeNtpTime() {
            return 42;
        }
    }

    @Test
    @Config(shadows = NtpClock.class)
    public void aRecycledPerfBegunAgainKeepsItsNewSlotAndStamps() {
        AcsStatistic.AcsPerf perf = FramePool.obtainPerf();
        perf.ticks[0] = 7; // from the frame it timed before
        AcsStatistic.begin(0, perf, 2);
        assertEquals(2, perf.dropTab);
        assertEquals(0, perf.ticks[0]);
        assertEquals(42, perf.ticks[2]);
        assertEquals(42, perf.ticks[8]);
    }
}
