package com.galravex.telribex;

import static com.galravex.statistics.GameSdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.galravex.lib.db.statistics.StatisticsSql;
import com.galravex.statistics.GameSdkTestEnv;
import com.galravex.telribex.bean.SDKLoginResultBean;
import com.galravex.telribex.callback.SendDataToSDKCallback;
import com.galravex.telribex.callback.TelriBexInitCallback;
import com.galravex.telribex.util.EncryptUtils;
import com.galravex.telribex.util.TelriBexUrlConstant;
import com.galravex.telribex.view.TelriBexFloatPopup;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sdk.helper.AppConfig;
import standin.GameSdkBackend;
import standin.StandInServer;
import standin.TelriBexBackend;

@RunWith(RobolectricTestRunner.class)
public class SDKTelriBexManagerTest {

    static final String ONLINE_CHECK = "/account/df/api/sdk/user/S1000/onlineTimeCheck";

    GameSdkTestEnv env;
    TelriBexBackend cp;
    Activity game;
    final Init init = new Init();

    /** What the game's TelriBexInitCallback heard */
    static final class Init implements TelriBexInitCallback {
        volatile String result;
        volatile String payment;

        @Override
        public void initSuccess(SDKLoginResultBean loginResultBean) {
            result = "success:" + loginResultBean.getUid();
        }

        @Override
        public void initError(int code, String msg) {
            result = code + ":" + msg;
        }

        @Override
        public void payment(String payment) {
            this.payment = payment;
        }
    }

    @Before
    public void setUp() throws Exception {
        env = GameSdkTestEnv.start();
        cp = TelriBexBackend.install(env.server, env.backend);
        EncryptUtils.INSTANCE.setRSA_PUBLIC_KEY(cp.publicKey());
        TelriBexUrlConstant.INSTANCE.setCP_BASE_URL(env.server.url());
        SDKTelriBexManager m = SDKTelriBexManager.INSTANCE;
        m.setSDKConfigure_inited(null);
        m.setCloudSdkConfig(null);
        m.setOnlineTime(0);
        m.getUnReportMap().clear();
        com.sq.sdk.cloudgame.BusinessInfo cloud = new com.sq.sdk.cloudgame.BusinessInfo();
        cloud.domainName = env.server.url(); // the cloud-game SDK's hosts on this machine, not its defaults
        cloud.elkDomainName = env.server.url() + "/elk";
        m.setCloudBusinessInfo(cloud);
        AppConfig.loginResult = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TelriBexFloatPopup.getInstance(game).release();
        SDKTelriBexManager.INSTANCE.setCloudBusinessInfo(null);
        env.stop();
    }

    /** Inits like a game, after the game SDK, and waits for the login answer and the game-SDK init */
    void initCloudPhone() {
        SDKTelriBexManager.init(game, GameSdkBackend.APP_ID, TelriBexBackend.APP_KEY, "g1", 0, init);
        await(() -> AppConfig.loginResult != null && Boolean.TRUE.equals(SDKTelriBexManager.INSTANCE.getSDKConfigure_inited()));
    }

    boolean reported(String event) {
        synchronized (env.backend.logs) {
            for (Map<String, String> log : env.backend.logs) {
                if (event.equals(log.get("event"))) return true;
            }
        }
        return StatisticsSql.INSTANCE.query().stream().anyMatch(r -> r.getInfo().contains(event));
    }

    @Test
    public void initLogsInThroughTheRsaWrappedRequestAndInitsTheGameSdk() {
        initCloudPhone();
        Map<String, Object> login = cp.requests.get(0);
        assertEquals("/account/pb/api/sdk/user/S1000/sdkLogin", login.get("path"));
        assertEquals(game.getPackageName(), login.get("packageName"));
        SDKLoginResultBean result = AppConfig.loginResult;
        assertEquals(env.server.url() + "/h5/cloud-phone.html", result.getH5Url());
        assertEquals(game.getPackageName(), AppConfig.packageName);
        assertTrue(env.server.last("/api/v1/app/sdkRule").text().contains("\"appid\":\"10001\""));
        // the init report waited for the game SDK and went out once it was ready
        await(() -> reported("c_sdk_init"));
    }

    @Test
    public void refusedLoginReachesTheInitCallbackWithItsCode() {
        cp.loginCode = 1003;
        cp.loginMsg = "account banned";
        SDKTelriBexManager.init(game, GameSdkBackend.APP_ID, TelriBexBackend.APP_KEY, "g1", 0, init);
        await(() -> init.result != null);
        assertEquals("1003:account banned", init.result);
        assertNull(AppConfig.loginResult);
    }

