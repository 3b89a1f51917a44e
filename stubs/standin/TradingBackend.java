/*
 * Stand-in, not the product: the trading SDK's backends (user API, exchange API, the OSS upload of
 * pre-signed URLs) on the shared StandInServer. It holds its own RSA pair: it decrypts the client's
 * rsa_params with its private key, checks the sign, and encrypts each answer's data with the private key,
 * as the real servers do with theirs; the client is given this pair's public key (RsaCipher.publicKey).
 * Paths follow ApiConfig: <base>/user/..., <base>/exchange/..., <base>/extract/..., <base>/pay/..., <base>/oss/...
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TradingBackend {

    private static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the app key the sign is checked with */
    public static volatile String appKey = "";
    /** phone -> the last SMS code sent to it */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** token -> uid of the users logged in */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** path -> bytes put to a pre-signed URL */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** the accounts whose ID card upload succeeded: they have passed real-name */
    private static final java.util.Set<String> authenticated = ConcurrentHashMap.newKeySet();

    private TradingBackend() {
    }

    /** the public key (X.509, base64) the client decrypts answers and encrypts params with */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    public static void install(StandInServer s) {
        on(s, "/user/pb/api/user/v1/appParam", r -> ok(new JSONObject().put("appid", params(r).optString("appid"))
                .put("isLandscape", false).put("openExchange", 1).put("switch", 1)));
        on(s, "/user/pb/api/user/v1/sdkLogin", TradingBackend::login);
        on(s, "/user/pb/api/user/v1.2/sdkLogin", TradingBackend::login);
        on(s, "/user/pb/api/user/v1/gameTokenLogin", TradingBackend::login);
        on(s, "/user/pb/api/user/v1.2/gameTokenLogin", TradingBackend::login);
        on(s, "/user/pb/api/user/v1/phoneLogin", r -> {
            JSONObject p = params(r);
            String code = smsCodes.get(p.optString("phone"));
            if (code == null || !code.equals(p.optString("code"))) return fail(401, "验证码错误");
            return session(p.optString("phone"), p.optString("phone"));
        });
        on(s, "/user/pb/api/user/v1/sendSms", r -> {
            JSONObject p = params(r);
            if (p.optString("phone").length() != 11) return fail(400, "手机号错误");
            smsCodes.put(p.optString("phone"), String.valueOf(100000 + (int) (Math.random() * 900000)));
            return ok(true);
        });
        on(s, "/user/pb/api/user/v1/isGrayEnv", r -> ok(false));
        on(s, "/user/pb/api/h5sdk/system/v1/onlineCheck", r -> ok(true));
        on(s, "/user/pb/api/user/v1/faqList", r -> ok(new JSONArray().put(new JSONObject().put("q", "如何交易").put("a", "上架商品"))));
        on(s, "/user/pb/api/user/v1/userFeedbackTypeList", r -> ok(new JSONArray().put(new JSONObject().put("id", 1).put("name", "交易问题"))));
        on(s, "/user/df/api/user/v1/loginOut", r -> {
            params(r);
            return sessions.remove(String.valueOf(r.header("X-ToKen"))) == null ? fail(401, "未登录") : ok(true);
        });
        on(s, "/user/df/api/user/*", r -> {
            // every other df (logged-in) user call: the user's own record, or the fields it was sent
            JSONObject p = params(r);
            String uid = sessions.get(String.valueOf(r.header("X-ToKen")));
            if (uid == null) return fail(401, "未登录");
            if (r.path.endsWith("/bindPhone")) {
                String code = smsCodes.get(p.optString("phone"));
                return code != null && code.equals(p.optString("code")) ? ok(true) : fail(401, "验证码错误");
            }
            if (r.path.endsWith("/checkAuthentication")) return ok(authenticated.contains(uid));
            if (r.path.endsWith("/identification")) return idCard(uid, p);
            if (r.path.endsWith("/checkBindPhone")) return ok(new JSONArray());
            if (r.path.endsWith("/userInfo")) return ok(new JSONObject().put("uid", uid).put("nickName", "玩家" + uid));
            return ok(p);
        });
        // exchange, extract and pay APIs: the call's path and the parameters it was sent (decrypted, sign checked)
        StandInServer.Handler echo = r -> {
            JSONObject p = params(r);
            return ok(new JSONObject().put("path", r.path).put("params", p));
        };
        on(s, "/exchange/*", echo);
        on(s, "/extract/*", echo);
        on(s, "/pay/*", echo);
        on(s, "/oss/*", r -> {
            if (!"PUT".equals(r.method) || r.body.length == 0) return StandInServer.Reply.status(400, "");
            uploads.put(r.path, r.body);
            return new StandInServer.Reply(200, "text/plain", new byte[0]);
        });
    }

    private static void on(StandInServer s, String path, StandInServer.Handler handler) {
        s.on(path, r -> {
            try {
                return handler.handle(r);
            } catch (SecurityException e) {
                return fail(403, "签名错误");
            }
        });
    }

    private static StandInServer.Reply login(StandInServer.Request r) throws Exception {
        JSONObject p = params(r);
        String uid = p.optString("uid");
        if (uid.isEmpty() || p.optString("token").isEmpty()) return fail(401, "登录失败");
        return session(uid, "");
    }

    private static StandInServer.Reply session(String uid, String mobile) throws Exception {
        String token = "t" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        sessions.put(token, uid);
        return ok(new JSONObject().put("token", token).put("uid", uid).put("mobile", mobile).put("nickName", "玩家" + uid));
    }

    /** both sides of the card: base64 images of at most 1 MB */
    private static StandInServer.Reply idCard(String uid, JSONObject p) throws Exception {
        for (String side : new String[]{"idCardFront", "idCardBehind"}) {
            byte[] image = Base64.getDecoder().decode(p.optString(side));
            if (image.length == 0 || image.length > 1024 * 1024) return fail(400, "图片错误");
        }
        authenticated.add(uid);
        return plain(new JSONObject().put("code", 200).put("msg", "").put("data", new JSONObject().put("auth_status", 1)));
    }

    /** The request's parameters: rsa_params decrypted, or the plain ones; throws SecurityException (answered 403) when the sign is wrong. */
    static JSONObject params(StandInServer.Request r) throws Exception {
        JSONObject raw = new JSONObject(r.params());
        String type = r.header("Content-Type");
        if (type != null && type.contains("json")) raw = new JSONObject(r.text());
        JSONObject p = raw.has("rsa_params") ? new JSONObject(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(raw.getString("rsa_params")), 128)) : raw;
        if (p.length() > 0 && !sign(p).equals(p.optString("sign"))) throw new SecurityException("sign");
        return p;
    }

    static String sign(JSONObject p) throws Exception {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"sign".equals(k) && !p.isNull(k)) sorted.put(k, p.get(k));
        }
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            source.append(source.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((source + appKey).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String rsa(int mode, byte[] in, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, KEYS.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += block) {
            out.write(cipher.doFinal(in, off, Math.min(block, in.length - off)));
        }
        return mode == Cipher.DECRYPT_MODE ? out.toString(StandardCharsets.UTF_8) : Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** code 200 with the data encrypted with the private key */
    static StandInServer.Reply ok(Object data) throws Exception {
        String encrypted = rsa(Cipher.ENCRYPT_MODE, String.valueOf(data).getBytes(StandardCharsets.UTF_8), 117);
        return plain(new JSONObject().put("code", 200).put("msg", "").put("data", encrypted));
    }

    static StandInServer.Reply fail(int code, String msg) throws Exception {
        return plain(new JSONObject().put("code", code).put("msg", msg));
    }

    private static StandInServer.Reply plain(JSONObject body) {
        return StandInServer.Reply.json(body.toString());
    }
}
