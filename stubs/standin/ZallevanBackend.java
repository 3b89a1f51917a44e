/*
 * Stand-in, not the product: the backends of the streaming client (com.zallevan), played on the shared
 * StandInServer: the cloud-phone (CPC) open API and client API under /cpc_pro/ (the path of the code's CPC
 * hosts), the SQC access host under /app/ and /pool/, the ELK trace store under /elk/, object storage under
 * /obs/, the speed-shield service under /speedshield/ and a public-IP echo at /ip. It checks the signatures
 * and tokens the way com.sq.api's signers and the SQC client build them (see SqApiBackend), keeps users,
 * cloud devices, client tokens, share rooms, uploads and traces in memory, and answers {code,message,data}
 * (code 1 is success). A CPC start checks, applies for and opens the stream of the user's own device.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZallevanBackend {

    public static final String PREFIX = "/cpc_pro";

    /** licence (app id) -> secret key */
    public final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** user id -> that user's cloud devices */
    public final Map<String, List<String>> devices = new ConcurrentHashMap<>();
    /** what getSdkFixVersionInfo answers */
    public volatile JSONObject fixVersion = new JSONObject();
    public final List<JSONObject> installReports = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextDevice = new AtomicInteger(1000);

    /** what the open API's getInit (server SDK config) answers */
    public volatile JSONObject initConfig = new JSONObject();
    /** the current service announcement (null: none, the data of the answer is null) */
    public volatile JSONObject announcement;
    /** the install blacklist of the member group */
    public final JSONArray installBlacklist = new JSONArray();
    /** client / access token -> {userId, secret} */
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** cloud device id -> its state: mode, root, reboots, frozen, expireDays, address, aport, streamToken (of its last opened stream) */
    public final Map<String, JSONObject> phones = new ConcurrentHashMap<>();
    /** share room id -> {key, code, userDeviceShareRoomId, owner, members, control: {token -> granted}, applications: {token -> auditor token}} */
    public final Map<String, JSONObject> rooms = new ConcurrentHashMap<>();
    /** object path -> content (log uploads, backups) */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** object path -> the upload token its PUT must carry */
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    public final List<JSONObject> logRecords = new CopyOnWriteArrayList<>();
    /** ELK index -> documents posted there */
    public final Map<String, List<JSONObject>> traces = new ConcurrentHashMap<>();
    /** language file path -> content */
    public final Map<String, String> languageFiles = new ConcurrentHashMap<>();
    /** room session -> backup state (false while the backup runs) */
    public final Map<String, Boolean> backups = new ConcurrentHashMap<>();
    /** speed shield: device id -> the fingerprint its box registered */
    public final Map<String, String> fingerprints = new ConcurrentHashMap<>();
    /** speed shield: AES key of its request bodies and answers */
    public volatile String shieldKey;
    /** what /ip answers */
    public volatile String publicIp = "127.0.0.1";

    private String url;

    public static ZallevanBackend install(StandInServer s) {
        ZallevanBackend backend = new ZallevanBackend();
        backend.url = s.url();
        s.on(PREFIX + "/openapi/*", backend::openApi);
        s.on(PREFIX + "/sc/cp/*", backend::clientApi);
        s.on("/app/*", backend::sqc);
        s.on("/pool/*", backend::sqc);
        s.on("/i18n/*", r -> {
            String file = backend.languageFiles.get(r.path);
            return file == null ? StandInServer.Reply.status(404, "no language file " + r.path) : StandInServer.Reply.json(file);
        });
        s.on("/elk/*", backend::elk);
        s.on("/obs/*", backend::obs);
        s.on("/speedshield/*", backend::speedShield);
        s.on("/ip", r -> new StandInServer.Reply(200, "text/plain", backend.publicIp.getBytes(StandardCharsets.UTF_8)));
        return backend;
    }

    /** Issues a client token to a user: {clientToken, clientSecretKey}. */
    public JSONObject issueToken(String userId) throws Exception {
        String token = "ct-" + UUID.randomUUID();
        String secret = "cs-" + UUID.randomUUID().toString().substring(0, 8);
        tokens.put(token, new JSONObject().put("userId", userId).put("secret", secret));
        devices.putIfAbsent(userId, new CopyOnWriteArrayList<>());
        return new JSONObject().put("clientToken", token).put("clientSecretKey", secret);
    }

    /** Gives a user a new cloud device and returns its id. */
    public String addDevice(String userId) throws Exception {
        String id = "dev-" + nextDevice.getAndIncrement();
        devices.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(id);
        phones.put(id, new JSONObject().put("mode", "phone").put("root", false).put("reboots", 0).put("frozen", false)
                .put("expireDays", 30).put("address", "127.0.0.1").put("aport", 9000 + phones.size()));
        return id;
    }

    StandInServer.Reply openApi(StandInServer.Request r) throws Exception {
        String license = r.header("APP_LICENSE_ID");
        String secret = license == null ? null : secrets.get(license);
        if (secret == null) {
            return answer(403, "unknown licence", null);
        }
        JSONObject p = new JSONObject(r.text().isEmpty() ? "{}" : r.text());
        if (!SqApiBackend.hmac(secret, r.header("APP_TIME") + license + secret + SqApiBackend.query(p)).equals(r.header("SIGN"))) {
            return answer(401, "sign error", null);
        }
        String path = r.path.substring(PREFIX.length());
        String userId = p.optString("userId");
        switch (path) {
            case "/openapi/v1/user/registration":
                if (userId.isEmpty()) return answer(400, "userId missing", null);
                devices.putIfAbsent(userId, new CopyOnWriteArrayList<>());
                return answer(1, "ok", new JSONObject().put("userId", userId));
            case "/openapi/exchange/cp/v1/user/phone/create": {
                if (devices.get(userId) == null) return answer(404, "user not registered", null);
                return answer(1, "ok", new JSONObject().put("userDeviceId", addDevice(userId)));
            }
            case "/openapi/exchange/cp/v1/user/phone/page": {
                List<String> list = devices.get(userId);
                if (list == null) return answer(404, "user not registered", null);
                JSONArray rows = new JSONArray();
                for (String id : new ArrayList<>(list)) rows.put(new JSONObject().put("userDeviceId", id));
                return answer(1, "ok", new JSONObject().put("total", rows.length()).put("records", rows));
            }
            case "/openapi/exchange/cp/v1/user/phone/recovery": {
                List<String> list = devices.get(userId);
                if (list == null || !list.remove(p.optString("userDeviceId"))) return answer(404, "no such device", null);
                phones.remove(p.optString("userDeviceId"));
                return answer(1, "ok", true);
            }
            case "/openapi/exchange/cp/v1/auth/client/token":
                if (devices.get(userId) == null) return answer(404, "user not registered", null);
                return answer(1, "ok", issueToken(userId));
            case "/openapi/v1/moStartFlowConfig/getInit":
                return answer(1, "ok", initConfig);
            case "/openapi/v1/moStartFlowConfig/getSdkFixVersionInfo":
                return answer(1, "ok", fixVersion);
            case "/openapi/v1/moStartFlowConfig/reportSDKInstallResult":
                installReports.add(p);
                return answer(1, "ok", true);
            default:
                return StandInServer.Reply.status(404, "no stand-in for " + r.path);
        }
    }

    /** The CPC client API: signed with the secret of the client token it carries. */
    StandInServer.Reply clientApi(StandInServer.Request r) throws Exception {
        String path = r.path.substring((PREFIX + "/sc/cp").length()).replaceAll("/+", "/");
        if (!path.startsWith("/")) path = "/" + path;
        if ("HEAD".equals(r.method)) {
            return StandInServer.Reply.status(path.endsWith("/checkIsMaintenance") ? 200 : 404, "");
        }
        if ("GET".equals(r.method) && path.startsWith("/clientapi/lang/")) {
            String file = languageFiles.get(path);
            return file == null ? StandInServer.Reply.status(404, "no language file " + path) : StandInServer.Reply.json(file);
        }
        String token = r.header("CLIENT_TOKEN");
        JSONObject client = token == null ? null : tokens.get(token);
        if (client == null) {
            return StandInServer.Reply.status(401, "unknown client token");
        }
        String license = r.header("APP_LICENSE_ID");
        String key = client.getString("secret");
        JSONObject p = new JSONObject(r.text().isEmpty() ? "{}" : r.text());
        if (!SqApiBackend.hmac(key, r.header("APP_TIME") + license + key + SqApiBackend.query(p)).equals(r.header("SIGN"))) {
            return answer(401, "sign error", null);
        }
        return device(path, client.getString("userId"), p);
    }

    /** The SQC access host: the access token header names the user. */
    StandInServer.Reply sqc(StandInServer.Request r) throws Exception {
        String path = r.path.substring(r.path.indexOf('/', 1));
        JSONObject client = tokens.get(String.valueOf(r.header("ACCESS_TOKEN")));
        if (client == null) {
            return StandInServer.Reply.status(401, "unknown access token");
        }
        JSONObject p = new JSONObject();
        for (Map.Entry<String, String> e : r.params().entrySet()) p.put(e.getKey(), e.getValue());
        if (r.text().trim().startsWith("{")) {
            JSONObject body = new JSONObject(r.text());
            for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, body.get(k));
            }
        }
        return device(path, client.getString("userId"), p);
    }

    /** The device, account, share, log and backup calls both families make, on the same state. */
    StandInServer.Reply device(String path, String userId, JSONObject p) throws Exception {
        List<String> mine = devices.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        String id = p.optString("userDeviceId", p.optString("userPhoneId"));
        if (!mine.contains(id) && p.optString("deviceId").startsWith("box-")) {
            id = p.optString("deviceId").substring(4); // the box id its phone info gave
        }
        JSONObject phone = mine.contains(id) ? phones.get(id) : null;
        switch (path) {
            case "/clientapi/cp/v1/user/device/checkIsMaintenance":
            case "/sqc/service/alert/info":
                return answer(1, "ok", announcement);
            case "/sqc/sdk/config/init":
                return answer(1, "ok", initConfig);
            case "/sqc/device/list": {
                JSONArray rows = new JSONArray();
                for (String d : mine) rows.put(new JSONObject(phones.get(d).toString()).put("userPhoneId", d));
                return answer(1, "ok", new JSONObject().put("total", rows.length()).put("records", rows));
            }
            case "/sqc/device/distribute":
                return answer(1, "ok", new JSONObject().put("userPhoneId", addDevice(userId)));
            case "/sqc/auth/token":
                return answer(1, "ok", new JSONObject().put("authToken", issueToken(userId).getString("clientToken")));
            case "/clientapi/cp/v1/auth/renewal/client/token":
                return answer(1, "ok", issueToken(userId));
            case "/clientapi/member/group/blackAndWhitelist/api/list":
            case "/sqc/install/black/list":
                return answer(1, "ok", new JSONObject().put("installBlacklist", installBlacklist));
            case "/clientapi/client/OBS/getLogUploadUrl":
            case "/sqc/log/upload/obs/url": {
                String object = "logs/" + userId + "/" + p.optString("fileName", UUID.randomUUID() + ".log");
                String uploadToken = UUID.randomUUID().toString();
                uploadTokens.put(object, uploadToken);
                return answer(1, "ok", new JSONObject().put("signedUrl", url + "/obs/" + object).put("objectPath", object)
                        .put("headers", new JSONObject().put("x-upload-token", uploadToken)));
            }
            case "/clientapi/client/OBS/saveLogRecord":
            case "/sqc/report/obs/log/record":
                if (!objects.containsKey(p.optString("objectPath"))) return answer(404, "no such object", null);
                logRecords.add(p);
                return answer(1, "ok", true);
            case "/sqc/batchStorage":
                backups.put(p.optString("roomSession"), true);
                return answer(1, "ok", true);
            case "/sqc/state/query":
                return answer(1, "ok", String.valueOf(Boolean.TRUE.equals(backups.get(p.optString("roomSession")))));
            case "/sqc/download/backup/files": {
                String object = "backup/" + userId + "/" + p.optString("pkg") + ".zip";
                return objects.containsKey(object) ? answer(1, "ok", url + "/obs/" + object) : answer(404, "no backup", null);
            }
            default:
                break;
        }
        if (path.startsWith("/clientapi/cp/v1/user/device/share/") || path.startsWith("/sqc/share/")) {
            return share(path.substring(path.lastIndexOf("/share/") + 7), userId, p);
        }
        if (phone == null) {
            return answer(404, "no such device " + id, null);
        }
        switch (path) {
            case "/sqc/device/recycle":
                mine.remove(id);
                phones.remove(id);
                return answer(1, "ok", true);
            case "/sqc/device/freeze":
                phone.put("frozen", true);
                return answer(1, "ok", true);
            case "/sqc/device/renewal":
                phone.put("expireDays", phone.getInt("expireDays") + p.optInt("days", 30));
                return answer(1, "ok", new JSONObject().put("expireDays", phone.getInt("expireDays")));
            case "/clientapi/cp/v1/user/device/restart":
                phone.put("reboots", phone.getInt("reboots") + 1);
                return answer(1, "ok", true);
            case "/clientapi/cp/v1/user/device/cloudPhone/root":
                phone.put("root", p.optBoolean("isRoot"));
                return answer(1, "ok", true);
            case "/clientapi/cp/v1/switch/phone/mode/getMachineMode":
                return answer(1, "ok", new JSONObject().put("mode", phone.getString("mode")));
            case "/clientapi/cp/v1/switch/phone/mode/phone":
            case "/clientapi/cp/v1/switch/phone/mode/tablet":
                phone.put("mode", path.substring(path.lastIndexOf('/') + 1));
                return answer(1, "ok", true);
            case "/clientapi/cp/v1/user/phone/info":
            case "/clientapi/cp/v1/user/phone/cloud/game/info":
            case "/sqc/get/user/phone/ip":
                return answer(1, "ok", new JSONObject().put("deviceId", "box-" + id).put("bindStatus", 1)
                        .put("startFlowBizType", 0).put("external", new JSONObject()
                                .put("address", phone.getString("address")).put("aport", phone.getInt("aport"))));
            case "/clientapi/cp/v1/user/phone/check/ready":
            case "/clientapi/cp/v1/user/phone/cloud/game/check/ready":
                // 1: the box the client names is the device's (ready); 2: not its box, the client applies for an instance
                return answer(1, "ok", new JSONObject().put("status", ("box-" + id).equals(p.optString("deviceId")) ? 1 : 2));
            case "/clientapi/cp/v1/user/phone/apply/instance":
            case "/clientapi/cp/v1/user/phone/cloud/game/apply/instance":
                return answer(1, "ok", true);
            case "/clientapi/cp/v1/user/phone/apply/result":
            case "/clientapi/cp/v1/user/phone/cloud/game/apply/result":
                return answer(1, "ok", new JSONObject().put("status", 2).put("deviceId", "box-" + id));
            case "/clientapi/cp/v1/user/phone/open/streaming":
            case "/clientapi/cp/v1/user/phone/cloud/game/open/streaming":
                phone.put("streamToken", "st-" + UUID.randomUUID());
                return answer(1, "ok", new JSONObject().put("deviceId", "box-" + id).put("streamToken", phone.getString("streamToken"))
                        .put("external", new JSONObject().put("address", phone.getString("address")).put("aport", phone.getInt("aport"))));
            default:
                return answer(404, "no stand-in for " + path, null);
        }
    }

    /** Share rooms: the owner shares a device, others join with the room key, members apply for control, the owner grants,
     *  audits or cancels it (a member may close its own), the owner closes the room. */
    StandInServer.Reply share(String op, String userId, JSONObject p) throws Exception {
        JSONObject room = rooms.get(p.optString("roomId"));
        switch (op) {
            case "QR/code/share":
            case "create": {
                int number = rooms.size() + 1;
                String roomId = "room-" + number;
                room = new JSONObject().put("roomId", roomId).put("roomKey", UUID.randomUUID().toString().substring(0, 6))
                        .put("code", roomId).put("userDeviceShareRoomId", number).put("control", new JSONObject()).put("applications", new JSONObject())
                        .put("owner", userId).put("userDeviceId", p.optString("userDeviceId")).put("members", new JSONArray().put(userId));
                rooms.put(roomId, room);
                return answer(1, "ok", room);
            }
            case "QR/code/join/room":
                if (room == null || !room.getString("roomKey").equals(p.optString("roomKey"))) return answer(403, "bad room key", null);
                room.getJSONArray("members").put(userId);
                return answer(1, "ok", room);
            case "room/member/list":
                return room == null ? answer(404, "no such room", null) : answer(1, "ok", room.getJSONArray("members"));
            case "close/room":
            case "finish":
                if (room == null || !room.getString("owner").equals(userId)) return answer(403, "not the room owner", null);
                rooms.remove(room.getString("roomId"));
                return answer(1, "ok", true);
            case "all/share/list":
            case "list": {
                JSONArray mineRooms = new JSONArray();
                for (JSONObject r : rooms.values()) if (r.getString("owner").equals(userId)) mineRooms.put(r);
                return answer(1, "ok", mineRooms);
            }
            case "apply/permission":
            case "review/permission":
            case "grant/permission":
            case "cancel/permission":
            case "close/permission": {
                room = null;
                for (JSONObject r : rooms.values()) {
                    if (String.valueOf(r.getInt("userDeviceShareRoomId")).equals(p.optString("userDeviceShareRoomId"))) room = r;
                }
                if (room == null) return answer(404, "no such room", null);
                boolean byOwner = !op.startsWith("apply") && !op.startsWith("close");
                if (byOwner && !room.getString("owner").equals(userId)) return answer(403, "not the room owner", null);
                String token = p.optString("streamToken", p.optString("applyToken"));
                if (op.startsWith("apply")) {
                    room.getJSONObject("applications").put(token, p.optString("auditToken"));
                } else {
                    room.getJSONObject("applications").remove(token);
                    room.getJSONObject("control").put(token, op.startsWith("grant") || op.startsWith("review") && p.optInt("auditStatus") == 1);
                }
                return answer(1, "ok", true);
            }
            default:
                return answer(404, "no stand-in for share " + op, null);
        }
    }

    StandInServer.Reply elk(StandInServer.Request r) throws Exception {
        if (!"POST".equals(r.method)) return StandInServer.Reply.status(405, "POST only");
        String index = r.path.substring("/elk/".length()).replace("/_doc", "");
        traces.computeIfAbsent(index, k -> new CopyOnWriteArrayList<>()).add(new JSONObject(r.text()));
        return StandInServer.Reply.json(new JSONObject().put("result", "created").put("_index", index).toString());
    }

    StandInServer.Reply obs(StandInServer.Request r) {
        String object = r.path.substring("/obs/".length());
        if ("PUT".equals(r.method)) {
            String token = uploadTokens.remove(object);
            if (token == null || !token.equals(r.header("x-upload-token"))) return StandInServer.Reply.status(403, "not signed");
            objects.put(object, r.body);
            return StandInServer.Reply.status(200, "");
        }
        byte[] data = objects.get(object);
        return data == null ? StandInServer.Reply.status(404, "no object " + object) : new StandInServer.Reply(200, "application/octet-stream", data);
    }

    /** Speed shield: an AES body {"params":...} signed with the app key; the verdict goes back AES-encrypted. */
    StandInServer.Reply speedShield(StandInServer.Request r) throws Exception {
        String license = r.header("APP_LICENSE_ID");
        String appKey = license == null ? null : secrets.get(license);
        if (appKey == null || shieldKey == null) return answer(403, "unknown licence", null);
        JSONObject p = new JSONObject(aes(Cipher.DECRYPT_MODE, new JSONObject(r.text()).getString("params")));
        if (!SqApiBackend.hmac(appKey, r.header("APP_TIME") + license + appKey + SqApiBackend.query(p)).equals(r.header("SIGN"))) {
            return answer(401, "sign error", null);
        }
        boolean result = p.optString("token").equals(fingerprints.get(p.optString("deviceId")));
        return answer(1, "ok", aes(Cipher.ENCRYPT_MODE, new JSONObject().put("result", result).toString()));
    }

    String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(shieldKey.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static StandInServer.Reply answer(int code, String message, Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        o.put("data", data == null ? JSONObject.NULL : data);
        return StandInServer.Reply.json(o.toString());
    }
}
