package com.galravex.yidun;

import static com.galravex.statistics.GameSdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.GMFastClickUtil;
import com.galravex.statistics.GameSdkTestEnv;
import com.netease.htprotect.HTProtect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TelriBexBackend;

@RunWith(RobolectricTestRunner.class)
public class SDKSecurityManagerTest {

    private GameSdkTestEnv env;
    private TelriBexBackend backend;

    @Before
    public void setUp() throws Exception {
        env = GameSdkTestEnv.start();
        backend = TelriBexBackend.install(env.server, env.backend);
        HttpConstant.Ali_SECURITY = env.server.url();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void initReportsConfigThenRoleRiskCheckIsThrottledAndLogoutUnregisters() {
        SDKSecurityManager m = SDKSecurityManager.INSTANCE;
        // before init nothing reaches the anti-cheat SDK
        m.setRoleInfo("r0", "Aria", "acc1", "3", "g1", "10001");
        assertNull(HTProtect.roleId);

        m.initSecurity(RuntimeEnvironment.getApplication());
        assertTrue(m.is_init());
        // code 400: the SDK's data went to getConfig and the answer came back through ioctl
        await(() -> HTProtect.configData != null);
        assertTrue(HTProtect.configData.startsWith("cfg-"));
        assertTrue(env.server.last("/api/user/getConfig").text().contains("sdkData"));

        m.setRoleInfo("r1", "Aria", "acc1", "3", "g1", "10001");
        assertEquals("r1", HTProtect.roleId);
        assertTrue(HTProtect.touchRegistered);
        await(() -> backend.riskTokens.size() == 1 && env.server.received().stream()
                .filter(r -> r.path.equals("/api/user/YidunRiskCheck")).count() == 1);
        assertTrue(backend.riskTokens.get(0).contains(".r1."));
        await(() -> GMFastClickUtil.Companion.getLastYDPostDataTime() != 0);
        // a second role report within 120 s sends no new risk check
        m.setRoleInfo("r1", "Aria", "acc1", "3", "g1", "10001");
        m.postSceneDataCheck("r1", "Aria", 3, "acc1");
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(1, env.server.received().stream().filter(r -> r.path.equals("/api/user/YidunRiskCheck")).count());

        m.logOutForYiDun();
        assertFalse(HTProtect.touchRegistered);
        assertNull(HTProtect.roleId);
    }
}
