/*
 * Stand-in, not the product: a cloud device's screenshot WebSocket on 127.0.0.1 (an ephemeral port),
 * built on org.java-websocket's server. The client connects with its signed headers and asks
 * {"action":"screenshot",...}; the device answers with a binary frame: the command 203 (an int)
 * and the image bytes of its screen, or 204 when it has no screen to show.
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
import org.json.JSONObject;

public final class DeviceScreenServer extends WebSocketServer {

    /** The screen's image; null answers 204. */
    public volatile byte[] screen;
    /** The requests the device received, and the query (the client's signed parameters) of each connection. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> queries = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private DeviceScreenServer(byte[] screen) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.screen = screen;
        setReuseAddr(true);
    }

    public static DeviceScreenServer begin(byte[] screen) throws InterruptedException {
        DeviceScreenServer s = new DeviceScreenServer(screen);
        s.start();
        s.started.await(5, TimeUnit.SECONDS);
        return s;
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
        requests.add(message);
        try {
            if (!"screenshot".equals(new JSONObject(message).optString("action"))) return;
        } catch (Exception e) {
            return;
        }
        byte[] image = screen;
        ByteBuffer frame = ByteBuffer.allocate(4 + (image == null ? 0 : image.length));
        frame.putInt(image == null ? 204 : 203);
        if (image != null) frame.put(image);
        frame.flip();
        conn.send(frame);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
