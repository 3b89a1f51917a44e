package com.cylara.acsdk.adapter;

import com.cylara.utils.Log;

/**
 * Session settings of the engine: the keep-alive mode and the session id go to the native side's
 * info (as traceId and userPhoneId do in AcsConfigEx.setConfig); the log level is the engine's.
 */
public final class AcsSettings {

    private AcsSettings() {
    }

    public static void setKeepAlive(int mode) {
        AcsConfigEx.nativePutInfo("keepAlive", String.valueOf(mode));
    }

    public static void setLogLevel(int level) {
        Log.setLevel(level);
    }

    public static void setSessionId(String sessionId) {
        AcsConfigEx.nativePutInfo("sessionId", sessionId);
    }
}
