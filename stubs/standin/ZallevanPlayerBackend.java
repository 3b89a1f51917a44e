/*
 * Stand-in, not the product: the streaming client's launch backend on the SQC access host (/app and
 * /pool), beside ZallevanBackend and on its users, tokens and cloud devices: the queue (join, poll,
 * quit, refuse, token check), the device request (start), open streaming and the licence check of a
 * cached stream, the room's rights (grant, cancel, audit, apply, kick) and the keep-alive time. A
 * start opens a room on the device named by the phone_id header; the stream address is the device's.
 * Answers are {code,message,data} (code 1 is success).
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ZallevanPlayerBackend {

    private final ZallevanBackend base;
    /** room session -> {userId, deviceId, roomPlayerSession, members: {token -> rights}} */
    public final Map<String, JSONObject> rooms = new ConcurrentHashMap<>();
    /** user -> places still ahead in the queue (0: its turn), and the user's queue token */
    public final Map<String, Integer> queue = new ConcurrentHashMap<>();
    public final Map<String, String> queueTokens = new ConcurrentHashMap<>();
    /** places ahead of a new queue entry */
    public volatile int queueLength;
    /** device id -> keep-alive (AFK) seconds */
    public final Map<String, String> afkTimes = new ConcurrentHashMap<>();

    private ZallevanPlayerBackend(ZallevanBackend base) {
        this.base = base;
    }

    public static ZallevanPlayerBackend install(StandInServer s, ZallevanBackend base) {
        ZallevanPlayerBackend b = new ZallevanPlayerBackend(base);
        String[] paths = {"/sqc/start", "/sqc/open/streaming", "/sqc/device/check/reconnect", "/sqc/join/queue",
                "/sqc/queue/get", "/sqc/queue/quit", "/sqc/queue/refuse", "/sqc/queue/token/check",
                "/sqc/device/check/support/dec/optimization", "/sqc/last/profile/codec", "/sqc/get/profile",
                "/sqc/record/codec", "/sqc/grant/ctrl", "/sqc/countermand/ctrl", "/sqc/ctrl/audit", "/sqc/acquire/ctr",
                "/sqc/kick/user", "/sqc/kick/all/users", "/sqc/device/set/afk/time"};
        for (String app : new String[]{"/app", "/pool"}) {
            for (String p : paths) {
                s.on(app + p, r -> b.handle(r.path.substring(app.length()), r));
            }
        }
        return b;
    }

    StandInServer.Reply handle(String path, StandInServer.Request r) throws Exception {
        JSONObject client = base.tokens.get(String.valueOf(r.header("ACCESS_TOKEN")));
        if (client == null) {
            return StandInServer.Reply.status(401, "unknown access token");
        }
        String userId = client.getString("userId");
        JSONObject p = new JSONObject(r.text().trim().startsWith("{") ? r.text() : "{}");
        for (Map.Entry<String, String> e : r.params().entrySet()) p.put(e.getKey(), e.getValue());
        String deviceId = String.valueOf(r.header("phone_id"));
        JSONObject room = rooms.get(p.optString("roomSession"));
        switch (path) {
            case "/sqc/join/queue": {
                String token = "q-" + UUID.randomUUID();
                queueTokens.put(userId, token);
                queue.put(userId, queueLength);
                return ZallevanBackend.answer(1, "ok", new JSONObject().put("queueToken", token).put("queueIndex", queueLength));
            }
            case "/sqc/queue/get": {
                Integer ahead = queue.get(userId);
                if (ahead == null) return ZallevanBackend.answer(404, "not in the queue", null);
                queue.put(userId, Math.max(0, ahead - 1));
                return ZallevanBackend.answer(1, "ok", new JSONObject().put("queueToken", queueTokens.get(userId)).put("queueIndex", Math.max(0, ahead - 1)));
            }
            case "/sqc/queue/quit":
            case "/sqc/queue/refuse":
                queueTokens.remove(userId);
                return ZallevanBackend.answer(1, "ok", queue.remove(userId) != null);
            case "/sqc/queue/token/check":
                return ZallevanBackend.answer(1, "ok", p.optString("queueToken").equals(queueTokens.get(userId))
                        && Integer.valueOf(0).equals(queue.get(userId)));
            case "/sqc/start": {
                if (!base.devices.getOrDefault(userId, java.util.Collections.emptyList()).contains(deviceId)) {
                    return ZallevanBackend.answer(60110013, "no such device " + deviceId, null);
                }
                String queueToken = p.optString("queueToken");
                if (!queueToken.isEmpty() && !(queueToken.equals(queueTokens.remove(userId)) && Integer.valueOf(0).equals(queue.remove(userId)))) {
                    return ZallevanBackend.answer(10023, "not your turn", null);
                }
                JSONObject phone = base.phones.get(deviceId);
                String session = "room-" + UUID.randomUUID();
                String player = "player-" + UUID.randomUUID();
                rooms.put(session, new JSONObject().put("userId", userId).put("deviceId", deviceId)
                        .put("roomPlayerSession", player).put("members", new JSONObject().put(player, "control")));
                return ZallevanBackend.answer(1, "ok", new JSONObject().put("jobStatus", 0).put("roomSession", session)
                        .put("roomPlayerSession", player).put("deviceId", "box-" + deviceId).put("memberId", userId)
                        .put("external", new JSONObject().put("address", phone.getString("address")).put("aport", phone.getInt("aport"))));
            }
            case "/sqc/device/check/reconnect": {
                // the cached stream is usable while its room is open; type 2 refuses it with a message
                JSONObject o = new JSONObject().put("code", 1).put("message", "ok").put("result", room != null)
                        .put("data", new JSONObject().put("result", room != null));
                if (room == null) o.put("type", 2).put("msg", "the device was taken back");
                return StandInServer.Reply.json(o.toString());
            }
            case "/sqc/device/check/support/dec/optimization":
                return ZallevanBackend.answer(1, "ok", new JSONObject().put("supported", false).put("mediaType", "h264"));
            case "/sqc/last/profile/codec":
                return ZallevanBackend.answer(1, "ok", new JSONObject().put("coding", "null"));
            case "/sqc/get/profile":
                return ZallevanBackend.answer(1, "ok", new JSONObject());
            case "/sqc/device/set/afk/time":
                afkTimes.put(p.optString("userPhoneId"), p.optString("hangUpTime"));
                return ZallevanBackend.answer(1, "ok", true);
            default:
                break;
        }
        room = room != null ? room : roomOf(userId);
        if (room == null) {
            return ZallevanBackend.answer(404, "no room", null);
        }
        JSONObject members = room.getJSONObject("members");
        switch (path) {
            case "/sqc/open/streaming":
            case "/sqc/record/codec":
                return ZallevanBackend.answer(1, "ok", true);
            case "/sqc/grant/ctrl":
                return rights(members, p.optString("visitorUid"), p.optString("rights"));
            case "/sqc/countermand/ctrl":
                return rights(members, p.optString("visitorUid"), "");
            case "/sqc/ctrl/audit":
                return rights(members, p.optString("applyToken"), p.optInt("auditStatus") == 1 ? p.optString("rights") : "");
            case "/sqc/acquire/ctr":
                return ZallevanBackend.answer(1, "ok", members.has(p.optString("rightOwner")));
            case "/sqc/kick/user":
                return ZallevanBackend.answer(1, "ok", members.remove(p.optString("visitorUid")) != null);
            case "/sqc/kick/all/users":
                rooms.values().remove(room);
                return ZallevanBackend.answer(1, "ok", true);
            default:
                return ZallevanBackend.answer(404, "no stand-in for " + path, null);
        }
    }

    private JSONObject roomOf(String userId) throws Exception {
        for (JSONObject room : rooms.values()) {
            if (room.getString("userId").equals(userId)) return room;
        }
        return null;
    }

    /** A member's rights change; false for a token that is not in the room. */
    private static StandInServer.Reply rights(JSONObject members, String token, String rights) throws Exception {
        if (!members.has(token)) return ZallevanBackend.answer(1, "ok", false);
        members.put(token, rights);
        return ZallevanBackend.answer(1, "ok", true);
    }
}
