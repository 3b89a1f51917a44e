/*
 * Stand-in, not the product: the Sobot customer-service SDK. Starting a chat checks the app key,
 * opens a session with the given user fields and returns its id; the session is recorded in the
 * vendor log (no chat screen).
 */
package com.sobot.chat;

import android.app.Activity;

import java.util.Map;
import java.util.TreeMap;

import standin.VendorLog;

public class SobotChat {
    private static int sessions;

    public static synchronized String startChat(Activity activity, String appKey, Map<String, String> user) {
        if (activity == null || appKey == null || appKey.isEmpty()) {
            VendorLog.record("sobot", "refused: no app key");
            return "";
        }
        String id = "chat-" + (++sessions);
        VendorLog.record("sobot", id + " " + new TreeMap<>(user));
        return id;
    }
}
