package com.zallevan.client.request.cpc.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.cylara.utils.BSLog;
import com.sq.api.ApiManager;
import com.sq.api.core.HttpResponse;
import com.zallevan.client.request.cpc.HttpConfig;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.ZallevanBackend;

@RunWith(RobolectricTestRunner.class)
public class OpenApiReqImplTest {

    private StandInServer server;
    private ZallevanBackend backend;
    private OpenApiReqImpl api;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        backend = ZallevanBackend.install(server);
        backend.secrets.put("app-1", "ak-1");
        BSLog.setup(); // as CloudAppClient.init does first
        ApiManager.getInstance().apiConfigs.clear();
        HttpConfig.init(RuntimeEnvironment.getApplication(), HttpConfig.CloudEnv.YYX,
                new String[]{"", server.url() + ZallevanBackend.PREFIX, ""},
                "product-1", "channel-1", "client-1", "app-1", "ak-1", false, "token-1", "tenant-1");
        api = new OpenApiReqImpl(HttpConfig.getBaseUrl(), HttpConfig.getEnv(), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Bundle user(String userId) {
        Bundle b = new Bundle();
        b.putString("userId", userId);
        return b;
    }

    private static JSONObject json(String body) throws Exception {
        return new JSONObject(body);
    }

    @Test
    public void registersDistributesListsAndRecyclesDevices() throws Exception {
        assertEquals(1, json(api.registerUser(user("u1"), null)).getInt("code"));
        String deviceId = json(api.createUserPhone(user("u1"), null)).getJSONObject("data").getString("userDeviceId");
        JSONObject page = json(api.queryUserPhonePage(user("u1"), null)).getJSONObject("data");
        assertEquals(1, page.getInt("total"));
        assertEquals(deviceId, page.getJSONArray("records").getJSONObject(0).getString("userDeviceId"));

        Bundle recycle = user("u1");
        recycle.putString("userDeviceId", deviceId);
        assertEquals(1, json(api.recoverUserPhone(recycle, null)).getInt("code"));
        assertEquals(0, backend.devices.get("u1").size());
    }

    @Test
    public void errorAnswerReachesTheCaller() throws Exception {
        JSONObject answer = json(api.createUserPhone(user("nobody"), null));
        assertEquals(404, answer.getInt("code"));
    }

    @Test
    public void secretKeyFromTheParamsSignsTheNextRequests() throws Exception {
        assertEquals(1, json(api.registerUser(user("u2"), null)).getInt("code"));
        Bundle b = user("u2");
        b.putString("secretKey", "not-the-key");
        assertEquals(401, json(api.registerUser(b, null)).getInt("code"));
    }

    @Test
    public void asyncFixVersionAndInstallReport() throws Exception {
        backend.fixVersion = new JSONObject().put("fixVersion", "2.3.1");
        AtomicReference<HttpResponse> got = new AtomicReference<>();
        api.getSdkFixVersionInfo(new Bundle(), got::set);
        for (int i = 0; i < 500 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("callback not called", got.get());
        assertEquals("2.3.1", json(got.get().getBodyByteString()).getJSONObject("data").getString("fixVersion"));

        Bundle report = new Bundle();
        report.putString("fixVersion", "2.3.1");
        report.putInt("result", 1);
        api.reportSdkInstallResult(report, null);
        assertEquals("2.3.1", backend.installReports.get(0).getString("fixVersion"));
    }
}
