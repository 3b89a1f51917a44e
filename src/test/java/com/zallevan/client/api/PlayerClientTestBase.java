package com.zallevan.client.api;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.Slot;
import com.cylara.https.HttpHelper;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.request.IRequest;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.ZallevanBackend;
import standin.ZallevanPlayerBackend;

/** The player side's tests: the client initialised against the stand-in backends, the native engine shadowed. */
public abstract class PlayerClientTestBase {

    /** The native player's entry points: what it was asked to launch, pause and stop. */
    @Implements(AcsPlayer.class)
    public static class Engine {
        public static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean nativeLaunch(Bundle conn) {
            calls.add("launch:" + conn.getString("address") + ":" + conn.getInt("aport"));
            return true;
        }

        @Implementation
        protected static void nativeExtend2(String extras) {
            calls.add("extend:" + extras);
        }

        @Implementation
        protected static Slot nativeSlotinfo() {
            Slot slot = new Slot();
            slot.token = "player-1";
            return slot;
        }

        @Implementation
        protected static void nativeStop(int task, String token) {
            calls.add("stop:" + task);
        }

        @Implementation
        protected static void nativeRoomGrantCtrl(int[] ctrls) {
            calls.add("keys:" + java.util.Arrays.toString(ctrls));
        }

        @Implementation
        protected static boolean nativePause(boolean pause) {
            calls.add("pause:" + pause);
            return true;
        }
    }

    /** What the app's callback heard: method name and first argument. */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    protected StandInServer server;
    protected ZallevanBackend backend;
    protected ZallevanPlayerBackend player;
    protected JSONObject token;
    protected String device;

    protected final CloudAppClient.Callback callback = (CloudAppClient.Callback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{CloudAppClient.Callback.class}, (proxy, method, args) -> {
                heard.add(method.getName() + (args == null ? "" : ":" + args[0]));
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });

    @Before
    public void startClient() throws Exception {
        Engine.calls.clear();
        // the engine keeps the first test's application; each test has its own
        java.lang.reflect.Field context = com.cylara.utils.StreamSdkQ.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
        server = StandInServer.start();
        backend = ZallevanBackend.install(server);
        player = ZallevanPlayerBackend.install(server, backend);
        token = backend.issueToken("u1");
        device = backend.addDevice("u1");
        IRequest.accessUrl = server.url();
        HttpHelper.SERVICE_URL_A = server.url() + "/ip";
        HttpHelper.SERVICE_URL_B = server.url() + "/ip";
        Bundle init = new Bundle();
        init.putBoolean("isNotNeedLoadLibsInAcs", true);
        init.putStringArray("httpDomainName", new String[]{"", "", server.url() + ZallevanBackend.PREFIX}); // PRO_CLUSTER's CPC host
        init.putString("elkDomainName", server.url() + "/elk");
        CloudAppClient.init(RuntimeEnvironment.getApplication(), callback, CloudAppEnv.PRO_CLUSTER, false, init);
    }

    @After
    public void stopClient() throws Exception {
        AcsPlayerService.getInstance().StreamSdkD();
        await(() -> AcsPlayerService.getInstance().isIdle()); // released before the next test sets it up
        com.zallevan.client.cache.PlayerLicenseCache.getInstance().clearAllLicenseCache();
        com.cylara.acsdk.media.FilterManager.setVideoPlayFeature(101); // init's texture mode, back to the engine's default
        server.stop();
    }

    /** A start's options for the user's device, without the queue. */
    protected Bundle options() throws Exception {
        Bundle b = new Bundle();
        b.putString("userId", "u1");
        b.putString("userPhoneId", device);
        b.putString("pkgName", "com.example.game");
        b.putString("accessToken", token.getString("clientToken"));
        b.putString("secretKey", token.getString("clientSecretKey"));
        b.putBoolean("useQueue", false);
        return b;
    }

    /** A started stream up to its first frame (Callback.onSuccess). */
    protected void connect() throws Exception {
        CloudAppClient.start(null, options());
        await(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("launch:")));
        nativeEvent(32, "");
        await(() -> heard.contains("onSuccess"));
    }

    /** The native player reports an event (code) to the session, as its PlayCallback does. */
    protected static void nativeEvent(int code, String msg) {
        AcsPlayer.AcsArgs args = new AcsPlayer.AcsArgs();
        args.code = code;
        args.msg = msg;
        AcsPlayerService.getInstance().StreamSdkQ(0, 0, args);
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }
}
