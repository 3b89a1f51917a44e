/*
 * Stand-in, not the product: the endpoints that the streaming engine (com.cylara) calls, served by
 * the local StandInServer on 127.0.0.1: an ELK-style log index (documents are kept per index and
 * counted), a JSON API that answers with what it was sent, a file store for downloads, and the two
 * public-address lookup services, which answer with the caller's own address.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class StreamEngineBackend {

    /** Log documents by index name ("product_telribex_yyyyMMdd"). */
    public static final Map<String, List<JSONObject>> indices = new ConcurrentHashMap<>();
    /** Files served under /files/<name>. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private StreamEngineBackend() {
    }

    public static void install(StandInServer s) {
        s.on("/logs/android/*", req -> {
            String[] parts = req.path.substring("/logs/android/".length()).split("/");
            if (!"POST".equals(req.method) || parts.length != 2 || !"_doc".equals(parts[1])) {
                return StandInServer.Reply.status(400, "POST /logs/android/<index>/_doc");
            }
            JSONObject doc = new JSONObject(req.text());
            List<JSONObject> docs = indices.computeIfAbsent(parts[0], k -> new ArrayList<>());
            synchronized (docs) {
                docs.add(doc);
                return StandInServer.Reply.json(new JSONObject().put("_index", parts[0])
                        .put("_id", String.valueOf(docs.size())).put("result", "created").toString());
            }
        });
        s.on("/api/*", req -> {
            JSONObject data = new JSONObject().put("method", req.method).put("path", req.path);
            for (Map.Entry<String, String> e : req.params().entrySet()) data.put(e.getKey(), e.getValue());
            if (req.body.length > 0 && String.valueOf(req.header("Content-Type")).contains("json")) {
                data.put("body", new JSONObject(req.text()));
            }
            return StandInServer.Reply.json(new JSONObject().put("code", "1").put("data", data).toString());
        });
        s.on("/files/*", req -> {
            byte[] data = files.get(req.path.substring("/files/".length()));
            return data == null ? StandInServer.Reply.status(404, "no such file")
                    : new StandInServer.Reply(200, "application/octet-stream", data);
        });
        // the caller's address, in the two lookup services' text formats
        s.on("/ip/a", req -> text("\u5f53\u524d IP\uff1a127.0.0.1  \u6765\u81ea\u4e8e\uff1a\u672c\u673a \u56de\u73af  \u672c\u5730\n"));
        s.on("/ip/b", req -> text("IP\t: 127.0.0.1\n\u5730\u5740\t: \u672c\u673a\n\u6570\u636e\u4e8c\t: \u672c\u673a | \u56de\u73af\n"));
    }

    private static StandInServer.Reply text(String body) {
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
