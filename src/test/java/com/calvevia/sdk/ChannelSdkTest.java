package com.calvevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvevia.sdk.annoucement.AnnoucementActivity;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.galravex.yidun.SDKSecurityManager;
import com.netease.htprotect.HTProtect;
import com.privevia.sdk.PriveViaPlugin;
import com.weltania.android.core.WindowContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import cn.uc.gamesdk.UCGameSdk;
import standin.ChannelBackend;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    private ChannelHost host;

    @After
    public void tearDown() {
        UCGameSdk.setPaid(false);
        if (host != null) host.stop();
    }

    @Test
    public void initLoadsTheShippedConfigAndCreatesItsPlugin() throws Exception {
        host = ChannelHost.start(false);
        assertTrue(ChannelSdkManager.getPlugin() instanceof PriveViaPlugin);
        assertEquals("jiuyou", Configurationer.getInstance().getSdkchannel());
        assertEquals("9.6.2", Configurationer.getChannelConf().getValue("channel_sdk_version"));
    }

    @Test
    public void loginBeforeTheChannelInitIsRefused() throws Exception {
        host = ChannelHost.start(false);
        ChannelSdkManager.getInstance().login(host.activity);
        host.await(ChannelSdkListener.LOGIN_FAILD);
    }

    @Test
    public void mainActivityInitReportsActivationShowsTheAnnouncementAndTellsTheGame() throws Exception {
        host = ChannelHost.start(true);
        assertTrue(host.codes.contains(ChannelSdkListener.INIT_SUCCESS));
        ChannelHost.until(() -> !ChannelHost.requests("/event/active").isEmpty());
        Intent shown = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(AnnoucementActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void lifecycleForwardsReachTheChannel() throws Exception {
        host = ChannelHost.start(true);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSdkContext.init(second, host);
        ChannelSdkContext.onResume(second);
        assertSame(second, WindowContext.get());
        ChannelSdkContext.onResume(host.activity);
        assertSame(host.activity, WindowContext.get());
        ChannelSdkContext.onDestroy(second);
    }

    @Test
    public void loginVerifiesTheSessionWithTheBackendAndABackendRefusalFails() throws Exception {
        host = ChannelHost.start(true);
        UCGameSdk.signInAs("uc_test_7");
        ChannelSdkManager.getInstance().login(host.activity);
        host.await(ChannelSdkListener.LOGIN_SUCCESS);
        assertEquals("uc_test_7", host.params.get(host.codes.indexOf(ChannelSdkListener.LOGIN_SUCCESS)).get("uid"));

        ChannelBackend.failNext("/jiuyou/account", 1);
        ChannelSdkManager.getInstance().login(host.activity);
        host.await(ChannelSdkListener.LOGIN_FAILD);
    }

    @Test
    public void payIsSignedByTheBackendAndUnpaidUnlessBillingIsSet() throws Exception {
        host = ChannelHost.start(true);
        ChannelSdkManager.getInstance().login(host.activity);
        host.await(ChannelSdkListener.LOGIN_SUCCESS);
        JSONObject order = new JSONObject().put("amount", "6").put("extend", "x").put("product_id", "p1")
                .put("product_name", "gems").put("role_id", "r1").put("role_name", "Aria").put("server_id", "3").put("server_name", "S3");
        ChannelSdkManager.getInstance().pay(order);
        host.await(ChannelSdkListener.PAY_FAILD);
        assertEquals("6.00", ChannelHost.requests("/jiuyou/getsign").get(0).params().get("amount"));

        UCGameSdk.setPaid(true);
        ChannelSdkManager.getInstance().pay(order);
        host.await(ChannelSdkListener.PAY_SUCCESS);
    }

    @Test
    public void anOrderMissingAFieldGivesPayError() throws Exception {
        host = ChannelHost.start(true);
        ChannelSdkManager.getInstance().pay(new JSONObject().put("amount", "6"));
        host.await(ChannelSdkListener.PAY_ERROR);
    }

    @Test
    public void logoutTellsTheGameAndExitIsConfirmed() throws Exception {
        host = ChannelHost.start(true);
        // the anti-cheat SDK inited (its config already received) with a role reported
        HTProtect.ioctl(1, "cfg");
        SDKSecurityManager.INSTANCE.initSecurity(RuntimeEnvironment.getApplication());
        HTProtect.roleId = "r1";
        ChannelSdkManager.getInstance().logout();
        host.await(ChannelSdkListener.LOGOUT);
        assertNull("logout reached SDKSecurityManager.logOutForYiDun", HTProtect.roleId);
        // leave the anti-cheat SDK as a fresh process has it
        java.lang.reflect.Field inited = SDKSecurityManager.class.getDeclaredField("yiDunInitSuccess");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        SDKSecurityManager.INSTANCE.set_init(false);
        HTProtect.configData = null;
        boolean[] exited = {false};
        ChannelSdkManager.getInstance().exit(() -> exited[0] = true);
        ChannelHost.until(() -> exited[0]);
    }

    @Test
    public void roleDataReachesTheChannelOnlyForKnownEvents() throws Exception {
        host = ChannelHost.start(true);
        int before = standin.VendorLog.all().size();
        Map<String, Object> role = new HashMap<>();
        role.put("type", "levelup-typo");
        role.put("role_id", "r1");
        role.put("create_time", "1765400000000");
        ChannelSdkManager.getInstance().uploadRole(role);
        role.put("type", "upgrade");
        role.put("role_name", "Aria");
        ChannelSdkManager.getInstance().uploadRole(role);
        assertEquals(before + 1, standin.VendorLog.all().size());
        assertTrue(standin.VendorLog.all().get(before).contains("roleCTime=1765400000"));
    }

    @Test
    public void aSplashListenerHearsTheEndWhenNoChannelPluginIsLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as before ChannelSdk.init has created the plugin
        Field plugin = ChannelSdkManager.class.getDeclaredField("plugin");
        plugin.setAccessible(true);
        Object loaded = plugin.get(null);
        plugin.set(null, null);
        boolean[] finished = {false};
        try {
            ChannelSdkContext.splashAction(activity, () -> finished[0] = true);
        } finally {
            plugin.set(null, loaded);
        }
        assertTrue(finished[0]);
    }

    @Test
    public void aResultStillReachesTheGameWhenAScreenRegistersBeforeItIsDelivered() throws Exception {
        host = ChannelHost.start(false);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSdkManager.getInstance().onChannelInit(true);
        ChannelSdkContext.init(second, new ChannelHost());
        host.await(ChannelSdkListener.INIT_SUCCESS);
        ChannelSdkContext.onDestroy(second);
    }
}