    @Test
    public void gameSdkInitIsRetriedThreeTimes() {
        env.server.on("/api/v1/app/sdkRule", r -> StandInServer.Reply.json("{\"code\":403,\"msg\":\"app closed\"}"));
        SDKTelriBexManager.init(game, GameSdkBackend.APP_ID, TelriBexBackend.APP_KEY, "g1", 0, init);
        await(() -> SDKTelriBexManager.INSTANCE.getSdkInitCount() == 3 && sdkRules() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, sdkRules());
        assertEquals(Boolean.FALSE, SDKTelriBexManager.INSTANCE.getSDKConfigure_inited());
        // the login's init report waits for a game SDK that never comes
        await(() -> AppConfig.loginResult != null);
        assertEquals(Boolean.TRUE, SDKTelriBexManager.INSTANCE.getNeedLoginReport());
        assertEquals("成功", SDKTelriBexManager.INSTANCE.getInitResult());
    }

    long sdkRules() {
        return env.server.received().stream().filter(r -> r.path.equals("/api/v1/app/sdkRule")).count();
    }

    @Test
    public void gateBelowTheOnlineMinutesStartsTheTimerThenOpensTheCloudSdk() {
        cp.showIconNeedMinute = 2;
        initCloudPhone();
        await(() -> cp.requests.size() == 2);
        assertEquals(ONLINE_CHECK, cp.requests.get(1).get("path"));
        assertNull(SDKTelriBexManager.INSTANCE.getCloudSdkConfig());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        await(() -> SDKTelriBexManager.INSTANCE.getCloudSdkConfig() != null);
        assertEquals(2.0, cp.requests.get(2).get("onlineMinute"));
        assertEquals(2, game.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).getInt("KEY_SDK_ONLINE_TIME", 0));
        assertEquals("满足在线时长显示", SDKTelriBexManager.INSTANCE.getSdkIconShowReportDesc());
    }

    @Test
    public void cloudPhoneClosedByTheBackendStaysClosed() {
        cp.open = -1;
        initCloudPhone();
        await(() -> cp.requests.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(SDKTelriBexManager.INSTANCE.getCloudSdkConfig());
        assertEquals(2, cp.requests.size());
    }

    @Test
    public void cloudSdkInitResultShowsTheBallOrReportsTheError() {
        initCloudPhone();
        await(() -> SDKTelriBexManager.INSTANCE.getCloudSdkConfig() != null);
        // the answer CloudSdk gives through the listener that the manager handed it
        SDKTelriBexManager.INSTANCE.getCloudSdkConfig().getSdkInitListener().onInitResult(500, "no device");
        assertEquals("500:no device", init.result);
        assertFalse(SDKTelriBexManager.INSTANCE.getInitSuccess());

        SDKTelriBexManager.INSTANCE.getCloudSdkConfig().getSdkInitListener().onInitResult(200, "ok");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success:" + AppConfig.loginResult.getUid(), init.result);
        assertTrue(TelriBexFloatPopup.getInstance(game).isShowing());
        await(() -> reported("c_hoverball_display"));

        SDKTelriBexManager.INSTANCE.getCloudSdkConfig().getSdkInitListener().onMessage(3, "{\"orderId\":\"o1\"}");
        assertEquals("{\"orderId\":\"o1\"}", init.payment);
    }

    @Test
    public void gameDataAndH5ProxyPostReachTheBackend() {
        initCloudPhone();
        String[] heard = new String[1];
        SDKTelriBexManager.sendDataToSDK("{\"level\":12}", new SendDataToSDKCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                heard[0] = jsonStr;
            }

            @Override
            public void onError(int code, String msg) {
                heard[0] = code + ":" + msg;
            }
        });
        await(() -> heard[0] != null);
        assertEquals("collect-1", heard[0]);
        assertEquals("{\"level\":12}", cp.gameData.get(0));

        SDKTelriBexManager.sendPostRequest(env.server.url(), "/h5/api/pay", Collections.singletonMap("orderId", "o1"));
        await(() -> cp.requests.stream().anyMatch(r -> "/h5/api/pay".equals(r.get("path"))));
        assertTrue(cp.requests.stream().anyMatch(r -> "o1".equals(r.get("orderId"))));
    }
}
