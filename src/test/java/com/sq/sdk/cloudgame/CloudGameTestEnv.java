package com.sq.sdk.cloudgame;

import static org.junit.Assert.fail;

import android.app.Application;

import com.cylara.https.HttpHelper;
import com.sq.base.ActivityCollector;
import com.zallevan.client.request.cpc.ApiManager;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.ZallevanBackend;

/** The cloud-game SDK after the app start, pointed at the streaming client's stand-in backends (test helper). */
public final class CloudGameTestEnv {

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final ZallevanBackend backend;
    /** What the SDK's init listener heard: "init code msg" and "code data" */
    public final List<String> heard = new CopyOnWriteArrayList<>();
    public final CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();

    private CloudGameTestEnv() throws Exception {
        server = StandInServer.start();
        backend = ZallevanBackend.install(server);
        backend.secrets.put("app-1", "ak-1");
        IRequest.accessUrl = server.url();
        Utils.publicIpUrl = server.url() + "/ip";
        HttpHelper.SERVICE_URL_A = HttpHelper.SERVICE_URL_B = server.url() + "/ip";
        freshProcess();
        CloudSdkSuper.onAppCreate(app, true);
    }

    public static CloudGameTestEnv start() throws Exception {
        return new CloudGameTestEnv();
    }

    /** The business info that points the SDK at the stand-ins on the server. */
    public static BusinessInfo businessInfo(StandInServer server) {
        BusinessInfo info = new BusinessInfo();
        info.appLicenseId = "app-1";
        info.appKey = "ak-1";
        info.serverToken = "server-token";
        info.domainName = server.url() + ZallevanBackend.PREFIX;
        info.elkDomainName = server.url() + "/elk";
        return info;
    }

    /** Inits the SDK with the game's builder, on the stand-ins. */
    public void init(SdkConfig.Builder builder) {
        builder.setAppEnv(SdkConfig.CloudEnv.YYX).setBusinessInfo(businessInfo(server)).setSdkInitListener(new ISdkInitListener() {
            public boolean onMessage(int action, String data) {
                heard.add(action + " " + data);
                return true;
            }

            public void onInitResult(int code, String msg) {
                heard.add("init " + code + " " + msg);
            }
        });
        if (!sdk.init(app, builder.create())) fail("init refused");
    }

    public void stop() {
        freshProcess();
        server.stop();
    }

    /** The SDK keeps its state in static objects: clear what a test leaves, as a new process would start. */
    private void freshProcess() {
        sdk.initialized = false;
        ApiManager.getInstance().release();
        ActivityCollector.activities.clear();
        if (com.cylara.utils.Log.logger != null) { // none yet: a first test in this JVM, the default stands
            com.cylara.acsdk.media.FilterManager.setVideoPlayFeature(101); // the engine's default, which the client's init changes
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) fail("timed out");
    }
}
