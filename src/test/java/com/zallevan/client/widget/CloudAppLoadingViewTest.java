package com.zallevan.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.cylara.utils.BSLog;
import com.sq.sdk.cloudgame.widget.CloudPlayLoadingView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudAppLoadingViewTest {

    @Test
    public void fastLaunchProgressHoldsUntilTheStreamStartsThenTheViewFadesAndAsksForTheMenu() {
        BSLog.setup();
        CloudAppLoadingView view = new CloudAppLoadingView(RuntimeEnvironment.getApplication());
        final List<Integer> messages = new ArrayList<>();
        view.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        view.setStartDuration(1000);

        view.onStartLoading();
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.mPaused.get());
        int held = view.mLoadingProgress.getProgress();
        assertTrue("held at " + held, held >= 30 && held < 100);

        view.finishLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(view.mPaused.get());
        assertEquals(100, view.mLoadingProgress.getProgress());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(1, messages.size());
        assertEquals(5013, (int) messages.get(0));
    }

    @Test
    public void withoutFastLaunchTheProgressRunsItsWholeTimeBeforeTheViewFades() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudPlayLoadingView view = new CloudPlayLoadingView(activity);
        activity.setContentView(view);
        view.setFastLaunch(false);
        long start = SystemClock.uptimeMillis();
        view.startLoading();
        while (SystemClock.uptimeMillis() - start < 1900) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(100, view.progressBar.getProgress());
    }
}
