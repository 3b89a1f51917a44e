package com.sq.sdk.cloudgame.ui.ctrl;

import static com.sq.sdk.cloudgame.CloudGameTestEnv.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galravex.telribex.R;
import com.sq.sdk.cloudgame.CloudGameTestEnv;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlMenuTest {

    CloudGameTestEnv env;
    CloudPlayerActivity player;
    String device;

    @Before
    public void setUp() throws Exception {
        env = CloudGameTestEnv.start();
        env.init(new SdkConfig.Builder());
        device = env.backend.addDevice("u1");
        JSONObject token = env.backend.issueToken("u1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        env.sdk.start(game, new StartConfig.Builder(token.getString("clientToken"), token.getString("clientSecretKey"), "com.example.game")
                .setUserId("u1").setUserPhoneId(device)
                .setListener((action, data) -> env.heard.add(action + " " + data)).create());
        Intent started = shadowOf(game).getNextStartedActivity();
        player = Robolectric.buildActivity(CloudPlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    View item(int id) {
        View v = player.controlPanel.findViewById(id);
        return v != null ? v : player.findViewById(id);
    }

    /** Job 1: the float button opens the menu; mute, reboot, resolution and exit reach their state, dialog and the cloud. */
    @Test
    public void floatButtonOpensTheMenuWhoseItemsReachTheirTargets() {
        AbsControlPanel panel = player.controlPanel;
        panel.floatButton.performClick();
        assertTrue(panel.menuExpanded.get());

        View mute = item(R.id.sq_cloudplay_ctrl_panel_btn_mute);
        mute.performClick();
        assertTrue(mute.isSelected());
        assertTrue(SpConst.getTelriBexMuteState(env.app, device));

        item(R.id.sq_cloudplay_ctrl_panel_btn_reboot).performClick();
        assertTrue(player.playerDialog.dialog.isShowing());
        player.playerDialog.dialog.findViewById(R.id.sq_cloudplay_msg_dialog_confirm).performClick();
        await(() -> env.server.received().stream().anyMatch(r -> r.path.endsWith("/device/restart")));

        item(R.id.sq_cloudplay_ctrl_panel_btn_resolution).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_confirm) != null);

        assertFalse(player.isFinishing());
        item(R.id.sq_cloudplay_ctrl_panel_btn_exit).performClick();
        assertTrue(player.isFinishing());
    }
}
