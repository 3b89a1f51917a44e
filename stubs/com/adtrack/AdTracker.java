/*
 * Stand-in, not the product: the ad attribution SDKs (Baidu OCPC, Kuaishou, Tencent GDT). Each
 * tracker records the conversion events it is sent in the vendor log.
 */
package com.adtrack;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.VendorLog;

public class AdTracker {
    private static final Map<String, AdTracker> trackers = new ConcurrentHashMap<>();
    private final String vendor;

    private AdTracker(String vendor) {
        this.vendor = vendor;
    }

    public static AdTracker get(String vendor) {
        return trackers.computeIfAbsent(vendor, AdTracker::new);
    }

    public void logEvent(String event, JSONObject params) {
        if (event == null || event.isEmpty()) throw new IllegalArgumentException("event name is required");
        VendorLog.record(vendor, event + (params == null ? "" : " " + params));
    }
}
