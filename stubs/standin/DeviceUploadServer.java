/*
 * Stand-in, not the product: a cloud device's LFTS upload WebSocket (wss, on 127.0.0.1, an ephemeral
 * port), built on org.java-websocket's server with the TLS key store it is given. It answers the
 * client's queryStorage with its free space, receives the file over LFTS into its folder (the
 * receiving end of com.cylara.lfts.Lfts, as the device runs it), and when a file is complete answers
 * installApk with success for the package named in the upload's extra JSON.
 */
package standin;

import android.content.Context;

import com.cylara.lfts.Lfts;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public final class DeviceUploadServer extends WebSocketServer {

    /** The device's free space, as queryStorage reports it. */
    public volatile long availStorage = 1L << 30;
    /** The paths the clients opened, and the files received (their paths on the device). */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Context context;
    private final File dir;
    private final CountDownLatch started = new CountDownLatch(1);

    private DeviceUploadServer(Context context, File dir, KeyStore keyStore, String password) throws Exception {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.context = context;
        this.dir = dir;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
    }

    public static DeviceUploadServer begin(Context context, File dir, KeyStore keyStore, String password) throws Exception {
        DeviceUploadServer s = new DeviceUploadServer(context, dir, keyStore, password);
        s.start();
        s.started.await(5, TimeUnit.SECONDS);
        return s;
    }

    @Override
    public void onOpen(final WebSocket conn, ClientHandshake handshake) {
        paths.add(handshake.getResourceDescriptor());
        conn.setAttachment(new Lfts(context, dir, 600, 3000) {
            @Override
            public boolean send(ByteBuffer buf) {
                conn.send(buf);
                return true;
            }

            @Override
            public void onFinished(String sid, String file, String extra) {
                boolean incoming = !(sessions.get(sid) instanceof com.cylara.lfts.FileSender);
                super.onFinished(sid, file, extra);
                if (!incoming) return;
                received.add(file);
                try {
                    conn.send(new JSONObject().put("action", "installApk").put("result", "success")
                            .put("pkgName", new JSONObject(extra).optString("pkgName")).toString());
                } catch (Exception e) {
                    conn.send("{\"action\":\"installApk\",\"result\":\"fail\",\"stderr\":\"" + e + "\"}");
                }
            }
        });
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject json = new JSONObject(message);
            if ("queryStorage".equals(json.optString("action"))) {
                conn.send(new JSONObject().put("action", "queryStorage").put("pkgName", json.optString("pkgName"))
                        .put("data", new JSONObject().put("total_storage", availStorage * 2).put("avail_storage", availStorage)).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        Lfts lfts = conn.getAttachment();
        lfts.onReceive(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
