package com.zallevan.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallevan.client.cache.PlayerLicenseCache;
import com.cylara.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** The cloud devices this client has streamed from: address, port and box id per user phone id, kept in SharedPreferences. */
public final class SpUtils {
    private static final String TAG = "SpUtils";
    private static final String PREFS = "cloud_app_user_phone_info";
    private static SharedPreferences prefs;

    private SpUtils() {
    }

    public static synchronized void init(Context context) {
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    public static synchronized void exit() {
        prefs = null;
    }

    public static void addUserPhoneInfo(String userPhoneId, String ip, int port, String boxId) {
        if (prefs == null || userPhoneId == null || userPhoneId.isEmpty()) {
            return;
        }
        try {
            JSONObject info = new JSONObject().put("ip", ip).put("port", port).put("boxId", boxId);
            prefs.edit().putString(userPhoneId, info.toString()).apply();
        } catch (Exception e) {
            Log.error(TAG, "addUserPhoneInfo " + e);
        }
    }

    private static JSONObject info(String userPhoneId) {
        String text = prefs == null || userPhoneId == null ? null : prefs.getString(userPhoneId, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isExistUserId(String userPhoneId) {
        return info(userPhoneId) != null;
    }

    public static String getIP(String userPhoneId) {
        JSONObject info = info(userPhoneId);
        return info == null ? "" : info.optString("ip");
    }

    public static String getPort(String userPhoneId) {
        JSONObject info = info(userPhoneId);
        return info == null ? "" : info.optString("port");
    }

    public static String getBoxId(String userPhoneId) {
        JSONObject info = info(userPhoneId);
        return info == null ? "" : info.optString("boxId");
    }

    /** user phone id -> user phone id, for each device known. */
    public static Map<String, String> getUserPhoneInfoMap() {
        Map<String, String> map = new LinkedHashMap<>();
        if (prefs != null) {
            for (String userPhoneId : prefs.getAll().keySet()) {
                map.put(userPhoneId, userPhoneId);
            }
        }
        return map;
    }

    /** The launch bundle cached with the device's licence, or an empty bundle. */
    public static Bundle getCacheBundle(String userPhoneId) {
        Bundle bundle = PlayerLicenseCache.getInstance().getBundleFromCache(userPhoneId);
        return bundle == null ? new Bundle() : bundle;
    }

    public static String decodeString(byte[] bytes) {
        return com.cylara.utils.StreamSdkF.StreamSdkW(bytes);
    }
}
