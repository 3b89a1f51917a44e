package com.zallevan.client.cache;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** The licence cache's background writer and its Bundle <-> JSON conversion. */
public final class CacheUtils {
    private static ExecutorService executor;

    private CacheUtils() {
    }

    public static synchronized ExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /** Lets the queued reads and writes finish, then ends the thread. */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null && value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    public static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /** A map of bundles kept in the preferences as one JSON object under key. */
    public static Map<String, Bundle> readMap(SharedPreferences prefs, String key) {
        Map<String, Bundle> map = new ConcurrentHashMap<>();
        try {
            JSONObject json = new JSONObject(prefs.getString(key, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, toBundle(json.optJSONObject(name)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void writeMap(SharedPreferences prefs, String key, Map<String, Bundle> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Bundle> entry : map.entrySet()) {
                json.put(entry.getKey(), toJson(entry.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().putString(key, json.toString()).apply();
    }
}
