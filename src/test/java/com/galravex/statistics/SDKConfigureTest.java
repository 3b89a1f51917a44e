package com.galravex.statistics;

import static com.galravex.statistics.GameSdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.galravex.lib.bean.LoginParameter;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.lib.util.GMAppUtil;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.GameSdkBackend;

@RunWith(RobolectricTestRunner.class)
public class SDKConfigureTest {

    private GameSdkTestEnv env;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        env = GameSdkTestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void preInitReadsSdkInfoAndFollowsForeground() {
        // what Android does at start for the manifest's provider, which Robolectric leaves out
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        SDKConfigure.preInit(app);
        assertEquals("10001", HttpConstant.SDK_APPID);
        assertEquals("sdk-sign-key-10001", HttpConstant.SDK_SHA1Key);
        assertEquals(app.getPackageName(), HttpConstant.SDK_PACK_NAME);
        assertTrue(HttpRequestHelper.mIsInit);

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        await(() -> GMAppUtil.INSTANCE.isForeground());
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(GMAppUtil.INSTANCE.isForeground());
    }

    @Test
    public void initAuthenticatesAtTheBackendAndCallsInitSuccess() {
        GameSdkTestEnv.InitResult callback = new GameSdkTestEnv.InitResult();
        SDKConfigure.init(app, GameSdkBackend.APP_ID, "app-key", "1", callback);
        await(() -> callback.result != null);

        assertEquals("success", callback.result);
        assertTrue(env.server.last("/api/v1/app/sdkRule").text().contains("\"appid\":\"10001\""));
        assertTrue(SDKConstant.INSTANCE.getIS_INIT_STATISTICS());
    }

    @Test
    public void initReportsBadArgumentsAndBackendRefusal() {
        GameSdkTestEnv.InitResult blank = new GameSdkTestEnv.InitResult();
        SDKConfigure.init(app, " ", "app-key", "1", blank);
        assertEquals("100", blank.result);

        SDKConfigure.resetLoginParameters(new LoginParameter(GameSdkBackend.APP_ID, "wrong-key", "1", ""));
        GameSdkTestEnv.InitResult refused = new GameSdkTestEnv.InitResult();
        SDKConfigure.init(app, GameSdkBackend.APP_ID, "app-key", "1", refused);
        await(() -> refused.result != null);
        assertEquals("300", refused.result);
        assertFalse(SDKConstant.INSTANCE.getIS_INIT_STATISTICS());
    }
}
