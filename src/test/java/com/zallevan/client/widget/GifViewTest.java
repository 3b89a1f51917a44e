package com.zallevan.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galravex.telribex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

    @Test
    public void pausedFromLayoutAttributeThenPlayResumesFromTheFrameItStoppedOn() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.paused, "true").build();
        GifView view = new GifView(RuntimeEnvironment.getApplication(), attrs);
        assertTrue(view.paused);
        assertNull(view.movie);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(0, view.getMeasuredWidth());

        view.currentTime = 300;
        view.play();
        assertFalse(view.paused);
        assertEquals(SystemClock.uptimeMillis() - 300, view.movieStart);
    }

    @Test
    public void aGifSetAfterLayoutIsMeasuredAgain() {
        GifView view = new GifView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertFalse(view.isLayoutRequested());
        view.setGif(R.drawable.streamsdk_ic_default_upload);
        assertTrue(view.isLayoutRequested());
    }
}
