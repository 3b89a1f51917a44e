package com.sq.sdk.cloudgame.shield;

import static com.sq.sdk.cloudgame.CloudGameTestEnv.await;
import static org.junit.Assert.assertTrue;

import com.sq.sdk.cloudgame.CloudGameTestEnv;
import com.sq.sdk.cloudgame.SdkConfig;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedShieldCollectTest {

    CloudGameTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = CloudGameTestEnv.start();
        SpeedShieldState.Holder.INSTANCE.collected = false;
    }

    @After
    public void tearDown() {
        env.stop();
    }

    boolean traced(String code) {
        for (List<JSONObject> index : env.backend.traces.values()) {
            for (JSONObject trace : index) {
                if (trace.toString().contains(code)) return true;
            }
        }
        return false;
    }

    /** With collection on, init collects the box data and traces it to ELK once. */
    @Test
    public void initCollectsBoxDataAndTracesItToElk() {
        env.init(new SdkConfig.Builder().setEnableSpeedshieldCollect(true));
        await(() -> SpeedShieldState.Holder.INSTANCE.collected && traced("collectBoxData"));
        assertTrue(traced("manufacturer"));
    }
}
