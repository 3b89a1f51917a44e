package com.calvevia.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ChannelBackend;
import standin.StandInServer;

/** A game for the tests: starts the channel SDK as a game does, against the stand-ins, and keeps what its listener hears. */
public final class ChannelHost implements ChannelSdkListener {
    public static StandInServer server;
    public final List<Integer> codes = new ArrayList<>();
    public final List<HashMap<String, Object>> params = new ArrayList<>();
    public Activity activity;

    public static ChannelHost start(boolean initMain) throws Exception {
        if (server == null) {
            server = StandInServer.start();
            ChannelBackend.install(server);
        }
        System.setProperty("calvevia.sdk_url", server.url());
        System.setProperty("weltania.club_url", server.url());
        ChannelHost host = new ChannelHost();
        ChannelSdk.getInstance().init(RuntimeEnvironment.getApplication());
        host.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSdkContext.init(host.activity, host);
        if (initMain) {
            ChannelSdk.getInstance().initMainActivity(host.activity);
            host.await(INIT_SUCCESS);
        }
        return host;
    }

    @Override
    public synchronized void onResult(int code, String result, HashMap<String, Object> info) {
        codes.add(code);
        params.add(info);
    }

    public void await(int code) {
        until(() -> codes.contains(code));
    }

    /** The requests the stand-in server received on paths starting with this. */
    public static List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> out = new ArrayList<>();
        for (StandInServer.Request r : server.received()) if (r.path.startsWith(path)) out.add(r);
        return out;
    }

    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    public void stop() {
        ChannelSdkContext.onDestroy(activity);
    }
}
