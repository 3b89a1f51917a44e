package com.cylara.acsdk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.cylara.utils.BSLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceWebSocketServer;

@RunWith(RobolectricTestRunner.class)
public class WsTransportTest {

    private DeviceWebSocketServer server;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> binaries = new CopyOnWriteArrayList<>();

    private final WsTransport transport = new WsTransport() {
        @Override
        public void handleMessage(JSONObject message) {
            messages.add(message.optString("type"));
        }

        @Override
        public void handleBinary(ByteBuffer buffer) {
            binaries.add(StandardCharsets.UTF_8.decode(buffer).toString());
        }

        @Override
        public void sendHeartbeat() {
            send("{\"type\":\"heartbeat\"}");
        }
    };

    @Before
    public void setUp() throws Exception {
        BSLog.setup();
        server = DeviceWebSocketServer.begin();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(1000);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sendsJsonAndBinaryAnswersPingAndGuardsReconnectAfterRemoteClose() throws Exception {
        transport.connect(server.url(), Collections.singletonMap("token", "a b"));
        await(transport::isConnected);
        assertEquals("/?token=a+b", server.queries.get(0));

        transport.send("{\"type\":\"hello\"}");
        transport.send(ByteBuffer.wrap("frame".getBytes(StandardCharsets.UTF_8)));
        await(() -> messages.contains("hello") && binaries.contains("frame"));

        server.pingAll();
        await(() -> messages.contains("heartbeat"));

        server.closeAll();
        await(() -> transport.client == null);
        assertFalse(transport.isConnected());
        assertTrue(transport.reconnectAt > 0);
    }

    @Test
    public void ownCloseDoesNotArmReconnect() throws Exception {
        transport.connect(server.url(), null);
        await(transport::isConnected);
        transport.close(2000);
        assertNull(transport.client);
        Thread.sleep(100);
        assertEquals(0, transport.reconnectAt);
    }
}
