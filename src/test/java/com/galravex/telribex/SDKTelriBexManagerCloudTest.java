package com.galravex.telribex;

import static com.galravex.statistics.GameSdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.galravex.statistics.GameSdkTestEnv;
import com.galravex.telribex.bean.SDKLoginResultBean;
import com.galravex.telribex.callback.TelriBexInitCallback;
import com.galravex.telribex.util.EncryptUtils;
import com.galravex.telribex.util.TelriBexUrlConstant;
import com.galravex.telribex.view.TelriBexFloatPopup;
import com.sq.sdk.cloudgame.CloudGameTestEnv;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sdk.helper.AppConfig;
import standin.GameSdkBackend;
import standin.StandInServer;
import standin.TelriBexBackend;
import standin.ZallevanBackend;

/** The cloud-phone manager's cloud-game SDK side: its init and ball, starting a cloud phone, screenshots. */
@RunWith(RobolectricTestRunner.class)
public class SDKTelriBexManagerCloudTest {

    CloudGameTestEnv cloud;
    GameSdkTestEnv env;
    TelriBexBackend cp;
    Activity game;
    volatile String initResult;

    @Before
    public void setUp() throws Exception {
        cloud = CloudGameTestEnv.start();
        SDKTelriBexManager.INSTANCE.setCloudBusinessInfo(com.sq.sdk.cloudgame.CloudGameTestEnv.businessInfo(cloud.server));
        env = GameSdkTestEnv.start();
        cp = TelriBexBackend.install(env.server, env.backend);
        EncryptUtils.INSTANCE.setRSA_PUBLIC_KEY(cp.publicKey());
        TelriBexUrlConstant.INSTANCE.setCP_BASE_URL(env.server.url());
        SDKTelriBexManager.INSTANCE.setCloudSdkConfig(null);
        AppConfig.loginResult = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKTelriBexManager.init(game, GameSdkBackend.APP_ID, TelriBexBackend.APP_KEY, "g1", 0, new TelriBexInitCallback() {
            @Override
            public void initSuccess(SDKLoginResultBean bean) {
                initResult = "success";
            }

            @Override
            public void initError(int code, String msg) {
                initResult = code + ":" + msg;
            }

            @Override
            public void payment(String payment) {
            }
        });
        await(() -> initResult != null);
    }

    @After
    public void tearDown() {
        TelriBexFloatPopup.getInstance(game).release();
        SDKTelriBexManager.INSTANCE.setCloudBusinessInfo(null);
        env.stop();
        cloud.stop();
    }

    /** Past the gate the cloud-game SDK inits with the business channel code and the ball shows. */
    @Test
    public void cloudSdkInitShowsTheBall() {
        assertEquals("success", initResult);
        CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
        assertTrue(sdk.isInited());
        assertEquals("", sdk.getSdkConfig().getBusinessChannelCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TelriBexFloatPopup.getInstance(game).isShowing());
    }

    /** The H5's startTelriBex starts the player; its menu's restart and exit go through the manager's dialogs. */
    @Test
    public void startFromTheJsBridgeOpensThePlayerAndItsMenuDialogs() throws Exception {
        String device = cloud.backend.addDevice("cp-user");
        JSONObject token = cloud.backend.issueToken("cp-user");
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        env.server.on("/icon.png", r -> new StandInServer.Reply(200, "image/png", icon.toByteArray()));
        AppConfig.loginResult.setFireFoxFloatIcon(env.server.url() + "/icon.png");
        SDKTelriBexManager.INSTANCE.checkStartCloudApp("cp-user", device, 1, "inst-1", "My phone", "box-1",
                7L, cloud.server.url() + ZallevanBackend.PREFIX, token.getString("clientToken"), token.getString("clientSecretKey"));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CloudPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(device, started.getStringExtra("userPhoneId"));
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        assertEquals(token.getString("clientToken"), config.getuToken());
        // the player's float button takes the login's cloud icon once it has loaded
        await(() -> config.getFloatUIConfig().floatIconDrawable != null);

        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        View reboot = new View(player);
        reboot.setId(R.id.sq_cloudplay_ctrl_panel_btn_reboot);
        assertTrue(config.getListener().onMenuClick(player, reboot));
        Dialog restart = ShadowDialog.getLatestDialog();
        restart.findViewById(R.id.okTv).performClick();
        await(() -> cloud.server.received().stream().anyMatch(r -> r.path.endsWith("/device/restart")));

        View exit = new View(player);
        exit.setId(R.id.sq_cloudplay_ctrl_panel_btn_exit);
        assertTrue(config.getListener().onMenuClick(player, exit));
        assertFalse(player.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        assertTrue(player.isFinishing());

        View mute = new View(player);
        mute.setId(R.id.sq_cloudplay_ctrl_panel_btn_mute);
        assertFalse("other menu items stay the player's", config.getListener().onMenuClick(player, mute));
    }

    /** The H5's screenshot notice reaches the cloud API with the H5's upload address. */
    @Test
    public void screenshotNoticeReachesTheCloudApi() throws Exception {
        String device = cloud.backend.addDevice("cp-user");
        JSONObject token = cloud.backend.issueToken("cp-user");
        SDKTelriBexManager.INSTANCE.notifyScreenshot(device, env.server.url() + "/h5/shot", token.getString("clientToken"),
                token.getString("clientSecretKey"), "cp-user");
        String url = env.server.url() + "/h5/shot";
        await(() -> cloud.server.received().stream().anyMatch(r -> r.path.endsWith("/device/frequency/screenshot")
                && URLDecoder.decode(r.text(), StandardCharsets.UTF_8).contains(url)));
    }
}
