/*
 * Stand-in, not the product: the cloud-phone backends on the StandInServer, for the example host and
 * the tests. It plays the cloud-phone account API (sdkLogin, the online-time checks, game-data
 * collect), an H5 page's proxied API, and the game SDK host's anti-cheat endpoints (getConfig,
 * YidunRiskCheck). Cloud-phone requests come as `rsa_params`: it decrypts them with its own RSA
 * private key (the SDK's public-key setting points at its pair), checks the MD5 parameter signature
 * with the game's sign key and answers `data` encrypted with its private key, as the SDK expects.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Cipher;

public final class TelriBexBackend {

    /** The cloud-phone sign key of the game (its app key) */
    public static final String APP_KEY = "cp-app-key-10001";
    private static final Gson GSON = new Gson();

    private final KeyPair keys;
    private final String url;
    /** The code and message sdkLogin answers; 200 logs in */
    public volatile int loginCode = 200;
    public volatile String loginMsg = "ok";
    /** -1 closes the cloud phone; otherwise it opens once the player's online minutes reach showIconNeedMinute */
    public volatile int open = 1;
    public volatile int showIconNeedMinute = 0;
    public volatile int unreadMsgNum = 0;
    /** Decrypted, sign-checked parameters of each cloud-phone request, by path */
    public final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> gameData = Collections.synchronizedList(new ArrayList<>());
    /** Anti-cheat tokens received by the risk check */
    public final List<String> riskTokens = Collections.synchronizedList(new ArrayList<>());

    private TelriBexBackend(StandInServer s) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        url = s.url();
    }

    public static TelriBexBackend install(StandInServer s, GameSdkBackend game) throws Exception {
        TelriBexBackend b = new TelriBexBackend(s);
        s.on("/account/pb/api/sdk/user/S1000/sdkLogin", r -> b.answer(r, b::login));
        s.on("/account/df/api/sdk/user/S1000/onlineTimeCheck", r -> b.answer(r, b::onlineTime));
        s.on("/account/df/api/sdk/user/S1000/onlineTimeCheckForPeriod", r -> b.answer(r, b::onlineTime));
        s.on("/account/df/api/sdk/user/S1000/gameData/collect", r -> b.answer(r, p -> {
            b.gameData.add(String.valueOf(p.get("data")));
            return "collect-" + b.gameData.size();
        }));
        s.on("/h5/api/*", r -> b.answer(r, p -> true));
        s.on("/api/user/getConfig", r -> game.signed(r, () ->
                Collections.singletonMap("config_data", "cfg-" + b.md5(GameSdkBackend.params(r).get("sdkData")))));
        s.on("/api/user/YidunRiskCheck", r -> game.signed(r, () -> {
            b.riskTokens.add(GameSdkBackend.params(r).get("mrData"));
            return new ArrayList<String>();
        }));
        return b;
    }

    /** The public key of the stand-in's pair, for the SDK's RSA public-key setting */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    interface Answer {
        Object get(Map<String, Object> params) throws Exception;
    }

    private StandInServer.Reply answer(StandInServer.Request r, Answer answer) throws Exception {
        Map<String, String> form = GameSdkBackend.params(r);
        String rsa = form.get("rsa_params");
        if (rsa == null) return reply(400, "no rsa_params", null);
        Map<String, Object> p = GSON.fromJson(new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(rsa), 128), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        TreeMap<String, Object> sorted = new TreeMap<>(p);
        Object sign = sorted.remove("sign");
        StringBuilder src = new StringBuilder();
        sorted.forEach((k, v) -> {
            String value = v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
            if (v != null && !value.isEmpty()) src.append(src.length() == 0 ? "" : "&").append(k).append('=').append(value);
        });
        if (sign == null || !sign.equals(md5(src + "&key=" + APP_KEY))) return reply(401, "sign error", null);
        p.put("path", r.path);
        requests.add(p);
        Object data = answer.get(p);
        if (data instanceof StandInServer.Reply) return (StandInServer.Reply) data;
        String plain = data instanceof String ? (String) data : GSON.toJson(data);
        return reply(200, "ok", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8), 117)));
    }

    private Object login(Map<String, Object> p) {
        if (loginCode != 200) return reply(loginCode, loginMsg, null);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", UUID.randomUUID().toString());
        d.put("uid", "cp-" + md5(String.valueOf(p.get("appId")) + p.get("packageName")).substring(0, 8));
        d.put("username", "player");
        d.put("h5Url", url + "/h5/cloud-phone.html");
        d.put("h5CustomerUrl", url + "/h5/customer.html");
        d.put("sdkIcon", "");
        d.put("unreadMsgNum", unreadMsgNum);
        d.put("floatPopDismissTimes", 5000);
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("open", 1);
        app.put("packageName", p.get("packageName"));
        d.put("appParams", app);
        return d;
    }

    private Object onlineTime(Map<String, Object> p) {
        int minutes = ((Number) p.getOrDefault("onlineMinute", 0.0)).intValue();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("open", open == -1 ? -1 : minutes >= showIconNeedMinute ? 1 : 0);
        d.put("showIconNeedMinute", showIconNeedMinute);
        d.put("onlineMinute", minutes);
        return d;
    }

    private StandInServer.Reply reply(int code, String msg, String data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return StandInServer.Reply.json(GSON.toJson(m));
    }

    /** RSA in blocks: decrypt with the private key, or encrypt with it (the SDK decrypts with the public key) */
    private byte[] rsa(int mode, byte[] in, int block) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < in.length; off += block) out.write(c.doFinal(in, off, Math.min(block, in.length - off)));
        return out.toByteArray();
    }

    private String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
