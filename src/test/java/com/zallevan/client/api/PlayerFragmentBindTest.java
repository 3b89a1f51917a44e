package com.zallevan.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.cylara.acsdk.widget.PlayerFragment;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.AcsPlayerService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerClientTestBase.Engine.class)
public class PlayerFragmentBindTest extends PlayerClientTestBase {

    private static PlayerFragment fragmentInActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        PlayerFragment fragment = new PlayerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return fragment;
    }

    private void confirmAnnouncement() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A game's own fragment bound to the client: its UI messages reach the client's message callback. */
    @Test
    public void aSessionErrorWithoutRetriesEndsInOnFailureThenOnTerminated() throws Exception {
        PlayerFragment fragment = fragmentInActivity();
        CloudAppClient.bindFragment(fragment, null);
        sessionErrorEndsInOnFailureThenOnTerminated(() -> {
            CloudAppClient.start(fragment, options());
            confirmAnnouncement();
        });
    }

    /** The client's own player screen binds its fragment the same way. */
    @Test
    public void aSessionErrorOnThePlayerScreenEndsInOnFailureThenOnTerminated() throws Exception {
        List<org.robolectric.android.controller.ActivityController<AcsPlayerActivity>> screen = new CopyOnWriteArrayList<>();
        try {
            sessionErrorEndsInOnFailureThenOnTerminated(() -> {
                CloudAppClient.start(null, options());
                await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("launch:")));
                nativeEvent(5, "");  // connected: the full-screen player opens
                await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                screen.add(Robolectric.buildActivity(AcsPlayerActivity.class,
                        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup());
            });
        } finally {
            screen.forEach(s -> s.pause().stop().destroy()); // a later start opens its own screen
        }
    }

    private interface Start {
        void run() throws Exception;
    }

    private void sessionErrorEndsInOnFailureThenOnTerminated(Start start) throws Exception {
        int retries = com.zallevan.client.config.SdkInitConfig.getConfigItem().retryConnectionMaxCount;
        com.zallevan.client.config.SdkInitConfig.getConfigItem().retryConnectionMaxCount = 0;
        try {
            start.run();
            await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("launch:")));
            nativeEvent(32, "");
            await(() -> heard.contains("onSuccess"));

            nativeEvent(1003, "");  // the engine's session fails
            await(() -> heard.stream().anyMatch(h -> h.startsWith("onFailure:")));
            nativeEvent(14, "");    // and terminates
            await(() -> heard.contains("onTerminated"));
        } finally {
            com.zallevan.client.config.SdkInitConfig.getConfigItem().retryConnectionMaxCount = retries;
        }
    }

    @Test
    public void aBoundFragmentShowsTheVideoGetsThePlayersUiMessagesAndSendsKeys() throws Exception {
        PlayerFragment fragment = fragmentInActivity();

        final List<Integer> ui = new CopyOnWriteArrayList<>();
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        fragment.setCallback((android.os.Handler.Callback) msg -> ui.add(msg.what));
        CloudAppClient.bindFragment(fragment, null);
        fragment.setProgressBar("loading", progress::add);
        assertNotNull(fragment.getVideoView());

        backend.announcement = new org.json.JSONObject().put("id", 7).put("warnType", 0)
                .put("title", "Notice").put("content", "Maintenance at 3");
        CloudAppClient.start(fragment, options());
        // the service announcement is shown in the fragment's activity; confirming it goes on with the start
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog notice = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("launch:")));
        nativeEvent(15, "");  // first frame: the player's UI message 1202 hides the progress text
        await(() -> ui.contains(1202));
        assertEquals(View.VISIBLE, (int) progress.get(0));
        assertEquals(View.GONE, (int) progress.get(progress.size() - 1));

        AcsPlayerService.getInstance().postToUi(5009, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ui.contains(5009));
        assertTrue(fragment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
