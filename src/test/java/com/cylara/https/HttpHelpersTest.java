package com.cylara.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylara.utils.BSLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StreamEngineBackend;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        BSLog.setup();
        server = StandInServer.start();
        StreamEngineBackend.install(server);
    }

    @After
    public void tearDown() {
        server.stop();
        HttpRequest.useOkHttp = false;
    }

    @Test
    public void getPostAndRunAsyncOverBothClients() throws Exception {
        for (boolean ok : new boolean[]{false, true}) {
            HttpRequest.configure(ok, 3000, 0);
            HttpRequest got = HttpRequest.get(server.url() + "/api/q", null, Collections.singletonMap("name", "a b"));
            assertTrue(got.isSuccess());
            assertEquals("a b", got.responseJson.getJSONObject("data").getString("name"));

            HttpRequest posted = HttpRequest.post(server.url() + "/api/p", null, new JSONObject().put("k", 7));
            assertTrue(posted.isSuccess());
            JSONObject data = posted.responseJson.getJSONObject("data");
            assertEquals(7, data.getJSONObject("body").getInt("k"));
            assertEquals(32, data.getString("sign").length());
            assertTrue(data.has("timestamp"));
        }

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<HttpRequest> result = new AtomicReference<>();
        HttpRequest.runAsync(() -> {
            HttpRequest r = HttpRequest.get(server.url() + "/api/async", null, null);
            result.set(r);
            done.countDown();
            return r;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(result.get().isSuccess());
    }

    @Test
    public void runAsyncRetriesServerErrorsOnly() throws Exception {
        assertEquals(404, HttpRequest.retry(() -> HttpRequest.get(server.url() + "/missing", null, null)).statusCode);
        assertEquals(1, server.received().size());
        server.on("/busy", req -> StandInServer.Reply.status(503, "busy"));
        assertEquals(503, HttpRequest.retry(() -> HttpRequest.get(server.url() + "/busy", null, null)).statusCode);
        assertEquals(4, server.received().size());
    }

    @Test
    public void downloadWritesTheFile() throws Exception {
        byte[] data = new byte[200 * 1024];
        new java.util.Random(3).nextBytes(data);
        StreamEngineBackend.files.put("game.pak", data);
        File out = new File(tmp.getRoot(), "game.pak");

        HttpHelper.HttpResult r = HttpHelper.download(server.url() + "/files/game.pak", 3000, out, null);
        assertEquals(200, r.code);
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(out.toPath())));

        assertEquals(404, HttpHelper.download(server.url() + "/files/none", 3000, new File(tmp.getRoot(), "x"), null).code);
    }

    @Test
    public void publicAddressComesFromEitherLookupService() {
        HttpHelper.SERVICE_URL_A = server.url() + "/ip/a";
        HttpHelper.SERVICE_URL_B = server.url() + "/ip/b";
        assertEquals("127.0.0.1;\u672c\u673a \u56de\u73af;\u672c\u5730", HttpHelper.requestFromServiceA(3000));
        assertEquals("127.0.0.1;\u672c\u673a;\u56de\u73af", HttpHelper.requestFromServiceB(3000));
        assertEquals("127.0.0.1", HttpHelper.getHost(3000));

        HttpHelper.SERVICE_URL_A = server.url() + "/none";
        HttpHelper.SERVICE_URL_B = server.url() + "/none";
        assertEquals(HttpHelper.NO_RESULT, HttpHelper.getHost(3000));
    }
}
