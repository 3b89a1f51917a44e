/*
 * Forwards events from the upper layer as throttled traces tagged with the source upLayer.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.text.TextUtils;

public class UpLayerTracer extends BaseElkTracer {

    public static volatile UpLayerTracer instance;

    /**
     * Double-checked locking on the volatile field creates one instance on first use, even under
     * concurrent calls.
     */
    public static UpLayerTracer getInstance() {
        if (instance == null) {
            synchronized (UpLayerTracer.class) {
                if (instance == null) {
                    instance = new UpLayerTracer();
                }
            }
        }
        return instance;
    }

    public void markUpLayer(TraceType type, String classify, int code, String message, String userId, Bundle result) {
        try {
            Bundle bundle = new Bundle();
            bundle.putAll(result);
            bundle.putString("from", "upLayer");
            if (!TextUtils.isEmpty(classify)) {
                bundle.putString("classify", classify);
            }
            // Empty strings and a zero code are left out, so a value under the same key copied
            // from result is kept.
            if (code != 0) {
                bundle.putInt("code", code);
            }
            if (!TextUtils.isEmpty(message)) {
                bundle.putString("message", message);
            }
            if (!TextUtils.isEmpty(userId)) {
                bundle.putString("userId", userId);
            }
            // A 5000 ms window applies, so an event within five seconds of this tracer's last send
            // is dropped unless it bypasses throttling.
            markTraceDataDelay(type, bundle, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
