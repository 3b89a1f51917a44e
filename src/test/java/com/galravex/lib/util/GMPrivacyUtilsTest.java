package com.galravex.lib.util;

import static com.galravex.statistics.GameSdkTestEnv.await;
import static org.junit.Assert.assertEquals;

import com.galravex.lib.game.CheckGameChanelRequest;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.statistics.GameSdkTestEnv;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GMPrivacyUtilsTest {

    private GameSdkTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = GameSdkTestEnv.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void privacyProtocolIsFetchedIntoSettings() {
        GMPrivacyUtils.INSTANCE.getPrivacyInfo();
        await(() -> HttpConstant.protocol.endsWith("/privacy/protocol.html"));
        assertEquals(env.server.url() + "/privacy/privacy.html", HttpConstant.SDK_USER_PRIVACY);
        assertEquals(env.server.url() + "/privacy/children.html", HttpConstant.SDK_CHILDREN_PRIVACY);
    }

    @Test
    public void channelPackageCheckHandsBackTheAnswer() {
        env.backend.boxPackages.add(RuntimeEnvironment.getApplication().getPackageName());
        AtomicReference<Object> answer = new AtomicReference<>();
        CheckGameChanelRequest request = new CheckGameChanelRequest();
        request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<Map<String, Object>>>() {
            @Override
            public void onRequestSuccess(ResponseBean<Map<String, Object>> data) {
                answer.set(data.getData().get("is_box_package"));
            }
        });
        request.sendPostRequest(new HashMap<>());
        await(() -> answer.get() != null);
        assertEquals(1.0, answer.get());
    }
}
