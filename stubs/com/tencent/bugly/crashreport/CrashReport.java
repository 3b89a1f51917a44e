/*
 * Stand-in, not the product: the Bugly crash-report SDK. It keeps the app id it was started with
 * (once per process) and records the start in the vendor log; it uploads nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import standin.VendorLog;

public class CrashReport {
    private static String appId;

    public static synchronized void initCrashReport(Context context, String id, boolean debug) {
        if (appId != null) return;
        appId = id;
        VendorLog.record("bugly", "init appId=" + id + " debug=" + debug);
    }
}
