package com.galravex.statistics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.statistics.constant.StatisConstant;
import com.galravex.statistics.listener.IInitCallback;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.GameSdkBackend;
import standin.StandInServer;

/** The game SDK after preInit, with its backends pointed at the stand-in (test helper). */
public final class GameSdkTestEnv {

    public final StandInServer server;
    public final GameSdkBackend backend;

    private GameSdkTestEnv() throws Exception {
        server = StandInServer.start();
        backend = GameSdkBackend.install(server);
        // the SDK's state lives in static objects: start each test from a fresh process's state
        HttpRequestHelper.release();
        GMSDKUtil.INSTANCE.setInited(false);
        GMSDKUtil.INSTANCE.setInitParameterMap(null);
        SDKConstant.INSTANCE.setIS_INIT_STATISTICS(false);
        SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET("");
        SDKConstant.INSTANCE.setAccessAppInfo(null);
        SDKConfigure.preInit(RuntimeEnvironment.getApplication());
        HttpConstant.appraisalUrl = server.url();
        HttpConstant.baseURL = server.url();
        HttpConstant.statisticsUrl = server.url();
        HttpConstant.statisticsBackUpUrl = server.url();
        HttpConstant.logStoreUrl = server.url();
        HttpConstant.stsAesKey = GameSdkBackend.AES_KEY;
    }

    public static GameSdkTestEnv start() throws Exception {
        return new GameSdkTestEnv();
    }

    public void stop() {
        StatisConstant.INSTANCE.onBackstage();
        HttpRequestHelper.release();
        server.stop();
    }

    /** Runs the main looper (advancing its clock) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Records the init result: "success" or the error code. */
    public static final class InitResult implements IInitCallback {
        public volatile String result;

        @Override
        public void initSuccess() {
            result = "success";
        }

        @Override
        public void initError(int code, String message) {
            result = String.valueOf(code);
        }
    }
}
