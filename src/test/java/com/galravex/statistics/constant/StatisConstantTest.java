package com.galravex.statistics.constant;

import static com.galravex.statistics.GameSdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.bean.AccessAppInfo;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.statistics.StatisticsSql;
import com.galravex.statistics.GameSdkTestEnv;
import com.galravex.statistics.SDKConfigure;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameSdkBackend;

@RunWith(RobolectricTestRunner.class)
public class StatisConstantTest {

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

    private boolean logged(String event) {
        synchronized (env.backend.logs) {
            for (Map<String, String> log : env.backend.logs) {
                if (event.equals(log.get("event"))) return true;
            }
        }
        return false;
    }

    private void initSdk() {
        GameSdkTestEnv.InitResult callback = new GameSdkTestEnv.InitResult();
        SDKConfigure.init(app, GameSdkBackend.APP_ID, "app-key", "1", callback);
        // the device-login event of the OAID callback comes before any STS token: it is stored
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StatisticsSql.INSTANCE.query().get(0).getInfo().contains(Constant.DEVICE_LOGIN));
        await(() -> "success".equals(callback.result));
    }

    @Test
    public void storedEventIsResentAndEventsUploadWithStsToken() {
        initSdk();
        await(() -> !env.backend.events.isEmpty() && StatisticsSql.INSTANCE.query().isEmpty());
        assertEquals(Constant.DEVICE_LOGIN, env.backend.events.get(0).get("event"));
        assertEquals(Constant.OAID_ERROR, env.backend.events.get(1).get("event"));

        await(() -> !SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_SECRET().isEmpty());
        StatisConstant.track(Constant.CREATE_ROLE, Collections.singletonMap("role_id", "r1"));
        await(() -> logged(Constant.CREATE_ROLE));
    }

    @Test
    public void refusedUploadIsStoredExceptDurations() {
        initSdk();
        await(() -> !SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_SECRET().isEmpty() && StatisticsSql.INSTANCE.query().isEmpty());
        SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET("revoked");
        int before = env.server.received().size();
        StatisConstant.track(Constant.PLAY_GAME, Collections.singletonMap("duration", 300));
        StatisConstant.track(Constant.CREATE_ROLE);
        await(() -> StatisticsSql.INSTANCE.query().size() == 1);
        assertTrue(StatisticsSql.INSTANCE.query().get(0).getInfo().contains(Constant.CREATE_ROLE));
        assertTrue(env.server.received().size() >= before + 2);
    }

    @Test
    public void durationTimersReportGameAndBoxTime() {
        SDKConfigure.setAccessAppInfo(new AccessAppInfo(AccessAppInfo.Name.BOX_996, "box7", true));
        initSdk();
        GMSDKUtil.getInitParameter(GameSdkBackend.APP_ID).setDurationPeriod(1);
        await(() -> logged(Constant.PLAY_GAME) && logged(Constant.APP_DURATION));
    }
}
