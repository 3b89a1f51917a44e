package com.zallevan.client.player;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Devices being rebooted: after a reboot the backend accepted, that device's screenshots are muted until its
 * stream is back (reset on the first frame) or a few screenshot intervals have passed.
 */
public final class RebootHelper {
    private static final String TAG = "RebootHelper";
    private static final RebootHelper INSTANCE = new RebootHelper();
    private final Map<String, Long> rebooting = new ConcurrentHashMap<>();
    private long muteMillis = 60_000L;

    public static RebootHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int screenshotIntervalMs) {
        muteMillis = Math.max(60_000L, 10L * screenshotIntervalMs);
    }

    /** The reboot answer of the backend ({code, ...}; code 0 or 200 is accepted) for the bundle's device. */
    public void onRebootResult(Bundle bundle, String result) {
        String userId = bundle == null ? null : bundle.getString("userPhoneId", bundle.getString("userId"));
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        try {
            int code = new JSONObject(result).optInt("code", -1);
            if (code == 0 || code == 200) {
                rebooting.put(userId, SystemClock.elapsedRealtime());
                Log.info(TAG, "rebooting " + userId);
            }
        } catch (Exception e) {
            Log.error(TAG, "onRebootResult " + e);
        }
    }

    public boolean isRebooting(String userId) {
        Long since = userId == null ? null : rebooting.get(userId);
        if (since == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - since > muteMillis) {
            rebooting.remove(userId);
            return false;
        }
        return true;
    }

    public void reset(Bundle bundle) {
        if (bundle != null) {
            rebooting.remove(bundle.getString("userPhoneId", bundle.getString("userId", "")));
        }
    }

    public void release() {
        rebooting.clear();
    }
}
