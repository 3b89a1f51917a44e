package com.zallevan.client.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.PlayerClientTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** The queue's rules as CloudAppClient.start drives AcsQueue and its dialog; the poll's 10 s wait runs on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerClientTestBase.Engine.class)
public class AcsQueueTest extends PlayerClientTestBase {

    private final List<Intent> dialogs = new ArrayList<>();

    @Before
    public void freshQueue() {
        AcsQueue.instance = null; // the singleton keeps an earlier test's token, package and listener
    }

    @Test
    public void aPlaceAheadIsPolledUntilTheTurnAndEnteringTheGameStartsTheStream() throws Exception {
        player.queueLength = 2;
        ActivityController<AcsQueueDialogActivity> dialog = startQueued();
        assertEquals("2", dialog.get().indexView.getText().toString());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the poll's wait
        await(() -> "1".equals(dialog.get().indexView.getText().toString()));
        assertTrue(Engine.calls.isEmpty());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        dialog.newIntent(started("onTurn"));
        dialog.get().confirmButton.performClick();
        await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("launch:")));
        assertTrue(dialog.get().isFinishing());
        assertTrue(player.queueTokens.isEmpty()); // the start brought the turn's token, which the backend took
        dialog.destroy();
    }

    @Test
    public void quittingStopsThePollAndATurnLeftForAMinuteIsRefused() throws Exception {
        player.queueLength = 2;
        ActivityController<AcsQueueDialogActivity> dialog = startQueued();
        dialog.get().cancelButton.performClick(); // quit the queue
        assertTrue(dialog.get().isFinishing());
        await(() -> heard.contains("onFailure:5021007") && !player.queue.containsKey("u1")); // the backend let the place go
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // no poll is left
        dialog.destroy();

        // back in the queue: the backend refuses the kept token and a new place is given
        player.queueLength = 1;
        dialog = startQueued();
        assertNotNull(server.last("/app/sqc/queue/token/check"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        dialog.newIntent(started("onTurn"));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the dialog's countdown to enter the game
        assertTrue(dialog.get().isFinishing());
        await(() -> server.last("/app/sqc/queue/refuse") != null && !player.queue.containsKey("u1"));
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("/app/sqc/queue/get")).count());
        assertTrue(Engine.calls.isEmpty());
        dialog.destroy();
    }

    @Test
    public void switchingToAnotherGamesQueueQuitsTheOldOneOnTheServer() throws Exception {
        player.queueLength = 2;
        ActivityController<AcsQueueDialogActivity> dialog = startQueued();
        backend.announcement = new JSONObject().put("id", 7).put("warnType", 0).put("title", "Notice").put("content", "Maintenance at 3");
        Bundle other = options();
        other.putBoolean("useQueue", true);
        other.putString("pkgName", "com.example.other");
        CloudAppClient.start(null, other); // another game while the first one's place is polled
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the notice, shown over the queue dialog
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.newIntent(started("switch"));
        dialog.get().cancelButton.performClick(); // switch queue
        await(() -> server.last("/app/sqc/queue/quit") != null); // the first game's place let go
        dialog.destroy();
    }

    /** A queued start: the dialog opened by the join, then shown the place (singleTop: the same dialog). */
    private ActivityController<AcsQueueDialogActivity> startQueued() throws Exception {
        Bundle b = options();
        b.putBoolean("useQueue", true);
        CloudAppClient.start(null, b);
        Intent join = started("join");
        Intent queuing = started("queuing");
        ActivityController<AcsQueueDialogActivity> dialog = Robolectric.buildActivity(AcsQueueDialogActivity.class, join).setup();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(dialog.get().getComponentName(), 0).launchMode); // so its onNewIntent gets the updates
        return dialog.newIntent(queuing);
    }

    /** The dialog intent the listener started for a handle (the shadow hands them back newest first). */
    private Intent started(String handle) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = app.getNextStartedActivity()) != null; ) dialogs.add(0, i);
            dialogs.stream().filter(i -> handle.equals(i.getStringExtra("handle"))).findFirst().ifPresent(i -> found[0] = i);
            return found[0] != null;
        });
        dialogs.remove(found[0]);
        return found[0];
    }
}
