package com.dalritra.glide.manager;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import imaging.loader.core.manager.LifecycleEventListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleLifecycleTest {

    static class Events implements LifecycleEventListener {
        final StringBuilder seen = new StringBuilder();

        @Override
        public void onStart() {
            seen.append("start ");
        }

        @Override
        public void onStop() {
            seen.append("stop ");
        }

        @Override
        public void onDestroy() {
            seen.append("destroy ");
        }
    }

    @Test
    public void listenersFollowTheActivityLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        LifecycleLifecycle lifecycle = new LifecycleLifecycle(controller.get().getLifecycle());
        Events events = new Events();
        Events removed = new Events();
        lifecycle.addListener(events);
        lifecycle.addListener(removed);
        lifecycle.removeListener(removed);
        controller.start().resume().pause().stop().destroy();
        assertEquals("stop start stop destroy ", events.seen.toString());
        assertEquals("stop ", removed.seen.toString());

        Events late = new Events();
        lifecycle.addListener(late);
        assertEquals("destroy ", late.seen.toString());
    }
}
