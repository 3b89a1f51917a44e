/*
 * Stand-in, not the product: the game SDK's backends on the StandInServer, for the example host and
 * the tests. It plays the SDK API host (sdkRule authentication, STS token, privacy protocol, channel
 * package check), the STS token server and the log store (signed protobuf uploads, event resends).
 * It checks the SDK's HMAC-SHA1 parameter signature with the game's sign key, issues its own STS
 * credentials (AES-encrypted with the shared key) and checks the log store's request signature.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GameSdkBackend {

    /** The game of src/main/assets/sdk_info.txt */
    public static final String APP_ID = "10001";
    public static final String SIGN_KEY = "sdk-sign-key-10001";
    /** The AES key shared by the STS token server and the SDK (HttpConstant.stsAesKey) */
    public static final String AES_KEY = "standin-aes-key!";
    public static final String LOGSTORE = "sdk-events";

    private static final Gson GSON = new Gson();

    /** The module switches that sdkRule answers */
    public final Map<String, Integer> modules = new LinkedHashMap<>();
    /** Package names that the channel-package check accepts */
    public final Set<String> boxPackages = Collections.synchronizedSet(new HashSet<>());
    /** Logs accepted by the log store, one map of contents per log */
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    /** Events accepted by the resend endpoint */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String[]> issued = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private GameSdkBackend() {
        modules.put("statistical", 1);
        modules.put("login", 0);
        modules.put("pay", 0);
        modules.put("tripartite", 0);
    }

    public static GameSdkBackend install(StandInServer s) {
        GameSdkBackend b = new GameSdkBackend();
        s.on("/api/v1/app/sdkRule", r -> b.signed(r, () -> b.modules));
        s.on("/api/v1/app/stsToken", r -> b.signed(r, b::issueToken));
        s.on("/api/user/protocol", r -> b.signed(r, () -> {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("protocol", s.url() + "/privacy/protocol.html");
            p.put("privacy_agree", s.url() + "/privacy/privacy.html");
            p.put("register_agree", s.url() + "/privacy/register.html");
            p.put("children_privacy", s.url() + "/privacy/children.html");
            p.put("share_list", s.url() + "/privacy/share.html");
            return p;
        }));
        s.on("/api/user/boxPackageCheck", r -> b.signed(r, () ->
                Collections.singletonMap("is_box_package", b.boxPackages.contains(b.params(r).get("package_name")) ? 1 : 0)));
        s.on("/logstores/*", b::putLogs);
        s.on("/v1/events", r -> {
            Map<String, List<Map<String, Object>>> body = GSON.fromJson(r.text(),
                    new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
            b.events.addAll(body.get("events"));
            return StandInServer.Reply.json("{\"code\":200,\"msg\":\"ok\"}");
        });
        return b;
    }

    interface Data {
        Object get() throws Exception;
    }

    /** Form or JSON parameters, as strings */
    static Map<String, String> params(StandInServer.Request r) {
        String type = r.header("Content-Type");
        if (type != null && type.contains("json")) {
            Map<String, Object> m = GSON.fromJson(r.text(), new TypeToken<Map<String, Object>>() {}.getType());
            Map<String, String> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(k, String.valueOf(v)));
            return out;
        }
        return r.params();
    }

    /** Answers data when the request carries the game's appid and a valid sign, else code 401 */
    StandInServer.Reply signed(StandInServer.Request r, Data data) throws Exception {
        Map<String, String> p = params(r);
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder src = new StringBuilder();
        sorted.forEach((k, v) -> src.append(src.length() == 0 ? "" : "&").append(k).append('=').append(v));
        if (!APP_ID.equals(p.get("appid")) || sign == null || !sign.equals(hex(hmac(SIGN_KEY, src.toString())))) {
            return StandInServer.Reply.json("{\"code\":401,\"msg\":\"sign error\"}");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("msg", "ok");
        answer.put("data", data.get());
        return StandInServer.Reply.json(GSON.toJson(answer));
    }

    private Object issueToken() throws Exception {
        String keyId = "STS." + hex(bytes(8));
        String secret = hex(bytes(16));
        String token = hex(bytes(16));
        synchronized (issued) {
            issued.put(keyId, new String[]{secret, token});
        }
        Map<String, String> t = new LinkedHashMap<>();
        t.put("accessKeyId", keyId);
        t.put("accessKeySecret", secret);
        t.put("securityToken", token);
        t.put("expiration", "3600");
        t.put("logstore", LOGSTORE);
        t.put("project", "game-sdk");
        t.put("endpoint", "standin");
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(GSON.toJson(t).getBytes(StandardCharsets.UTF_8)));
    }

    /** Log store PutLogs: checks the LOG signature of an issued key, then stores the LogGroup's logs */
    private StandInServer.Reply putLogs(StandInServer.Request r) throws Exception {
        String auth = r.header("Authorization");
        String[] key;
        synchronized (issued) {
            key = auth == null || !auth.startsWith("LOG ") || !auth.contains(":") ? null
                    : issued.get(auth.substring(4, auth.indexOf(':')));
        }
        TreeMap<String, String> canonical = new TreeMap<>();
        r.headers.forEach((k, v) -> {
            String lk = k.toLowerCase();
            if (lk.startsWith("x-log-") || lk.startsWith("x-acs-")) canonical.put(lk, v);
        });
        String md5 = String.format("%032X", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(r.body)));
        StringBuilder src = new StringBuilder(r.method).append('\n').append(md5).append('\n')
                .append(r.header("Content-Type")).append('\n').append(r.header("Date")).append('\n');
        canonical.forEach((k, v) -> src.append(k).append(':').append(v).append('\n'));
        src.append(r.path);
        if (key == null || !key[1].equals(r.header("x-acs-security-token")) || !md5.equals(r.header("Content-MD5"))
                || !auth.endsWith(":" + Base64.getEncoder().encodeToString(hmac(key[0], src.toString())))) {
            return new StandInServer.Reply(401, "application/json",
                    "{\"errorCode\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        }
        for (byte[] log : fields(r.body, 1)) {
            Map<String, String> contents = new LinkedHashMap<>();
            for (byte[] c : fields(log, 2)) {
                contents.put(new String(fields(c, 1).get(0), StandardCharsets.UTF_8),
                        new String(fields(c, 2).get(0), StandardCharsets.UTF_8));
            }
            logs.add(contents);
        }
        return new StandInServer.Reply(200, "application/json", new byte[0]);
    }

    /** The length-delimited fields with this number in a protobuf message */
    private static List<byte[]> fields(byte[] msg, int number) {
        List<byte[]> out = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < msg.length) {
            long tag = varint(msg, pos);
            int wire = (int) (tag & 7);
            if (wire == 0) {
                varint(msg, pos);
            } else if (wire == 2) {
                int len = (int) varint(msg, pos);
                if (tag >>> 3 == number) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    b.write(msg, pos[0], len);
                    out.add(b.toByteArray());
                }
                pos[0] += len;
            } else {
                throw new IllegalArgumentException("wire type " + wire);
            }
        }
        return out;
    }

    private static long varint(byte[] b, int[] pos) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            byte x = b[pos[0]++];
            v |= (long) (x & 0x7F) << shift;
            if ((x & 0x80) == 0) return v;
        }
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static byte[] hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
