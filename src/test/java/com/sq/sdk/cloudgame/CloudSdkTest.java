package com.sq.sdk.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cylara.https.HttpHelper;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.ZallevanBackend;

/** The game's calls into the cloud-game SDK, on the stand-in backends. */
@RunWith(RobolectricTestRunner.class)
public class CloudSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private ZallevanBackend backend;
    private CloudSdk sdk;
    private Thread.UncaughtExceptionHandler savedHandler;

    private final ISdkInitListener initListener = new ISdkInitListener() {
        public boolean onMessage(int action, String data) {
            heard.add(action + " " + data);
            return true;
        }

        public void onInitResult(int errCode, String errMsg) {
            heard.add("init " + errCode + " " + errMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        backend = ZallevanBackend.install(server);
        backend.secrets.put("app-1", "ak-1");
        IRequest.accessUrl = server.url();
        Utils.publicIpUrl = server.url() + "/ip";
        HttpHelper.SERVICE_URL_A = HttpHelper.SERVICE_URL_B = server.url() + "/ip";
        // the client's hosts are set once per init: start each test from a fresh client
        com.zallevan.client.api.CloudAppClient.mInitOnce = false;
        com.zallevan.client.player.ConfigHelper.reset();
        com.zallevan.client.request.cpc.ApiManager.getInstance().release();
        com.sq.api.ApiManager.getInstance().apiConfigs.clear();
        sdk = (CloudSdk) CloudSdk.getInstance();
        sdk.initialized = false;
        sdk.startConfig = null;
        com.sq.base.ActivityCollector.activities.clear(); // no player screen left from another test
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        com.sq.sdkhotfix.handler.HotFixHandler.instance = null; // the hot-fix engine starts again on this test's files
        CloudSdkSuper.onAppCreate(app, true);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        com.cylara.acsdk.media.FilterManager.setVideoPlayFeature(101); // init picked the texture view's player
        com.zallevan.client.player.AcsPlayerService.getInstance().StreamSdkD(); // the player the start set up
        server.stop();
    }

    private SdkConfig config() {
        return new SdkConfig.Builder(SdkConfig.CloudEnv.YYX).setBusinessInfo(CloudGameTestEnv.businessInfo(server))
                .setSdkInitListener(initListener).create();
    }

    private StartConfig startConfig(String device, JSONObject token) throws Exception {
        return new StartConfig.Builder(token.getString("clientToken"), token.getString("clientSecretKey"), "com.example.game")
                .setUserId("u1").setUserPhoneId(device).setQueue(false)
                .setListener((action, data) -> heard.add(action + " " + data)).create();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** Init is refused without the app-start hot-fix load, then reports 200 with JSON. */
    @Test
    public void initNeedsAppStartThenReportsSuccess() throws Exception {
        CloudSdkSuper.isInitOnAppCreate = false;
        assertFalse(sdk.init(app, config()));
        assertFalse(sdk.isInited());
        assertEquals(app.getString(com.galravex.telribex.R.string.unisdk_toast_sdk_init_failed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        CloudSdkSuper.isInitOnAppCreate = true;
        assertTrue(sdk.init(app, config()));
        assertTrue(sdk.isInited());
        String result = heard.get(heard.size() - 1);
        assertTrue(result, result.startsWith("init 200 "));
        assertEquals("success", new JSONObject(result.substring(9)).getString("result"));
        assertNotNull(SpConst.uid);
    }

    /** A config from the plain Builder, with no environment set, inits on the default environment. */
    @Test
    public void configWithoutEnvironmentInits() throws Exception {
        SdkConfig plain = new SdkConfig.Builder().setBusinessInfo(CloudGameTestEnv.businessInfo(server))
                .setSdkInitListener(initListener).create();
        assertTrue(sdk.init(app, plain));
        assertTrue(sdk.isInited());
        String result = heard.get(heard.size() - 1);
        assertTrue(result, result.startsWith("init 200 "));
    }

    /** Start opens the player Activity, which binds its panel and player fragment and starts the client. */
    @Test
    public void startOpensThePlayerWhichStartsTheClient() throws Exception {
        assertTrue(sdk.init(app, config()));
        String device = backend.addDevice("u1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(sdk.start(game, startConfig(device, backend.issueToken("u1"))));

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CloudPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(device, started.getExtras().getString("userPhoneId"));
        CloudPlayerActivity player = Robolectric.buildActivity(CloudPlayerActivity.class, started).setup().get();
        assertNotNull(player.playerFragment);
        assertNotNull(player.controlPanel);
        String check = ZallevanBackend.PREFIX + "/sc/cp/clientapi/cp/v1/user/device/checkIsMaintenance";
        await(() -> server.last(check) != null);
        String asked = server.last(check).text();
        assertTrue(asked, asked.contains("\"userDeviceId\":\"" + device + "\"") && asked.contains("\"method\":\"start\""));

        player.sdkCallback.onSuccess(); // the client's callback once the stream is up
        await(() -> heard.stream().anyMatch(h -> h.startsWith("200 ") && h.contains("\"action\":\"onLaunchSuccess\"")));
    }

    /** A device-management wrapper reaches the backend through the client and answers the game as JSON. */
    @Test
    public void deviceListAnswersTheGame() throws Exception {
        assertTrue(sdk.init(app, config()));
        String device = backend.addDevice("u1");
        Bundle params = new Bundle();
        params.putString("userId", "u1");
        sdk.requestDeviceList(params, (action, data) -> heard.add(action + " " + data));
        await(() -> heard.stream().anyMatch(h -> h.startsWith("200 ") || h.startsWith("400 ")));
        String answer = heard.stream().filter(h -> h.startsWith("200 ") || h.startsWith("400 ")).findFirst().get();
        assertTrue(answer, answer.startsWith("200 ") && answer.contains(device));
    }
    /** The client's upload progress and failure reach the game as JSON through the SDK's upload listener. */
    @Test
    public void uploadProgressAndErrorReachTheGame() throws Exception {
        assertTrue(sdk.init(app, config()));
        sdk.uploadListener.onProgress("{\"pkgName\":\"com.example.app\",\"fileMimeType\":\"APK\"}", 42.5f);
        sdk.uploadListener.onError("{\"message\":\"disk full\",\"uploadModel\":{\"pkgName\":\"com.example.app\",\"fileMimeType\":\"IMAGE\"}}");
        JSONObject progress = new JSONObject(heard.get(heard.size() - 2).substring(4));
        assertEquals("onAppUploading", progress.getString("action"));
        assertEquals(42.5, progress.getDouble("progress"), 0.001);
        JSONObject error = new JSONObject(heard.get(heard.size() - 1).substring(4));
        assertEquals("onImageUploading", error.getString("action"));
        assertEquals("disk full", error.getString("errMsg"));
        assertFalse(error.getBoolean("isSuccess"));
    }

    /** An apk and an app to install go from the SDK's upload calls to the device's upload socket, whole. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.zallevan.client.api.PlayerUploadTest.Certificates.class)
    public void uploadsReachTheDeviceWhole() throws Exception {
        assertTrue(sdk.init(app, config()));
        String phone = "dev-21"; // a device no other test's stream has an upload socket for
        java.io.File dir = new java.io.File(app.getCacheDir(), "device");
        dir.mkdirs();
        standin.DeviceUploadServer device = standin.DeviceUploadServer.begin(app, dir,
                com.zallevan.client.api.PlayerUploadTest.deviceKeys(), "keypassword");
        try {
            // where the device listens, as a session or a screenshot leaves it; the LFTS socket is aport + 1
            com.zallevan.client.utils.SpUtils.addUserPhoneInfo(phone, "127.0.0.1", device.getPort() - 1, "box-1");
            Bundle params = new Bundle();
            params.putString("userPhoneId", phone);

            byte[][] apks = {new byte[200 * 1024], new byte[90 * 1024]};
            java.util.Arrays.fill(apks[0], (byte) 7);
            java.util.Arrays.fill(apks[1], (byte) 9);
            java.io.File tool = new java.io.File(app.getCacheDir(), "tool.apk");
            java.io.File game = new java.io.File(app.getCacheDir(), "game.apk");
            java.nio.file.Files.write(tool.toPath(), apks[0]);
            java.nio.file.Files.write(game.toPath(), apks[1]);
            List<String> callback = new CopyOnWriteArrayList<>();
            sdk.uploadFileToTelriBex("com.some.tool", tool.getPath(), com.zallevan.client.api.FileMimeType.APK, params,
                    new com.zallevan.client.api.IRequestListener() {
                        public void onSuccess(String s) { callback.add("success " + s); }
                        public void onError(String s) { callback.add("error " + s); }
                    });
            await(() -> device.received.size() == 1);
            sdk.requestUploadApps("INSTALL", java.util.Collections.singletonMap("com.some.game", game.getPath()), params);
            await(() -> device.received.size() == 2 && heard.stream().anyMatch(h -> h.contains("\"status\":\"success\"") && h.contains("com.some.game")));

            for (int i = 0; i < 2; i++) {
                assertTrue(java.util.Arrays.equals(apks[i], java.nio.file.Files.readAllBytes(new java.io.File(device.received.get(i)).toPath())));
            }
            assertTrue(heard.toString(), heard.stream().anyMatch(h -> h.contains("\"status\":\"progress\"") && h.contains("com.some.tool")));
            assertTrue(heard.toString(), heard.stream().anyMatch(h -> h.contains("\"status\":\"success\"") && h.contains("com.some.tool")));
            assertTrue(callback.toString(), callback.stream().noneMatch(c -> c.startsWith("error")));
        } finally {
            device.stop();
        }
    }

    /** Init asks for the latest fix; a newer patch is downloaded, checked and unzipped; its install result is reported. */
    @Test
    public void initDownloadsAndUnzipsANewerPatch() throws Exception {
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            z.putNextEntry(new java.util.zip.ZipEntry("libUnionCloud.json"));
            z.write("{\"sdkFixVersionCode\":2}".getBytes());
        }
        byte[] bytes = zip.toByteArray();
        server.on("/patch/p2.zip", r -> new StandInServer.Reply(200, "application/zip", bytes));
        String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        backend.fixVersion = new JSONObject().put("globalPushFlag", true).put("sdkVersion", "1.0.0").put("sdkVersionCode", 1)
                .put("newSdkFixVersion", "1.0.1").put("newSdkFixVersionCode", 2).put("sdkId", 7)
                .put("packageUrl", server.url() + "/patch/p2.zip").put("packageMd5", md5);
        assertTrue(sdk.init(app, config()));

        java.io.File info = new java.io.File(app.getFilesDir(), "libUnionCloud/patchApiInfo.dat");
        await(info::exists);
        assertTrue(new String(java.nio.file.Files.readAllBytes(info.toPath())).contains("\"newSdkFixVersionCode\":2"));
        assertTrue(new java.io.File(app.getFilesDir(), "libUnionCloud/libUnionCloud.json").exists());

        // the next app start tries the patch (its dex cannot load here) and the next init reports the result
        com.sq.sdkhotfix.handler.HotFixHandler.instance = null;
        CloudSdkSuper.onAppCreate(app, true);
        sdk.initialized = false;
        assertTrue(sdk.init(app, config()));
        await(() -> !backend.installReports.isEmpty());
        JSONObject report = backend.installReports.get(0);
        assertEquals(7, report.getInt("sdkId"));
        assertEquals(md5 + "_1.0.1_2", report.getString("recordId"));
        assertFalse(report.getBoolean("success"));
    }

    /** Crash files are zipped under filesDir/Crash and uploaded as the client's log. */
    @Test
    public void crashFilesZippedAndUploaded() throws Exception {
        assertTrue(sdk.init(app, config()));
        java.io.File tombstones = new java.io.File(app.getFilesDir(), "appCrash");
        tombstones.mkdirs();
        java.nio.file.Files.write(new java.io.File(tombstones, "tombstone_1_java.xcrash").toPath(), "java crash".getBytes());
        JSONObject token = backend.issueToken("u1");
        Bundle params = new Bundle();
        params.putString("userId", "u1");
        params.putString("accessToken", token.getString("clientToken"));
        params.putString("secretKey", token.getString("clientSecretKey"));
        com.sq.sdk.cloudgame.handler.CrashHandler.uploadCrashLog(app, params);

        String[] zips = new java.io.File(app.getFilesDir(), "Crash").list();
        assertEquals(1, zips.length);
        assertTrue(zips[0], zips[0].startsWith("squnion_crash_") && zips[0].endsWith(".zip"));
        assertFalse(new java.io.File(tombstones, "tombstone_1_java.xcrash").exists());
        await(() -> backend.objects.containsKey("logs/u1/" + zips[0]));
    }

    /** In multi-window mode start opens a task window, which records its task and relaunches the player. */
    @Test
    public void multiTaskWindowRelaunchesThePlayer() throws Exception {
        assertTrue(sdk.init(app, config()));
        String device = backend.addDevice("u1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StartConfig config = new StartConfig.Builder("t", "k", "com.example.game").setUserId("u1").setUserPhoneId(device)
                .enableSpiltMultiTaskWindow(true).setListener((action, data) -> true).create();
        com.sq.base.MultiTaskCollector.taskMap.remove(device);
        assertTrue(sdk.start(game, config));

        Intent window = shadowOf(game).getNextStartedActivity();
        assertEquals(com.sq.sdk.cloudgame.ui.MultiTaskActivity.class.getName(), window.getComponent().getClassName());
        assertTrue((window.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0);
        com.sq.sdk.cloudgame.ui.MultiTaskActivity task =
                Robolectric.buildActivity(com.sq.sdk.cloudgame.ui.MultiTaskActivity.class, window).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(com.sq.base.MultiTaskCollector.taskMap.get(device));
        Intent player = shadowOf(task).getNextStartedActivity();
        assertEquals(CloudPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("start", player.getStringExtra("method"));
    }
    /** A host with its own UI: CloudPluginSdk binds the host's PlayerFragment and starts the client in it. */
    @Test
    public void pluginStartUsesTheHostsFragment() throws Exception {
        SdkConfig config = config();
        config.isCustomizeActivity = true;
        assertTrue(com.sq.sdk.cloudgame.pro.CloudPluginSdk.getInstance().init(app, config, null));
        String device = backend.addDevice("u1");
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.cylara.acsdk.widget.PlayerFragment fragment = new com.cylara.acsdk.widget.PlayerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertTrue(com.sq.sdk.cloudgame.pro.CloudPluginSdk.getInstance().start(host, startConfig(device, backend.issueToken("u1")), fragment));
        assertNotNull(fragment.getPlayer());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        String check = ZallevanBackend.PREFIX + "/sc/cp/clientapi/cp/v1/user/device/checkIsMaintenance";
        await(() -> server.last(check) != null && server.last(check).text().contains(device));
    }
    /** A shared device: the player opens in "share" mode and the client's refusal of a bad token reaches the game. */
    @Test
    public void sharedDeviceOpensThePlayerInShareMode() throws Exception {
        assertTrue(sdk.init(app, config()));
        String device = backend.addDevice("u1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StartConfig config = new StartConfig.Builder("t", "k", "com.example.game").setUserId("u2").setUserPhoneId(device)
                .setSharedToken("share-token").setListener((action, data) -> heard.add(action + " " + data)).create();
        assertTrue(sdk.openSharedDevice(game, config));

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("share", started.getStringExtra("method"));
        assertEquals("share-token", started.getStringExtra("sharedToken"));
        Robolectric.buildActivity(CloudPlayerActivity.class, started).setup();
        await(() -> heard.stream().anyMatch(h -> h.contains("\"action\":\"onFailureConnect\"") && h.contains("5021002")));
        String check = ZallevanBackend.PREFIX + "/sc/cp/clientapi/cp/v1/user/device/checkIsMaintenance";
        assertTrue(server.last(check).text().contains("\"sharedToken\":\"share-token\""));
    }
}
