package com.hy.trading;

import com.calvevia.GameFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.PopupWindow;
import app.config.network.UrlConfig;
import app.core.ApiConfig;
import app.core.AppContext;
import app.core.RsaCipher;
import app.core.UserSession;
import app.popup.BackIconPopup;
import app.popup.FullScreenWebPopup;
import app.popup.JsBridgePopup;
import app.popup.LandscapeWebPopup;
import app.popup.WebViewDialog;
import com.hy.trading.callback.BaseCallback;
import com.hy.trading.callback.InitCallback;
import com.hy.trading.callback.SendSmsCallback;
import com.hy.trading.user.callback.CheckAuthenticationCallback;
import com.hy.trading.user.callback.LoginCallback;
import com.hy.trading.user.callback.LoginOutCallback;
import com.hy.trading.user.callback.UserAuthenticationCallback;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;
import standin.TradingBackend;

@RunWith(RobolectricTestRunner.class)
public class TradingSDKManagerTest {

    private StandInServer server;
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        TradingBackend.install(server);
        TradingBackend.appKey = "key-1";
        RsaCipher.setPublicKey(TradingBackend.publicKey());
        ApiConfig.getInstance().updateBaseUrl(server.url());
        ApiConfig.setDefaultHost(server.url());
        ApiConfig.setBackupHost(server.url());
        UrlConfig.INSTANCE.setUserUrl(server.url());
        UserSession.token = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void init() throws Exception {
        TradingSDKManager.init(activity, "app-1", "key-1", new InitCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                results.add("init:" + jsonStr);
            }

            @Override
            public void onError(Integer code, String msg) {
                results.add("init error:" + code);
            }
        });
        await(() -> !results.isEmpty());
    }

    private LoginCallback login() {
        return new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("ok:" + result);
            }

            @Override
            public void onError(int code, String msg) {
                results.add("error:" + code);
            }
        };
    }

    private BaseCallback base() {
        return new BaseCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                results.add("ok:" + jsonStr);
            }

            @Override
            public void onError(Integer code, String msg) {
                results.add("error:" + code);
            }
        };
    }

    private String next() throws Exception {
        int n = results.size();
        await(() -> results.size() > n);
        return results.get(n);
    }

    private String last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private Map<String, Object> user(String uid, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        return params;
    }

    @Test
    public void initFetchesTheAppParameters() throws Exception {
        init();
        assertTrue(results.get(0), results.get(0).startsWith("init:"));
        assertEquals("app-1", AppContext.getAppParam().getAppid());
        assertEquals("app-1", server.last("/user/pb/api/user/v1/appParam").header("X-AppId"));
    }

    @Test
    public void aServerErrorOnTheMainHostIsRetriedOnTheStandbyHostWhichIsRemembered() throws Exception {
        StandInServer broken = StandInServer.start();
        broken.on("/*", r -> StandInServer.Reply.status(502, "down"));
        try {
            ApiConfig.getInstance().updateBaseUrl(broken.url());
            init();
            assertTrue(results.get(0), results.get(0).startsWith("init:"));
            assertNotNull(broken.last("/user/pb/api/user/v1/appParam"));
            assertEquals(server.url(), ApiConfig.getBaseUrl());
            assertEquals(server.url() + "/exchange", ApiConfig.getExchangeUrl());
            assertEquals(server.url(), activity.getSharedPreferences("xqhy_trading_SDK", Context.MODE_PRIVATE)
                    .getString("tradingSDK_standbyHost", ""));
        } finally {
            broken.stop();
        }
    }

    @Test
    public void loginSetsTheSessionAndLogoutEndsIt() throws Exception {
        init();
        TradingSDKManager.sdkLogin(user("u1", "game-token"), login());
        String result = next();
        assertTrue(result, result.startsWith("ok:"));
        String token = new JSONObject(result.substring(3)).getJSONObject("data").getString("token");
        assertEquals(token, UserSession.token);
        assertEquals("u1", UserSession.getLoginData().getUid());
        assertEquals(Boolean.FALSE, UserSession.loggedIn);
        assertNotNull(server.last("/user/pb/api/user/v1/isGrayEnv"));
        assertEquals("1", TradingSDKManager.getGameLoginSuccessTimes());

        TradingSDKManager.logout(new LoginOutCallback() {
            @Override
            public void onSuccess(String r) {
                results.add("logout");
            }

            @Override
            public void onError(int code, String msg) {
                results.add("logout error:" + code);
            }
        });
        assertEquals("logout", next());
        assertEquals(token, server.last("/user/df/api/user/v1/loginOut").header("X-ToKen"));
        assertEquals("", UserSession.token);
        assertNull(UserSession.getLoginData());
    }

    @Test
    public void aRefusedLoginReachesTheFailureCallback() throws Exception {
        init();
        TradingSDKManager.gameTokenLoginV2(user("u1", ""), login());
        assertEquals("error:401", next());
        assertEquals("", UserSession.token);
    }

    @Test
    public void phoneLoginWithTheSmsCode() throws Exception {
        init();
        TradingSDKManager.sendSms("13800000000", new SendSmsCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                results.add("sms");
            }

            @Override
            public void onError(Integer code, String msg) {
                results.add("sms error");
            }
        });
        assertEquals("sms", next());
        TradingSDKManager.phoneLogin("13800000000", "000000", login());
        assertEquals("error:401", next());
        TradingSDKManager.phoneLogin("13800000000", TradingBackend.smsCodes.get("13800000000"), login());
        assertEquals("ok:13800000000", next());
    }

    private CheckAuthenticationCallback realName() {
        return new CheckAuthenticationCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("real-name:" + result);
            }

            @Override
            public void onError(int code, String msg) {
                results.add("real-name error:" + code);
            }
        };
    }

    @Test
    public void accountRequestsOfALoggedInUser() throws Exception {
        init();
        TradingSDKManager.checkAuthentication(realName());
        assertEquals("real-name error:401", next());
        TradingSDKManager.sdkLogin(user("u3", "t"), login());
        next();
        TradingSDKManager.checkAuthentication(realName());
        assertFalse(new JSONObject(next().substring(10)).getBoolean("data"));
        TradingSDKManager.sdkLogin(user("u2", "t"), login());
        next();
        TradingSDKManager.userInfo(base());
        assertTrue(new JSONObject(next().substring(3)).getJSONObject("data").getString("nickName").contains("u2"));
        TradingSDKManager.faqList(base());
        assertTrue(next().startsWith("ok:"));
        TradingSDKManager.sendSms("13800000001", null);
        await(() -> TradingBackend.smsCodes.containsKey("13800000001"));
        TradingSDKManager.bindPhone("13800000001", TradingBackend.smsCodes.get("13800000001"), base());
        assertTrue(next().startsWith("ok:"));

        File front = image("front.jpg");
        File behind = image("behind.jpg");
        TradingSDKManager.uploadIdCard(front, behind, false, new UserAuthenticationCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("auth:" + result);
            }

            @Override
            public void onError(int code, String msg) {
                results.add("auth error:" + code);
            }
        });
        String auth = next();
        assertTrue(auth, auth.startsWith("auth:"));
        JSONObject sent = new JSONObject(server.last("/user/df/api/user/v1/identification").text());
        assertTrue(sent.getString("idCardFront").length() > 0);
        assertTrue(sent.has("sign"));
        TradingSDKManager.checkAuthentication(realName());
        assertTrue(new JSONObject(next().substring(10)).getBoolean("data"));
    }

    private File image(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void theExchangeWindowLoadsItsPageAndItsBridgeReachesTheGame() throws Exception {
        init();
        TradingSDKManager.INSTANCE.setReceiverDataCallback(json -> results.add("data:" + json));
        TradingSDKManager.INSTANCE.setBackToSelectRoleCallback(order -> results.add("role:" + order));
        TradingSDKManager.showWindow(TradingSDKWindowType.mainWindow);
        PopupWindow popup = latestPopup();
        assertTrue(popup instanceof FullScreenWebPopup && popup.isShowing());
        WebViewDialog window = (WebViewDialog) popup;
        assertTrue(shadowOf(window.getWebView()).getLastLoadedUrl().contains("/pages/h5sdk/commodityList/list"));

        WebViewDialog.JsInterface js = (WebViewDialog.JsInterface) shadowOf(window.getWebView()).getJavascriptInterface("TradingSDKMainPageJs");
        assertEquals("app-1", new JSONObject(js.getGameAppID()).getString("appId"));
        js.sendDataToGame("{\"a\":1}", false);
        assertEquals("data:{\"a\":1}", last());
        js.backToSelectRole("order-9");
        assertEquals("role:order-9", last());
        assertTrue(!popup.isShowing());

        TradingSDKManager.sendDataToH5("{\"b\":2}");
        assertTrue(shadowOf(window.getWebView()).getLastEvaluatedJavascript().contains("receiverDataCallback"));

        TradingSDKManager.INSTANCE.setSecurityZoneCallback(() -> TradingSDKManager.securityZoneResult(true));
        js.checkSecurityZone();
        await(() -> String.valueOf(shadowOf(window.getWebView()).getLastEvaluatedJavascript()).contains("securityZoneCallback(true)"));

        TradingSDKManager.showWindow(TradingSDKWindowType.goodsShelvesWindow);
        BackIconPopup icon = (BackIconPopup) latestPopup();
        icon.getBackIcon().performClick();
        JsBridgePopup shelves = (JsBridgePopup) latestPopup();
        assertTrue(shelves.isShowing());
        assertTrue(shadowOf(shelves.getWebView()).getLastLoadedUrl().endsWith("/pages/h5sdk/shelves/shelves"));
        assertTrue(last().contains("openGoodsShelvesPop"));
    }

    @Test
    public void theLandscapeWindowTakesTheMaskAndInputCallsOfItsBridge() throws Exception {
        init();
        AppContext.getAppParam().setLandscape(true);
        TradingSDKManager.showWindow(TradingSDKWindowType.mainWindow);
        LandscapeWebPopup window = (LandscapeWebPopup) latestPopup();
        assertTrue(window.isShowing());
        WebViewDialog.JsInterface js = (WebViewDialog.JsInterface) shadowOf(window.getWebView()).getJavascriptInterface("TradingSDKMainPageJs");
        js.startMaskView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.maskView.isClickable());
        js.clearMaskView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!window.maskView.isClickable());
        js.showInputView("hint", "tag-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.inputPopup.isShowing());
    }

    @Test
    public void aPickedVideoIsPutToItsSignedUrlAndThePageTold() throws Exception {
        init();
        TradingSDKManager.showWindow(TradingSDKWindowType.mainWindow);
        WebViewDialog window = (WebViewDialog) latestPopup();
        WebViewDialog.JsInterface js = (WebViewDialog.JsInterface) shadowOf(window.getWebView()).getJavascriptInterface("TradingSDKMainPageJs");
        js.uploadVideoToAliYun(3, server.url() + "/oss/v.mp4?Signature=s");
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());

        android.net.Uri uri = android.net.Uri.parse("content://media/video/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(new byte[]{5, 6, 7, 8}));
        TradingSDKManager.onActivityResult(TradingSDKManager.REQUEST_PICK_VIDEO, Activity.RESULT_OK, new android.content.Intent().setData(uri));
        await(() -> String.valueOf(shadowOf(window.getWebView()).getLastEvaluatedJavascript()).contains("getUploadVideoStatus(true)"));
        assertEquals(4, TradingBackend.uploads.get("/oss/v.mp4").length);
    }

    @Test
    public void aPickedImageIsPutToItsSignedUrlButNoOtherFileOfTheApp() throws Exception {
        init();
        TradingSDKManager.showWindow(TradingSDKWindowType.mainWindow);
        WebViewDialog window = (WebViewDialog) latestPopup();
        WebViewDialog.JsInterface js = (WebViewDialog.JsInterface) shadowOf(window.getWebView()).getJavascriptInterface("TradingSDKMainPageJs");
        js.uploadMultipleImage(1);
        shadowOf(activity).getNextStartedActivityForResult();
        android.net.Uri uri = android.net.Uri.parse("content://media/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(new byte[]{1, 2, 3}));
        TradingSDKManager.onActivityResult(TradingSDKManager.REQUEST_PICK_IMAGES, Activity.RESULT_OK, new android.content.Intent().setData(uri));
        String picked = shadowOf(window.getWebView()).getLastEvaluatedJavascript();
        String paths = (String) new org.json.JSONTokener(picked.substring(picked.indexOf('(') + 1, picked.lastIndexOf(')'))).nextValue();
        String path = new org.json.JSONArray(paths).getString(0);

        js.putFileToAliYun(path, server.url() + "/oss/i.png?Signature=s");
        await(() -> String.valueOf(shadowOf(window.getWebView()).getLastEvaluatedJavascript()).contains("getUploadStatus(true)"));
        assertEquals(3, TradingBackend.uploads.get("/oss/i.png").length);

        File privateFile = new File(activity.getFilesDir(), "session.xml");
        try (FileOutputStream out = new FileOutputStream(privateFile)) {
            out.write("<map/>".getBytes());
        }
        js.putFileToAliYun(privateFile.getPath(), server.url() + "/oss/p.xml?Signature=s");
        assertTrue(shadowOf(window.getWebView()).getLastEvaluatedJavascript().contains("getUploadStatus(false)"));
        Thread.sleep(300);
        assertFalse(TradingBackend.uploads.containsKey("/oss/p.xml"));
    }

    @Test
    public void startTradingOpensTheWindowWithTheProductAndItsResultReachesTheGame() throws Exception {
        init();
        // as a game calls it: through the channel SDK's GameFunction and JHSdkFunction
        GameFunction.getInstance().setTradingListener(json -> results.add("result:" + json));
        GameFunction.getInstance().startTrading(activity, new JSONObject().put("roleId", "r1"), "p1", "Gold");
        WebViewDialog window = (WebViewDialog) latestPopup();
        WebViewDialog.JsInterface js = (WebViewDialog.JsInterface) shadowOf(window.getWebView()).getJavascriptInterface("TradingSDKMainPageJs");
        JSONObject info = new JSONObject(js.getGameInfoJson());
        assertEquals("p1", info.getString("productId"));
        assertEquals("r1", info.getString("roleId"));
        js.sendDataToGame("{\"order\":\"o1\"}", true);
        assertEquals("result:{\"order\":\"o1\"}", last());
    }
}
