package com.sq.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sq.api.core.HttpResponse;
import com.sq.api.core.util.JsonUtils;
import com.sq.api.sign.AesSigner;
import com.sq.api.sign.ExcludedPathSigner;
import com.sq.api.sign.ServerTokenSigner;
import com.sq.api.sign.Signer;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SqApiBackend;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignedApiTest {

    private StandInServer server;
    private SqApiBackend backend;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        backend = SqApiBackend.install(server);
        backend.secrets.put("lic-1", "secret-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ApiConfig config(String baseUrl, Signer signer, String secret) {
        ApiConfig config = new ApiConfig.Builder("cpc").baseUrl(baseUrl).appId("lic-1").version("1")
                .token("server-token").signer(signer).build();
        config.setSecretKey(secret);
        ApiManager.getInstance().add(config);
        return ApiManager.getInstance().getApiConfig("cpc");
    }

    private static HttpResult<Map<String, Object>> parse(HttpResponse response) {
        return JsonUtils.fromJson(response.getBodyByteString(), JsonUtils.parameterizedType(HttpResult.class, Map.class));
    }

    private static HttpResponse sendAsync(ApiConfig config, String path, String body) throws InterruptedException {
        AtomicReference<HttpResponse> got = new AtomicReference<>();
        RequestSender.send(config, path, body, got::set);
        for (int i = 0; i < 500 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("callback not called", got.get());
        return got.get();
    }

    @Test
    public void signedSyncCallIsParsedIntoHttpResult() {
        ApiConfig config = config(server.url(), new ServerTokenSigner(), "secret-1");
        HttpResponse response = new RequestExecutor.Builder().path("/sq/api/user/info")
                .body("{\"uid\":\"42\",\"name\":\"a b\"}").build().execute(config);

        HttpResult<Map<String, Object>> result = parse(response);
        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("42", result.getData().get("uid"));
        StandInServer.Request request = server.last("/sq/api/user/info");
        assertEquals("server-token", request.header("SERVER_TOKEN"));
        assertEquals("application/json;charset=utf-8", request.header("Content-Type"));
        assertEquals(64, request.header("SIGN").length());
    }

    @Test
    public void asyncCallWrapsBodyWithAesAndDecryptsData() throws Exception {
        backend.aesKey = "0123456789abcdef";
        ApiConfig config = config(server.url(), new AesSigner("0123456789abcdef", true), "secret-1");

        HttpResult<Map<String, Object>> result = parse(sendAsync(config, "/sq/api/order", "{\"orderId\":\"o-7\"}"));

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("o-7", result.getData().get("orderId"));
        String sent = server.last("/sq/api/order").text();
        assertTrue(sent.contains("params"));
        assertFalse(sent.contains("o-7"));
    }

    @Test
    public void excludedPathIsSignedWithLicenceAndOthersWithSecret() {
        backend.openPaths.add("/sq/api/open/login");
        ApiConfig config = config(server.url(), new ExcludedPathSigner(new HashSet<>(Collections.singleton("open/login"))), "secret-1");

        assertTrue(parse(new RequestExecutor.Builder().path("/sq/api/open/login").body("{\"a\":1}").build().execute(config)).isSuccess());
        assertTrue(parse(new RequestExecutor.Builder().path("/sq/api/user").body("{\"a\":1}").build().execute(config)).isSuccess());
    }

    @Test
    public void wrongSecretGivesErrorAnswerToCallback() throws Exception {
        ApiConfig config = config(server.url(), new ServerTokenSigner(), "not-the-secret");

        HttpResult<Map<String, Object>> result = parse(sendAsync(config, "/sq/api/user/info", "{}"));

        assertFalse(result.isSuccess());
        assertEquals("401", result.getCode());
        assertNull(result.getData());
    }

    @Test
    public void failedConnectionReachesCallbackWithError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApiConfig config = config("http://127.0.0.1:" + port, new ServerTokenSigner(), "secret-1");

        HttpResponse response = sendAsync(config, "/sq/api/user/info", "{}");

        assertNotNull(response.getError());
        assertEquals(-1, response.getStatusCode());
    }
}
