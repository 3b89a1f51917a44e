/*
 * Stand-in, not the product: the cloud-phone (CPC) backend that com.zallevan's open API calls,
 * played on the shared StandInServer under /cpc_pro/ (the path of the code's CPC hosts). It checks
 * each request's SIGN header the way com.sq.api's signers build it (see SqApiBackend), keeps its
 * users and their cloud devices in memory, and answers {code,message,data} as the open API does
 * (code 1 is success).
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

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

    public static ZallevanBackend install(StandInServer s) {
        ZallevanBackend backend = new ZallevanBackend();
        s.on(PREFIX + "/openapi/*", backend::openApi);
        return backend;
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
                List<String> list = devices.get(userId);
                if (list == null) return answer(404, "user not registered", null);
                String id = "dev-" + nextDevice.getAndIncrement();
                list.add(id);
                return answer(1, "ok", new JSONObject().put("userDeviceId", id));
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
                return answer(1, "ok", true);
            }
            case "/openapi/v1/moStartFlowConfig/getSdkFixVersionInfo":
                return answer(1, "ok", fixVersion);
            case "/openapi/v1/moStartFlowConfig/reportSDKInstallResult":
                installReports.add(p);
                return answer(1, "ok", true);
            default:
                return StandInServer.Reply.status(404, "no stand-in for " + r.path);
        }
    }

    static StandInServer.Reply answer(int code, String message, Object data) throws Exception {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        o.put("data", data == null ? JSONObject.NULL : data);
        return StandInServer.Reply.json(o.toString());
    }
}
