package com.cylara.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BSHttpTest {

    @Test
    public void postsBodyAndReadsAnswerFromLocalServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] out = (exchange.getRequestHeaders().getFirst("X-Tag") + ":" + new String(in, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Answer", "yes");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        BSLog.setup();
        try {
            BSHttp http = new BSHttp();
            http.open(2, "http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
            http.writeHeader("X-Tag", "t1");
            assertEquals(200, http.flush("hello".getBytes(StandardCharsets.UTF_8), 5000));
            assertEquals("t1:hello", new String(http.readContent(), 0, http.readContentLength(), StandardCharsets.UTF_8));
            assertEquals("yes", http.readHeader("X-Answer"));
            http.close();
            assertEquals(-1, http.readContentLength());
        } finally {
            server.stop(0);
        }
    }
}
