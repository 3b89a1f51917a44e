/*
 * Stand-in, not the product: a plain WebSocket server on 127.0.0.1 (an ephemeral port), built on
 * org.java-websocket's server, that plays the cloud device's WebSocket end for the streaming
 * engine's transport (WsTransport) in the tests. It echoes text and binary messages back, records
 * what it received, and can ping or close its connections on request.
 */
package standin;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class DeviceWebSocketServer extends WebSocketServer {

    public final List<String> texts = new CopyOnWriteArrayList<>();
    public final List<String> queries = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private DeviceWebSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    public static DeviceWebSocketServer begin() throws InterruptedException {
        DeviceWebSocketServer s = new DeviceWebSocketServer();
        s.start();
        s.started.await(5, TimeUnit.SECONDS);
        return s;
    }

    /** ws://127.0.0.1:port */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public void pingAll() {
        for (WebSocket c : getConnections()) c.sendPing();
    }

    public void closeAll() {
        for (WebSocket c : getConnections()) c.close(1001, "going away");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        queries.add(handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        texts.add(message);
        conn.send(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        conn.send(message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
