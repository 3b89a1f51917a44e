package com.zallevan.client.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cylara.utils.BSLog;
import com.zallevan.client.api.CloudAppDefaultQueueUiListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AcsQueueDialogPlayerTest {

    @Test
    public void theQueueDialogShowsThePlaceFollowsTheQueueBroadcastsAndClosesWhenPlaying() {
        BSLog.setup();
        CloudAppDefaultQueueUiListener listener = new CloudAppDefaultQueueUiListener();
        AcsQueue.getInstance().setListener(listener);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcsQueueDialogActivity.class);
        intent.putExtra("handle", "join");
        intent.putExtra("queueIndex", 3);
        ActivityController<AcsQueueDialogActivity> controller = Robolectric.buildActivity(AcsQueueDialogActivity.class, intent).setup();
        AcsQueueDialogActivity dialog = controller.get();
        assertEquals("3", dialog.indexView.getText().toString());

        listener.onQueuing(new Bundle(), 2);  // the queue's poll: a broadcast to the open dialog
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", dialog.indexView.getText().toString());

        listener.onPlaying();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        controller.destroy();
    }
}
