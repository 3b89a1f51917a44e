/*
 * Stand-in, not the product: the SQ cloud backends that com.sq.api and the hot-fix downloader call,
 * played on the shared StandInServer. Under /sq/api/ it checks a request's SIGN header the way the
 * signers build it (HMAC-SHA256 of APP_TIME + APP_LICENSE_ID + key + the sorted, encoded values of
 * the JSON body), unwraps an AES {"params":...} body when an AES key is set, and answers
 * {code,msg,data} with the request's own parameters as data. Under /sq/patch/ it serves the files
 * put there (the patch ZIP host).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SqApiBackend {

    /** licence id -> secret key */
    public final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** paths signed with the licence id instead of the secret key */
    public final Set<String> openPaths = ConcurrentHashMap.newKeySet();
    /** when set, request bodies come as {"params": AES(body)} and data goes back AES-encrypted */
    public volatile String aesKey;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static SqApiBackend install(StandInServer s) {
        SqApiBackend backend = new SqApiBackend();
        s.on("/sq/api/*", backend::api);
        s.on("/sq/patch/*", r -> {
            byte[] data = backend.files.get(r.path);
            return data == null ? StandInServer.Reply.status(404, "no file " + r.path)
                    : new StandInServer.Reply(200, "application/zip", data);
        });
        return backend;
    }

    StandInServer.Reply api(StandInServer.Request r) throws Exception {
        String license = r.header("APP_LICENSE_ID");
        String secret = license == null ? null : secrets.get(license);
        if (secret == null) {
            return answer("403", "unknown licence", null);
        }
        String body = r.text().isEmpty() ? "{}" : r.text();
        if (aesKey != null) {
            body = aes(Cipher.DECRYPT_MODE, new JSONObject(body).getString("params"));
        }
        Object params = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body);
        String key = openPaths.contains(r.path) ? license : secret;
        String expected = hmac(key, r.header("APP_TIME") + license + key + query(params));
        if (!expected.equals(r.header("SIGN"))) {
            return answer("401", "sign error", null);
        }
        return answer("1", "ok", aesKey == null ? params : aes(Cipher.ENCRYPT_MODE, params.toString()));
    }

    static StandInServer.Reply answer(String code, String msg, Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data == null ? JSONObject.NULL : data);
        return StandInServer.Reply.json(o.toString());
    }

    String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** the leaf values, percent-encoded (RFC 3986 unreserved kept), sorted, each followed by '&' */
    static String query(Object params) {
        List<String> values = new ArrayList<>();
        leaves(params, values);
        Collections.sort(values);
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (!v.isEmpty()) sb.append(v).append('&');
        }
        return sb.toString();
    }

    static void leaves(Object value, List<String> out) {
        if (value instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                leaves(((JSONObject) value).opt(it.next()), out);
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) leaves(((JSONArray) value).opt(i), out);
        } else {
            StringBuilder sb = new StringBuilder();
            for (byte b : String.valueOf(value).getBytes(StandardCharsets.UTF_8)) {
                char c = (char) (b & 0xff);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.!~*'()".indexOf(c) >= 0) {
                    sb.append(c);
                } else {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            }
            out.add(sb.toString());
        }
    }
}
