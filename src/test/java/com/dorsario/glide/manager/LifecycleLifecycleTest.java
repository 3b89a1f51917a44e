package com.dorsario.glide.manager;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import sh.jx.sh.c.zh;

@RunWith(RobolectricTestRunner.class)
public class LifecycleLifecycleTest {

    static class Events implements zh {
        final StringBuilder seen = new StringBuilder();

        @Override
        public void xq() {
            seen.append("start ");
        }

        @Override
        public void sh() {
            seen.append("stop ");
        }

        @Override
        public void jw() {
            seen.append("destroy ");
        }
    }

    @Test
    public void listenersFollowTheActivityLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create().start();
        LifecycleLifecycle lifecycle = new LifecycleLifecycle(controller.get().getLifecycle());
        Events events = new Events();
        Events removed = new Events();
        lifecycle.jx(events);
        lifecycle.jx(removed);
        lifecycle.sh(removed);
        controller.resume().pause().stop().destroy();
        assertEquals("start stop destroy ", events.seen.toString());
        assertEquals("start ", removed.seen.toString());
    }
}
