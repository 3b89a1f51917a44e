package com.zallevan.client;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.ConfigHelper;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.request.cpc.ApiManager;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.trace.TraceConfig;
import com.zallevan.client.utils.Utils;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.ZallevanBackend;

/** Test helper of the request side: the stand-in backends, the client's hosts pointed at them, init and waiting. */
public final class RequestSideStandIn {
    public final StandInServer server;
    public final ZallevanBackend backend;
    /** "method arg" of each Callback call the client made */
    public final List<String> callbacks = new CopyOnWriteArrayList<>();

    /** engine state that init sets (texture video feature), put back at stop for the other parts' tests */
    private final int videoPlayFeature = com.cylara.acsdk.media.StreamSdkW.videoPlayFeature;
    private final String publicIpUrl = Utils.publicIpUrl;

    public RequestSideStandIn() throws Exception {
        server = StandInServer.start();
        backend = ZallevanBackend.install(server);
        backend.secrets.put("app-1", "ak-1");
        IRequest.accessUrl = server.url();
        Utils.publicIpUrl = server.url() + "/ip";
        CloudAppClient.mInitOnce = false;
        ConfigHelper.reset();
        ApiManager.getInstance().release();
        com.sq.api.ApiManager.getInstance().apiConfigs.clear();
    }

    /** CloudAppClient.init as a game calls it, with each host an option pointed at the stand-in. */
    public void init(boolean cpc) {
        CloudAppClient.useCpcApi(cpc);
        CloudAppClient.setChannel("chan");
        Bundle options = new Bundle();
        options.putString("aid", "app-1");
        options.putString("ak", "ak-1");
        options.putString("userToken", "server-token");
        options.putString("memberId", "m-1");
        options.putStringArray("httpDomainName", new String[]{"", server.url() + ZallevanBackend.PREFIX, ""});
        options.putString("elkDomainName", server.url() + "/elk");
        options.putBoolean("isNotNeedLoadLibsInAcs", true);
        options.putString("workspace", RuntimeEnvironment.getApplication().getFilesDir().getPath());
        CloudAppClient.Callback callback = (CloudAppClient.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CloudAppClient.Callback.class}, (proxy, m, args) -> {
                    callbacks.add(m.getName() + " " + (args == null || args.length == 0 ? "" : args[0]));
                    return m.getReturnType() == boolean.class ? false : null;
                });
        CloudAppClient.init(RuntimeEnvironment.getApplication(), callback, CloudAppEnv.PRO, false, options);
    }

    public void stop() {
        server.stop();
        com.cylara.acsdk.media.StreamSdkW.videoPlayFeature = videoPlayFeature;
        Utils.publicIpUrl = publicIpUrl;
        IRequest.accessUrl = null;
        CloudAppClient.useCpcApi(false);
        CloudAppClient.mInitOnce = false;
    }

    /** A user with a client token: the bundle the client API calls carry. */
    public Bundle user(String userId) throws Exception {
        org.json.JSONObject token = backend.issueToken(userId);
        Bundle b = new Bundle();
        b.putString("userId", userId);
        b.putString("accessToken", token.getString("clientToken"));
        b.putString("secretKey", token.getString("clientSecretKey"));
        return b;
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        assertNotNull("timed out", null);
        return null;
    }

    /** Makes the call with a listener and returns "ok: result" or "error: message". */
    public static String call(Consumer<IRequestListener> call) throws InterruptedException {
        List<String> got = new CopyOnWriteArrayList<>();
        call.accept(new IRequestListener() {
            @Override
            public void onSuccess(String s) {
                got.add("ok: " + s);
            }

            @Override
            public void onError(String s) {
                got.add("error: " + s);
            }
        });
        return await(() -> got.isEmpty() ? null : got.get(0));
    }
}
