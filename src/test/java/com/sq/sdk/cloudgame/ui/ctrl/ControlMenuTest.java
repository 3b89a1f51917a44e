package com.sq.sdk.cloudgame.ui.ctrl;

import static com.sq.sdk.cloudgame.CloudGameTestEnv.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galravex.telribex.R;
import com.sq.sdk.cloudgame.CloudGameTestEnv;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.zallevan.client.api.PlayerClientTestBase.Engine;
import com.zallevan.client.player.AcsPlayerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.class)
public class ControlMenuTest {

    CloudGameTestEnv env;
    CloudPlayerActivity player;
    String device;
    JSONObject token;

    @Before
    public void setUp() throws Exception {
        env = CloudGameTestEnv.start();
        env.init(new SdkConfig.Builder());
        device = env.backend.addDevice("u1");
        token = env.backend.issueToken("u1");
        Engine.calls.clear();
        player = startPlayer();
    }

    @After
    public void tearDown() {
        AcsPlayerService.getInstance().StreamSdkD(); // the player the start launched
        await(() -> AcsPlayerService.getInstance().isIdle());
        env.stop();
    }

    /** The game's start on the SDK's default (CPC) backend: the player it opens starts the client up to the engine launch. */
    CloudPlayerActivity startPlayer() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        env.sdk.start(game, new StartConfig.Builder(token.getString("clientToken"), token.getString("clientSecretKey"), "com.example.game")
                .setUserId("u1").setUserPhoneId(device)
                .setListener((action, data) -> env.heard.add(action + " " + data)).create());
        Intent started = shadowOf(game).getNextStartedActivity();
        CloudPlayerActivity p = Robolectric.buildActivity(CloudPlayerActivity.class, started).setup().get();
        String launch = "launch:127.0.0.1:" + env.backend.phones.get(device).getInt("aport");
        await(() -> Engine.calls.contains(launch));
        return p;
    }

    View item(int id) {
        View v = player.controlPanel.findViewById(id);
        return v != null ? v : player.findViewById(id);
    }

    /** Opens the menu, clicks the item and confirms its dialog. */
    void confirm(int id) {
        player.controlPanel.floatButton.performClick();
        item(id).performClick();
        assertTrue(player.playerDialog.dialog.isShowing());
        player.playerDialog.dialog.findViewById(R.id.sq_cloudplay_msg_dialog_confirm).performClick();
    }

    /** The float button opens the menu; mute, resolution and exit reach their state, dialog and the player. */
    @Test
    public void floatButtonOpensTheMenuWhoseItemsReachTheirTargets() {
        AbsControlPanel panel = player.controlPanel;
        panel.floatButton.performClick();
        assertTrue(panel.menuExpanded.get());

        View mute = item(R.id.sq_cloudplay_ctrl_panel_btn_mute);
        mute.performClick();
        assertTrue(mute.isSelected());
        assertTrue(SpConst.getTelriBexMuteState(env.app, device));

        item(R.id.sq_cloudplay_ctrl_panel_btn_resolution).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_confirm) != null);

        assertFalse(player.isFinishing());
        item(R.id.sq_cloudplay_ctrl_panel_btn_exit).performClick();
        assertTrue(player.isFinishing());
    }

    /** Reboot, root and phone/tablet classify reach the stand-in on the device the start left in the session; each success
     *  closes the player, so each runs in a player of its own. */
    @Test
    public void rebootRootAndClassifyReachTheStartedDevice() throws Exception {
        JSONObject phone = env.backend.phones.get(device);
        confirm(R.id.sq_cloudplay_ctrl_panel_btn_sys_root);
        await(() -> phone.optBoolean("root") && player.isFinishing());

        player = startPlayer();
        confirm(R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify);
        await(() -> "tablet".equals(phone.optString("mode")) && player.isFinishing());

        player = startPlayer();
        confirm(R.id.sq_cloudplay_ctrl_panel_btn_reboot);
        await(() -> phone.optInt("reboots") == 1 && player.isFinishing());
    }
}
