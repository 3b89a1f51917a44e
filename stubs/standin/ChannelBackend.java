/*
 * Stand-in, not the product: the channel SDK's game backend (the calvevia SDK host and the
 * 9game "club" host), registered on StandInServer. It checks what it receives: session ids against
 * the 9game stand-in, request signatures with the app key, role messages by decrypting them with
 * the private half of the config's rsa_public_key; it signs pay orders and answers init data.
 */
package standin;

import cn.uc.gamesdk.UCGameSdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class ChannelBackend {
    /** The keys the SDK's shipped config names (app_key) and the 9game pay key. */
    static final String APP_KEY = "calvevia-app-key";
    static final String PAY_KEY = "jiuyou-pay-key";
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAL/d/3CbHKWJQhp7OAgwpHohw1VL5f6w5+p+MWXPoKU5i3AcrFgQG4uThJFG6GaVPtFS5Q8BcYgj2Zj5ZEAlrf+TGCXV+fE91SlUJa0+6RTaHT2zIVEC+2XXNxp/PV3XuQXlRUxdruNbe6FMzSSLFqB03uVhUeowDKIeN9MmVT1DAgMBAAECgYBLhVI6PJO2BKTkT4PqlVroR8nfFRTefzuJ7Un8TRFqd5AO/PpJX224LsSLemGXnz8unXZTxbmuYI4RzHhNV4d41wUk8XR4M9yeAUgJ7bJ020NsALaToSsoQ7s+crYbmE6ciaMdZJrYUZNz8pwo3agY3GIVPjSX4ytwBNBkFEox4QJBAOehW4A1rPYmhkCXnDJMQlItlkjbdzJHip7m6yaRznWZrv8Rkt8XWq6Hw5BeIAmCDwJnNbID6roAvijS5tJGFvUCQQDUDazvI2baHOTp0GgV5cxSQ6h8Txi8bg5wXnQzHLXxpDvIymunPQSF7wITw5NQi89eRc/V80+wcjH/obqK77BXAkEA4L0DTZNGvRHF4rf3OioZkyheD1S5AxS8385HTAXeXuX9D8iaS1CakIpzagiZZwBE1d0UESORxGTiHDP89vpAXQJBAJzahMnbOPAroVQmeWeBNNLBAzb4VwbCreGGrJNGMHtOjX5n5JuvMdJUSggOicBxunE0WJkcwhx1S/CYU+EDjT8CQQDkMNz7Zid+EMbNcSkuP5HJaLfjfn6nEz40qNDB4JtZYCyPyCzVZfYXquig8cfnRiTEOVx36XNSdUtbz9vUUOaI";
    private static final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private ChannelBackend() {
    }

    /** Test hook: the next n requests on this path (the login check, the role uploads) are refused (403). */
    public static void failNext(String path, int n) {
        failures.put(path, n);
    }

    public static void install(StandInServer s) {
        s.on("/jiuyou/account/brappid/*", failing("/jiuyou/account", r -> {
            String sid = r.path.substring(r.path.lastIndexOf("/sid/") + 5);
            String account = UCGameSdk.accountOf(sid);
            if (account == null) return StandInServer.Reply.status(403, "invalid sid");
            return StandInServer.Reply.json("{\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"accountId\":\"" + account + "\"}}");
        }));
        s.on("/jiuyou/getsign/brappid/*", r -> {
            Map<String, String> p = r.params();
            for (String k : new String[]{"amount", "accountId", "cpOrderId"}) {
                if (p.getOrDefault(k, "").isEmpty() || "null".equals(p.get(k))) return StandInServer.Reply.status(400, k + " missing");
            }
            return StandInServer.Reply.status(200, md5("accountId=" + p.get("accountId") + "amount=" + p.get("amount")
                    + "cpOrderId=" + p.get("cpOrderId") + PAY_KEY));
        });
        StandInServer.Handler role = r -> {
            Map<String, String> p = r.params();
            if (!p.containsKey("_time") || !p.containsKey("_nonce")) return StandInServer.Reply.status(400, "unsigned");
            String json = decrypt(p.get("message"));
            return StandInServer.Reply.json(json.startsWith("{") ? "{\"code\":1}" : "{\"code\":0}");
        };
        s.on("/role/register", failing("/role/register", role));
        s.on("/role/real_information", failing("/role/real_information", role));
        s.on("/event/active", r -> {
            Map<String, String> p = r.params();
            String sign = p.remove("sign");
            List<String> pairs = new ArrayList<>();
            p.forEach((k, v) -> pairs.add(k + "=" + v));
            Collections.sort(pairs);
            boolean ok = md5(String.join("&", pairs) + APP_KEY).equals(sign);
            return ok ? StandInServer.Reply.json("{\"code\":1}") : StandInServer.Reply.status(403, "bad sign");
        });
        s.on("/sdk/init", r -> StandInServer.Reply.json("{\"code\":1,\"announcement\":\"Welcome, server maintenance at 04:00\"}"));
        s.on("/forum/login", r -> page("forum"));
        s.on("/customer/chat", r -> page("customer service"));
    }

    private static StandInServer.Handler failing(String path, StandInServer.Handler h) {
        return r -> {
            Integer n = failures.get(path);
            if (n != null && n > 0) {
                failures.put(path, n - 1);
                return StandInServer.Reply.status(403, "refused");
            }
            return h.handle(r);
        };
    }

    private static StandInServer.Reply page(String title) {
        return new StandInServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(String base64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getDecoder().decode(base64);
        java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            byte[] b = cipher.doFinal(data, i, Math.min(128, data.length - i));
            plain.write(b, 0, b.length);
        }
        return plain.toString(StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            String h = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
            return "0".repeat(32 - h.length()) + h;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
