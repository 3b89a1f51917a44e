/*
 * Builds JSON trace reports and posts them to a date-named index under a stats base URL. init
 * stores that URL and the product name, saving the product in shared preferences. When a product
 * is given, init also points TraceLogger's listener at sendLogs. sendLogs reads the product back
 * from preferences, has buildDocument assemble the record from slot, media, network and device
 * data, and posts it on a background request. init must run before sendLogs so that statsUrl has
 * been set.
 */
package com.cylara.acsdk.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.StreamSdkE;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.https.HttpRequest;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ElkHelper {
    /**
     * Gives one eight-digit year-month-day suffix per day, so every report from the same day goes
     * to the same index path.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    /**
     * Is put directly in front of the index name with no separator, so any trailing slash must
     * already be part of this value.
     */
    public static String statsUrl = null;

    public static void init(String product, String url) {
        Log.info("ElkHelper", "elk_product=" + product + ", statsUrl=" + url);

        // A null or empty url falls back to a default held as an encoded byte array and turned
        // into text by StreamSdkF.StreamSdkW.
        if (TextUtils.isEmpty(url)) {
            statsUrl = StreamSdkF.StreamSdkW(new byte[]{0x50, 0x54, 0x5C, 0x50, 0x5B, 0x1A, 0x17, 0x0F, 0x50, 0x48, 0x4B, 0x0D, 0x5B, 0x45, 0x5A, 0x56, 0x4D, 0x52, 0x19, 0x0E, 0x50, 0x55, 0x57, 0x48, 0x5D, 0x43, 0x54, 0x4F, 0x5D, 0x44, 0x16, 0x43, 0x57, 0x4D, 0x17, 0x4C, 0x57, 0x47, 0x5B, 0x0F, 0x49, 0x4E, 0x4C, 0x52, 0x57, 0x49, 0x4C, 0x0F});
        } else {
            statsUrl = url;
        }

        // commit writes synchronously, so the product is saved before the listener can fire and
        // sendLogs reads it back.
        SharedPreferences.Editor edit = com.cylara.acsdk.AppSdk.getPrefs().edit();
        if (TextUtils.isEmpty(product)) {
            // An empty product turns reporting off twice over: the listener is cleared, and
            // sendLogs also returns early on an empty stored value.
            edit.remove("elk_product").commit();
            TraceLogger.getInstance().setListener(null);
        } else {
            edit.putString("elk_product", product).commit();
            TraceLogger.getInstance().setListener((result, lines) -> sendLogs(result, lines));
        }
    }

    /**
     * Maps the code from StreamSdkE.StreamSdkK() to a label: 0 is "4G", 1 "wifi", 2 "wired", and
     * any other value "unknown".
     */
    public static String networkType() {
        switch (StreamSdkE.StreamSdkK()) {
            case 0:
                return "4G";

            case 1:
                return "wifi";

            case 2:
                return "wired";

            default:
                return "unknown";
        }
    }

    public static void sendLogs(final int result, final List<String> lines) {
        // The product is read from preferences on each call, so clearing it through init stops any
        // later send even if a listener call arrives afterwards.
        String product = com.cylara.acsdk.AppSdk.getPrefs().getString("elk_product", "");
        if (product.isEmpty()) {
            return;
        }

        // buildDocument returns null after any exception, and nothing is sent in that case.
        final JSONObject appLog = buildDocument(product, result, lines);
        if (null == appLog) {
            return;
        }

        // With statsUrl "S/", this gives "S/product_telribex_" plus today's yyyyMMdd value plus
        // "/_doc".
        final String index = String.format("%sproduct_telribex_%s/_doc", statsUrl, DATE_FORMAT.format(new Date()));
        // The post runs asynchronously, so the caller is not blocked by the network.
        HttpRequest.runAsync(() -> HttpRequest.post(index, null, appLog));
    }

    /**
     * Uses StreamSdkE.StreamSdkF() when it is non-empty, then the stored "deviceId" preference,
     * and "" when neither has a value.
     */
    public static String deviceId() {
        String id = StreamSdkE.StreamSdkF();
        if (TextUtils.isEmpty(id)) {
            return com.cylara.acsdk.AppSdk.getPrefs().getString("deviceId", "");
        } else {
            return id;
        }
    }

    /**
     * Any failure, from a JSON put or from a null slot or media, is caught and gives null. The
     * lines ["a","b"] become the traceLog "a\nb\n", with a trailing newline, and an empty list
     * gives "".
     */
    public static JSONObject buildDocument(String product, int roomStatus, List<String> lines) {
        try {
            StringBuilder log = new StringBuilder();
            for (String line : lines) {
                log.append(line).append("\n");
            }

            Slot slot = StreamSdkW.StreamSdkU().StreamSdkD();
            MediaInfo media = StreamSdkW.StreamSdkU().StreamSdkQ(2);

            JSONObject doc = new JSONObject();
            doc.put("@timestamp", System.currentTimeMillis());
            doc.put("product", product);
            doc.put("version", AppSdk.getBundleVersion());
            doc.put("sdkVersion", slot.version);
            doc.put("boxid", deviceId());

            AcsConfigEx.AcsCfgNetwork network = AcsConfigEx.readNetwork();
            // Written as "address:audioPort,videoPort", for example "host:5000,5002".
            doc.put("address", network.address + ":" + network.audioPort + "," + network.videoPort);

            doc.put("userId", slot.userId);
            doc.put("userPhoneId", slot.userPhoneId);
            doc.put("traceId", slot.traceId);
            doc.put("token", slot.token);

            doc.put("networkType", networkType());
            doc.put("devType", slot.devType);
            doc.put("userAgent", StreamSdkE.StreamSdkH());
            doc.put("codec", media.codec);
            // Bitrate 4000 at 1280x720 and 30 fps gives "4000_1280_720_30".
            doc.put("profile", media.bitrate + "_" + media.width + "_" + media.height + "_" + media.fps);
            doc.put("vencType", StreamSdkE.StreamSdkX());

            // The roomStatus argument is stored under the key "result", matching the first
            // argument that the TraceLogger listener passes.
            doc.put("result", roomStatus);
            doc.put("traceLog", log.toString());

            return doc;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
