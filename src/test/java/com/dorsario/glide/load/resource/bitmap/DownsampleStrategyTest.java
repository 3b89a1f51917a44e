package com.dorsario.glide.load.resource.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dorsario.glide.load.resource.bitmap.DownsampleStrategy.SampleSizeRounding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownsampleStrategyTest {

    @Test
    public void scaleFactorsOfEachStrategy() {
        // a 400x200 source into a 100x100 request
        assertEquals(0.25f, DownsampleStrategy.FIT_CENTER.getScaleFactor(400, 200, 100, 100), 0f);
        assertEquals(0.5f, DownsampleStrategy.CENTER_OUTSIDE.getScaleFactor(400, 200, 100, 100), 0f);
        assertEquals(0.25f, DownsampleStrategy.CENTER_INSIDE.getScaleFactor(400, 200, 100, 100), 0f);
        // center-inside never scales up, fit-center does
        assertEquals(1f, DownsampleStrategy.CENTER_INSIDE.getScaleFactor(50, 50, 100, 100), 0f);
        assertEquals(2f, DownsampleStrategy.FIT_CENTER.getScaleFactor(50, 50, 100, 100), 0f);
        assertEquals(1f, DownsampleStrategy.NONE.getScaleFactor(400, 200, 100, 100), 0f);
        assertSame(DownsampleStrategy.CENTER_OUTSIDE, DownsampleStrategy.DEFAULT);
        assertSame(SampleSizeRounding.QUALITY, DownsampleStrategy.CENTER_INSIDE.getSampleSizeRounding(400, 200, 100, 100));
    }
}
