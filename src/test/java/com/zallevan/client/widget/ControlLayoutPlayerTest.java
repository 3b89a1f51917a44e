package com.zallevan.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cylara.utils.BSLog;
import com.galravex.telribex.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlLayoutPlayerTest {

    @Test
    public void theFloatingMenuInflatesOpensItsPanelClosesAndSlidesAwayWhenIdle() {
        BSLog.setup();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout anchor = new FrameLayout(activity);
        anchor.setId(R.id.anchor_container);
        anchor.setVisibility(View.GONE);
        root.addView(anchor);
        ControlLayout control = new ControlLayout(activity);
        root.addView(control);
        activity.setContentView(root);
        assertTrue(control.menuControl.isShown());

        control.menuControl.performClick();
        assertTrue(control.menuOpen.get());
        assertEquals(View.VISIBLE, anchor.getVisibility());

        control.menuControl.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(control.menuOpen.get());
        assertEquals(View.GONE, anchor.getVisibility());
        assertTrue(control.panelVisible.get());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(control.panelVisible.get());
    }

    @Test
    public void theHorizontalMenuStillAnswersTapsAfterItsViewIsAttachedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        HorizontalControlLayout control = new HorizontalControlLayout(activity);
        root.addView(control);
        activity.setContentView(root);

        root.removeView(control); // e.g. the player screen swaps its layout
        root.addView(control);
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isCollapsed());
    }
}
