package com.mitenia;

import static com.galravex.statistics.GameSdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class URLHttpClientTest {

    private StandInServer server;
    private URLHttpClient client;

    @After
    public void tearDown() {
        client.release();
        server.stop();
    }

    private static final class Result implements CallBack {
        final AtomicReference<String> value = new AtomicReference<>();
        volatile Looper looper;

        @Override
        public void onFailure(int errorCode, String errorMessage, Throwable e) {
            looper = Looper.myLooper();
            value.set("failure " + errorCode);
        }

        @Override
        public void onResponse(Response response) {
            looper = Looper.myLooper();
            value.set(response.code + " " + response.body);
        }
    }

    @Test
    public void requestPassesInterceptorsAndAnswersOnMainThread() throws Exception {
        server = StandInServer.start()
                .on("/hello", r -> StandInServer.Reply.json("{\"tag\":\"" + r.header("X-Tag") + "\",\"body\":" + r.text() + "}"))
                .on("/broken", r -> StandInServer.Reply.status(500, "down"));
        client = new URLHttpClient.Builder()
                .connectTimeOut(5, TimeUnit.SECONDS)
                .readTimeOut(5, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().setHeader("X-Tag", "t1").build()))
                .build();

        Result ok = new Result();
        client.enqueue(new Request.Builder().url(server.url() + "/hello")
                .post(new JsonBody.Builder().addParameter("a", 1).build()).build(), ok);
        await(() -> ok.value.get() != null);
        assertEquals("200 {\"tag\":\"t1\",\"body\":{\"a\":1}}", ok.value.get());
        assertSame(Looper.getMainLooper(), ok.looper);

        Result error = new Result();
        client.enqueue(new Request.Builder().url(server.url() + "/broken").build(), error);
        await(() -> error.value.get() != null);
        assertEquals("failure 500", error.value.get());
        assertSame(Looper.getMainLooper(), error.looper);
    }

    @Test
    public void anInterceptorCanSendTheRequestElsewhereAndTheBodyKeepsItsLines() throws Exception {
        server = StandInServer.start()
                .on("/v2/notice", r -> StandInServer.Reply.status(200, "line 1\nline 2\n"));
        client = new URLHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(server.url() + "/v2/notice").build()))
                .build();

        Result ok = new Result();
        client.enqueue(new Request.Builder().url(server.url() + "/v1/notice").build(), ok);
        await(() -> ok.value.get() != null);
        assertEquals("200 line 1\nline 2\n", ok.value.get());
    }
}
