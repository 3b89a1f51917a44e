package com.zallevan.client.api.dispatch;

import static com.zallevan.client.RequestSideStandIn.await;
import static com.zallevan.client.RequestSideStandIn.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.JniNative;
import com.zallevan.client.RequestSideStandIn;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.config.InstallBlackConfig;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.utils.RomUtils;
import com.zallevan.client.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.ZallevanBackend;

/** Device, account, speed-shield and config requests of both backend families, on the stand-in backends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HttpApiDispatchRequestSideTest.ShadowJniNative.class)
public class HttpApiDispatchRequestSideTest {

    /** The box's fingerprint library, which this host cannot load: a fixed function of its two inputs. */
    @Implements(JniNative.class)
    public static class ShadowJniNative {
        @Implementation
        protected static byte[] nativeGenfp(String tenantId, String boxId) {
            return (tenantId + "/" + boxId).getBytes();
        }
    }

    private RequestSideStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new RequestSideStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static JSONObject data(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("ok: "));
        JSONObject json = new JSONObject(answer.substring(4));
        assertEquals(answer, 1, json.getInt("code"));
        return json.optJSONObject("data");
    }

    @Test
    public void devicesAndAccountOverCpc() throws Exception {
        standIn.init(true);
        Bundle user = new Bundle();
        user.putString("userId", "u1");
        data(call(l -> CloudAppClient.requestRegisterUserId(user, l)));
        String id = data(call(l -> CloudAppClient.requestDeviceDistribute(user, l))).getString("userDeviceId");
        assertTrue(call(l -> CloudAppClient.requestDeviceList(user, l)).contains(id));
        JSONObject token = new JSONObject(call(l -> CloudAppClient.requestTempAuthToken(user, l)).substring(4));

        Bundle phone = new Bundle(user);
        phone.putString("userDeviceId", id);
        phone.putString("accessToken", token.getString("accessToken"));
        phone.putString("secretKey", token.getString("secretKey"));
        assertEquals("phone", data(call(l -> CloudAppClient.getTelriBexClassify(phone, l))).getString("mode"));
        phone.putString("classify", "tablet");
        data(call(l -> CloudAppClient.switchTelriBexClassify(phone, l)));
        assertEquals("tablet", standIn.backend.phones.get(id).getString("mode"));
        CloudAppClient.reboot(phone);
        await(() -> standIn.backend.phones.get(id).optInt("reboots") == 1);

        Bundle session = new Bundle(user);
        session.putString("deviceId", "box-" + id); // the playing device, as openStreaming leaves it
        RequestRouter.getCurrentRequest().putBundle(session);
        data(call(l -> CloudAppClient.root(1, l)));
        assertTrue(standIn.backend.phones.get(id).getBoolean("root"));
        int tokens = standIn.backend.tokens.size();
        HttpApiDispatch.renewalClientToken(phone);
        await(() -> standIn.backend.tokens.size() == tokens + 1);

        standIn.backend.fixVersion = new JSONObject().put("fixVersion", "9.1.28");
        assertEquals("9.1.28", data(call(l -> CloudAppClient.requestSdkLatestFixVersion(new Bundle(), l))).getString("fixVersion"));
        Bundle report = new Bundle();
        report.putString("fixVersion", "9.1.28");
        data(call(l -> CloudAppClient.requestReportSdkInstallFixResult(report, l)));
        assertEquals("9.1.28", standIn.backend.installReports.get(0).getString("fixVersion"));
        Bundle recycle = new Bundle(user);
        recycle.putString("userDeviceId", id);
        data(call(l -> CloudAppClient.requestDeviceRecycle(recycle, l)));
        assertTrue(standIn.backend.devices.get("u1").isEmpty());
    }

    @Test
    public void theFirstClientApiCallAfterTheHostsAreUpdatedCarriesTheClientToken() throws Exception {
        standIn.init(true);
        Bundle phone = standIn.user("u4");
        String id = standIn.backend.addDevice("u4");
        phone.putString("userDeviceId", id);
        assertEquals("phone", data(call(l -> CloudAppClient.getTelriBexClassify(phone, l))).getString("mode"));
        CloudAppClient.updateHttpDomainName(new String[]{"", standIn.server.url() + ZallevanBackend.PREFIX, ""}); // the game sets the hosts again
        phone.putString("classify", "tablet");
        data(call(l -> CloudAppClient.switchTelriBexClassify(phone, l)));
        assertEquals("tablet", standIn.backend.phones.get(id).getString("mode"));
    }

    @Test
    public void devicesOverSqc() throws Exception {
        standIn.init(false);
        Bundle user = standIn.user("s1");
        String id = data(call(l -> CloudAppClient.requestDeviceDistribute(user, l))).getString("userPhoneId");
        assertTrue(call(l -> CloudAppClient.requestDeviceList(user, l)).contains(id));
        Bundle phone = new Bundle(user);
        phone.putString("userPhoneId", id);
        phone.putInt("days", 7);
        assertEquals(37, data(call(l -> CloudAppClient.requestDeviceRenewal(phone, l))).getInt("expireDays"));
        call(l -> CloudAppClient.requestDeviceFreeze(phone, l));
        assertTrue(standIn.backend.phones.get(id).getBoolean("frozen"));
        call(l -> CloudAppClient.requestDeviceRecycle(phone, l));
        assertFalse(standIn.backend.phones.containsKey(id));
    }

    @Test
    public void refusedTokenReachesTheListenerAsAnError() throws Exception {
        standIn.init(false);
        Bundle user = new Bundle();
        user.putString("userId", "s2");
        user.putString("accessToken", "expired");
        String answer = call(l -> CloudAppClient.requestDeviceList(user, l));
        assertTrue(answer, answer.startsWith("error: ") && answer.contains("5021002"));
    }

    @Test
    public void announcementWarnsAndARefusedClientIsBlocked() throws Exception {
        standIn.init(true);
        standIn.backend.announcement = new JSONObject().put("labelType", 2).put("content", "maintenance at 2:00");
        Bundle user = standIn.user("u5");
        assertEquals(1, new JSONObject(call(l -> HttpApiDispatch.reqSystemAnnocument(user, l)).substring(4)).getInt("warnType"));

        Bundle stranger = new Bundle();
        stranger.putString("accessToken", "expired");
        stranger.putString("secretKey", "none");
        String blocked = call(l -> HttpApiDispatch.reqSystemAnnocument(stranger, l));
        assertTrue(blocked, blocked.startsWith("error: ") && new JSONObject(blocked.substring(7)).getBoolean("isBlock"));
    }

    @Test
    public void speedShieldSendsTheBoxFingerprintAndHandsOnTheVerdict() throws Exception {
        ShadowSystemProperties.override("ro.rom.manufacturer", "Generic"); // as a cloud box reports it
        standIn.init(true);
        RomUtils.initDeviceId();
        String fingerprint = JniNative.StreamSdkQ("m-7", AcsAdapter.getBoxId());
        ShadowSystemProperties.override("sys.user.fingerprint", fingerprint);
        ShadowSystemProperties.override("sys.user.tenantId", "m-7");
        standIn.backend.shieldKey = "0123456789abcdef";
        Utils.deviceId = "imei-1"; // the phone's device id, as the telephony service gives it
        standIn.backend.fingerprints.put("imei-1", fingerprint);
        Bundle params = new Bundle();
        params.putString("memberId", "m-7");
        params.putString("signKey", "0123456789abcdef");
        params.putString("aid", "app-1");
        params.putString("ak", "ak-1");
        params.putString("userToken", "server-token");
        params.putString("httpDomainName", standIn.server.url() + "/speedshield");
        String answer = call(l -> CloudAppClient.speedShieldCheck(params, l));
        assertEquals(answer, 5020000, new JSONObject(answer.substring(4)).getInt("code"));
        assertEquals("true", new JSONObject(answer.substring(4)).getString("message"));
    }

    @Test
    public void internalConfigLanguageBlacklistSdkConfigAndPublicIp() throws Exception {
        standIn.backend.initConfig = new JSONObject().put("fkTenantId", 88).put("channel", "chan");
        standIn.init(true);
        await(() -> "88".equals(RequestRouter.getCurrentRequest().getMemId())); // server SDK config

        standIn.backend.languageFiles.put("/clientapi/lang/android_i18n_en.json", "{\"client\":{\"5021201\":\"Back home\"}}");
        standIn.backend.languageFiles.put("/clientapi/lang/android_i18n_cn.json", "{\"client\":{\"5021201\":\"Back home\"}}");
        LanguageConfig.downloadDefaultI18();
        await(() -> "Back home".equals(Utils.getLocalizedString("5021201", "back")));

        standIn.backend.installBlacklist.put("com.bad.");
        Bundle group = standIn.user("u3");
        group.putString("clientGroupCode", "g1");
        InstallBlackConfig.requestInstallBlackList(group);
        await(() -> InstallBlackConfig.hasAppInBlackList("com.bad.game"));
        assertFalse(InstallBlackConfig.hasAppInBlackList("com.good.game"));

        standIn.backend.publicIp = "203.0.113.7";
        Utils.publicIp = null;
        Utils.fetchPublicIp();
        await(() -> "203.0.113.7".equals(Utils.publicIp));
    }
}
