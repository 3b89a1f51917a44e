package com.galravex.telribex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.statistics.GameSdkTestEnv;
import com.galravex.telribex.R;
import com.galravex.telribex.SDKTelriBexManager;
import com.galravex.telribex.SDKTelriBexManagerRestartDeviceClosure;
import com.galravex.telribex.bean.SDKLoginResultBean;
import com.galravex.telribex.util.TelriBexUrlConstant;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.sdk.helper.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class TelriBexFloatPopupTest {

    GameSdkTestEnv env;
    Activity game;
    SDKLoginResultBean login;

    @Before
    public void setUp() throws Exception {
        env = GameSdkTestEnv.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the state a cloud-phone login leaves (see SDKTelriBexManagerTest)
        login = new SDKLoginResultBean();
        login.setToken("t1");
        login.setUid("u1");
        login.setH5Url(env.server.url() + "/h5/cloud-phone.html");
        login.setH5CustomerUrl(env.server.url() + "/h5/customer.html");
        login.setUnreadMsgNum(2);
        AppConfig.loginResult = login;
        AppConfig.appId = "10001";
        AppConfig.gameId = "g1";
        AppConfig.currentActivity = game;
        AppConfig.activity = game;
        AppConfig.context = game.getApplicationContext();
        SDKTelriBexManager.INSTANCE.setSDKConfigure_inited(null);
        SDKTelriBexManager.INSTANCE.getUnReportMap().clear();
    }

    @After
    public void tearDown() {
        TelriBexFloatPopup.getInstance(game).release();
        env.stop();
    }

    static Object field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    TelriBexFloatPopup showBall() {
        TelriBexFloatPopup ball = TelriBexFloatPopup.getInstance(game);
        ball.show();
        shadowOf(Looper.getMainLooper()).idle();
        return ball;
    }

    static BasePopWindow.SDKTelriBexJSObject js(WebView web) {
        return (BasePopWindow.SDKTelriBexJSObject) shadowOf(web).getJavascriptInterface("UserTelriBexJS");
    }

    @Test
    public void ballShowsWithBadgeAndTipsAndSnapsToTheNearestEdge() throws Exception {
        TelriBexFloatPopup ball = showBall();
        assertTrue(ball.isShowing());
        TextView badge = ball.getContentView().findViewById(R.id.msgSizeTv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals(login.getH5Url(), TelriBexUrlConstant.INSTANCE.getCustomBaseUrl());

        ball.showTipsView("new gift", true);
        assertEquals(View.VISIBLE, ball.getContentView().findViewById(R.id.tipsLayout).getVisibility());
        // the game SDK is not ready yet: the displays wait to be reported
        assertTrue(SDKTelriBexManager.INSTANCE.getUnReportMap().keySet().containsAll(
                Arrays.asList("c_hoverball_display", "c_redpoint_display", "c_tipsbox_display")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View icon = ball.getContentView().findViewById(R.id.floatIv);
        int width = game.getResources().getDisplayMetrics().widthPixels;
        touch(icon, MotionEvent.ACTION_DOWN, 10, 100);
        touch(icon, MotionEvent.ACTION_MOVE, width / 2f, 300);
        touch(icon, MotionEvent.ACTION_MOVE, width - 10, 300);
        touch(icon, MotionEvent.ACTION_UP, width - 10, 300);
        Field left = TelriBexFloatPopup.class.getDeclaredField("mShowLeft");
        left.setAccessible(true);
        assertFalse(left.getBoolean(ball));
        assertTrue(ball.isShowing());

        // after the dismiss time the ball half-hides and the tips go with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0.5f, ball.getContentView().getAlpha(), 0.01f);
        assertEquals(View.GONE, ball.getContentView().findViewById(R.id.tipsLayout).getVisibility());
    }

    @Test
    public void tapOpensTheUserPanelWhoseJsBridgeServesTheH5() throws Exception {
        TelriBexFloatPopup ball = showBall();
        View icon = ball.getContentView().findViewById(R.id.floatIv);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 100);
        touch(icon, MotionEvent.ACTION_UP, 10, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SDKTelriBexManager.INSTANCE.getUnReportMap().get("c_game_page_button_click").contains("悬浮球"));

        UserTelriBexPop panel = (UserTelriBexPop) field(TelriBexFloatPopup.class, "mUserTelriBexPop");
        assertTrue(panel.isShowing());
        WebView web = panel.getContentView().findViewById(R.id.userTelriBexWeb);
        assertEquals(login.getH5Url(), shadowOf(web).getLastLoadedUrl());
        assertEquals(TelriBexUrlConstant.INSTANCE.getCP_WX_PAY_REFERER(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        BasePopWindow.SDKTelriBexJSObject js = js(web);
        assertEquals("t1", new JSONObject(js.getUserInfo()).getString("token"));
        js.updateUserInfo("t2", "u2");
        assertEquals("t2", AppConfig.loginResult.getToken());
        JSONObject config = new JSONObject(js.getGameConfigParams());
        assertEquals("10001", config.getString("appId"));
        assertEquals("g1", config.getString("gameId"));
        assertNotNull(config.getString("gameName"));

        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("c", "invite-42"));
        assertEquals("invite-42", js.getClipboardContent());

        js.showUnReadMsgView(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", ((TextView) ball.getContentView().findViewById(R.id.msgSizeTv)).getText().toString());
        js.hideUnReadMsgView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ball.getContentView().findViewById(R.id.msgSizeTv).getVisibility());

        js.eventDataReport("c_h5_click", "{\"button_name\":\"pay\"}");
        assertEquals("{\"button_name\":\"pay\"}", SDKTelriBexManager.INSTANCE.getUnReportMap().get("c_h5_click"));

        js.gotoBrowser("https://pay.example/order");
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pay.example/order", browser.getDataString());
        assertFalse(panel.isShowing());
        assertTrue(panel.getNeedReload());
    }

    @Test
    public void customerServiceOpensInPortraitOrToastsWithoutItsUrl() throws Exception {
        showBall();
        SDKTelriBexManager.INSTANCE.showUserCustomerWindow();
        UserCustomerPop customer = (UserCustomerPop) field(TelriBexFloatPopup.class, "mUserCustomerPop");
        assertTrue(customer.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertTrue(SDKConstant.INSTANCE.getGameCustomerServiceCurrentPortrait());
        WebView web = customer.getContentView().findViewById(R.id.userCustomerWeb);
        assertEquals(login.getH5CustomerUrl(), shadowOf(web).getLastLoadedUrl());

        js(web).hidePopWindowTitle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, customer.getContentView().findViewById(R.id.titleLayout).getVisibility());

        customer.getContentView().findViewById(R.id.webBackIv).performClick();
        assertFalse(customer.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

        login.setH5CustomerUrl("");
        SDKTelriBexManager.INSTANCE.showUserCustomerWindow();
        assertEquals("未获取到H5客服链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portraitFullPopLoadsItsUrlInPortrait() throws Exception {
        String url = env.server.url() + "/h5/rules.html";
        SDKTelriBexManager.INSTANCE.showPortraitFullPop(url);
        PortraitFullPop pop = (PortraitFullPop) field(SDKTelriBexManager.class, "mPortraitFullPop");
        assertTrue(pop.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertEquals(url, shadowOf((WebView) pop.getContentView().findViewById(R.id.portraitFullWeb)).getLastLoadedUrl());
        pop.dismissPopWindow();
        assertFalse(SDKConstant.INSTANCE.getGameCustomerServiceCurrentPortrait());
    }

    @Test
    public void restartDialogReportsAndBackToGameDialogRemembersTheChoice() {
        RestartDeviceDialogHolder restart = new RestartDeviceDialogHolder(game);
        restart.setDialogHolderClickCallback(new SDKTelriBexManagerRestartDeviceClosure("phone-1"));
        restart.show();
        restart.getDialog().findViewById(R.id.okTv).performClick();
        assertFalse(restart.getDialog().isShowing());
        assertTrue(SDKTelriBexManager.INSTANCE.getUnReportMap().get("c_console_button_click").contains("重启设备"));

        boolean[] backToGame = new boolean[1];
        StopTelriBexDialogHolder stop = new StopTelriBexDialogHolder(game);
        stop.setDialogHolderClickCallback(() -> backToGame[0] = true);
        stop.show();
        stop.getDialog().findViewById(R.id.cancelTv).performClick();
        assertFalse(backToGame[0]);
        stop.show();
        stop.getDialog().<CheckBox>findViewById(R.id.promptCheck).setChecked(true);
        stop.getDialog().findViewById(R.id.okTv).performClick();
        assertTrue(backToGame[0]);
        assertEquals(1, game.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).getInt("xqhy_check_state", 0));
    }
}
