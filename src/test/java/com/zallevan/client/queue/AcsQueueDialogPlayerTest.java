package com.zallevan.client.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cylara.utils.BSLog;
import com.zallevan.client.api.CloudAppDefaultQueueUiListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AcsQueueDialogPlayerTest {

    private CloudAppDefaultQueueUiListener listener;
    private ActivityController<AcsQueueDialogActivity> controller;
    private AcsQueueDialogActivity dialog;

    @Before
    public void dialogJoinedAtPlaceThree() throws Exception {
        // the engine keeps the first test's application, where the listener would start the dialog; each test has its own
        java.lang.reflect.Field context = com.cylara.utils.StreamSdkQ.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        BSLog.setup();
        listener = new CloudAppDefaultQueueUiListener();
        AcsQueue.getInstance().setListener(listener);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcsQueueDialogActivity.class);
        intent.putExtra("handle", "join");
        intent.putExtra("queueIndex", 3);
        controller = Robolectric.buildActivity(AcsQueueDialogActivity.class, intent).setup();
        dialog = controller.get();
    }

    @After
    public void closeDialog() {
        controller.destroy();
    }

    @Test
    public void theQueueDialogShowsThePlaceFollowsTheQueueBroadcastsAndClosesWhenPlaying() {
        assertEquals("3", dialog.indexView.getText().toString());

        listener.onQueuing(new Bundle(), 2);  // the queue's poll: a broadcast to the open dialog
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", dialog.indexView.getText().toString());

        listener.onPlaying();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aQueueUpdateAfterAnErrorShowsTheQuitButtonAgain() {
        listener.onFailure(5021000, "queue busy"); // the error screen, started on the open dialog (singleTop)
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());

        listener.onQueuing(new Bundle(), 2); // the poll goes on: the place, and the way out of the dialog
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", dialog.indexView.getText().toString());
        assertEquals(View.VISIBLE, dialog.cancelButton.getVisibility());
    }
}
