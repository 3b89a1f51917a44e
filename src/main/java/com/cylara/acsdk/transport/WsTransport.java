/*
 * Wraps a Java-WebSocket client. connect builds a URL with a query string and opens one client,
 * whose callbacks keep the connected and pingPending flags up to date and forward events to
 * overridable hook methods. Text frames are parsed as JSON before they reach handleMessage. open
 * and close synchronize on the instance and share the client field, and close clears that field,
 * so connect opens a new client only when none is held. After a close, the client hands off a
 * close keyed to its own hash code, and when that succeeds reconnectAt is set ten seconds ahead.
 */
package com.cylara.acsdk.transport;

import android.os.SystemClock;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkO;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class WsTransport {

    /**
     * Log tag used for every log line of this transport; the no-argument constructor uses
     * "WsClient".
     */
    public final String tag;
    public SSLContext sslContext;
    /**
     * connected becomes true only in onOpen. In this class both flags are cleared only by open,
     * onError, onClose and close.
     */
    public boolean connected, pingPending;
    public WebSocketClient client;
    /**
     * Deadline on the elapsedRealtime clock, set after a successful deferred close; nothing in
     * this class reads it.
     */
    public long reconnectAt;

    public WsTransport() {
        this("WsClient");
    }

    public WsTransport(String tag) {
        this.tag = tag;
    }

    public void connect(String url, Map<String, String> params) {
        StringBuilder buf = new StringBuilder(url);
        if (url.indexOf("/", 5) < 0) {
            buf.append("/");
        }
        if (params != null && !params.isEmpty()) {
            try {
                // Each pair is appended as key=value& with only the value URL-encoded, and the
                // trailing '&' is then removed; {a:"x y"} gives "?a=x+y".
                buf.append("?");
                for (Map.Entry<String,String> entry: params.entrySet()) {
                    buf.append(entry.getKey()).append("=")
                       .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                       .append("&");
                }
                buf.deleteCharAt(buf.length() - 1);
            } catch (Exception ex) {
                Log.error(tag, ex.toString());
                ex.printStackTrace();
            }
        }
        // A held client makes connect a no-op, even when the URL differs, so callers must close
        // first to reconnect.
        if (client == null) {
            open(buf.toString());
        }
    }

    public void close(long timeoutMs) {
        // assertId -1 matches whatever client is held; a timeout of 0 closes without waiting.
        close(timeoutMs, -1);
    }

    public void send(String payload) {
        // Reads the field once into a local, so a concurrent close that nulls the field cannot
        // cause a null dereference between the check and the send.
        WebSocketClient client = this.client;
        if (client != null) {
            client.send(payload);
        }
    }

    public void send(ByteBuffer buffer) {
        WebSocketClient client = this.client;
        if (client != null) {
            client.send(buffer);
        }
    }

    public final boolean isConnected() {
        return connected;
    }

    public void setKeyStore(KeyStore keyStore, String password) {
        try {
            // A null key store removes TLS configuration, and later opens use the client's default
            // socket factory.
            if (keyStore == null) {
                sslContext = null;
                return;
            }
            KeyManagerFactory kmFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same key store supplies both the client key and the trusted certificates;
            // password must be non-null here.
            kmFactory.init(keyStore, password.toCharArray());
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmFactory.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmFactory.getKeyManagers(), tmFactory.getTrustManagers(), null);
        } catch (Exception ex) {
            Log.error(tag, ex.toString());
            ex.printStackTrace();
            // Any failure leaves sslContext null rather than half-initialised.
            sslContext = null;
        }
    }

    /**
     * Empty hooks for subclasses, all called from the client's callbacks; handleMessage receives
     * only text frames that parse as a JSON object.
     */
    public void handleOpen() {
    }

    public void handleBinary(ByteBuffer buffer) {
    }

    public void handleMessage(JSONObject message) {
    }

    public void handleError(Exception e) {
        e.printStackTrace();
    }

    public void handleClose(int code, String reason) {
    }

    public void handleWriteCompleted(int length) {
    }

    public void onPong() {
    }

    /**
     * Called from the ping callback only while connected and no earlier heartbeat is pending.
     */
    public void sendHeartbeat() {
    }

    private void open(final String uri) {
        synchronized (this) {
            // Clears state left by any earlier client before the new one is created.
            pingPending = connected = false;
            try {
                Log.info(tag, "wsOpen(" + uri + ")");
                client = new WebSocketClient(new URI(uri)) {
                    String addressTag() {
                        return "[" + getRemoteSocketAddress() + "]";
                    }

                    @Override
                    public void onMessage(String data) {
                        try {
                            handleMessage(new JSONObject(data));
                        } catch (Exception ex) {
                            Log.error(tag, ex.toString());
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onOpen(ServerHandshake handshake) {
                        Log.info(tag, addressTag() + "[onOpen]");
                        connected = true;
                        handleOpen();
                    }

                    @Override
                    public void onError(Exception ex) {
                        Log.info(tag, addressTag() + "[onError] " + ex.toString());
                        pingPending = connected = false;
                        handleError(ex);
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Log.info(tag, addressTag() + "[onClose] " + code + "," + reason + "," + remote);
                        pingPending = connected = false;
                        handleClose(code, reason);
                        // Captures this client's hash code so the deferred close acts only if the
                        // transport still holds this same client, and not one opened since.
                        final int clientId = hashCode();
                        StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                            public void run() {
                                // reconnectAt is set only when close actually closed this client.
                                if (WsTransport.close(WsTransport.this, 0, clientId)) {
                                    reconnectAt = SystemClock.elapsedRealtime() + 10*1000;
                                }
                            }
                        });
                    }

                    @Override
                    public void onWebsocketPing(WebSocket conn, Framedata f) {
                        // The library default answers the ping with a pong before the heartbeat
                        // logic runs.
                        super.onWebsocketPing(conn, f);
                        if (connected && !pingPending) {
                            pingPending = true;
                            sendHeartbeat();
                        }
                    }

                    @Override
                    public void onWebsocketPong(WebSocket conn, Framedata f) {
                        onPong();
                    }

                    @Override
                    public void onMessage(ByteBuffer buffer) {
                        handleBinary(buffer);
                    }

                };
                client.setTcpNoDelay(true);
                // The socket factory must be set before connect() for TLS to apply.
                if (sslContext != null) {
                    client.setSocketFactory(sslContext.getSocketFactory());
                }
                Log.info(tag, "client.connect() " + client.hashCode());
                // Connecting proceeds in the background; onOpen or onError reports the outcome
                // later.
                client.connect();
            } catch (Exception ex) {
                Log.error(tag, ex.toString());
                ex.printStackTrace();
            }
        }
    }

    private void close(long timeoutMs, int assertId) {
        close(this, timeoutMs, assertId);
    }

    /**
     * Starts the close handshake, then polls every 10 ms until the client reports closed or the
     * timeout passes; 500 ms gives a deadline 500,000,000 ns ahead.
     */
    private static boolean closeBlocking(WebSocketClient client, long timeoutMs) throws InterruptedException {
        client.close();
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (!client.isClosed() && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        return client.isClosed();
    }

    /**
     * Closes the current client if it matches assertId (or any client when assertId is negative).
     * Returns true when a client was closed without error.
     */
    private static boolean close(WsTransport that, long timeoutMs, int assertId) {
        synchronized (that) {
            that.pingPending = that.connected = false;
            // A negative assertId matches any client; otherwise only the client with that hash
            // code is closed.
            if (that.client != null && (assertId < 0 ||
                    assertId == that.client.hashCode())) {
                try {
                    if (timeoutMs == 0) {
                        Log.info(that.tag, "client.close() -1");
                        that.client.close();
                        Log.info(that.tag, "client.close() -2");
                    } else {
                        Log.info(that.tag, "client.closeBlocking() -1");
                        boolean closed = closeBlocking(that.client, timeoutMs);
                        Log.info(that.tag, "client.closeBlocking() -2");
                        // If the handshake did not finish in time, the connection is dropped
                        // directly with code 1000.
                        if (!closed) {
                            Log.info(that.tag, "client.closeConnection() -1");
                            that.client.closeConnection(1000, "");
                            Log.info(that.tag, "client.closeConnection() -2");
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    Log.error(that.tag, ex.toString());
                    ex.printStackTrace();
                } finally {
                    // The field is cleared even when closing threw, so a later connect can open a
                    // new client; in that case the method falls through to return false.
                    that.client = null;
                }
            }
        }
        return false;
    }
}
