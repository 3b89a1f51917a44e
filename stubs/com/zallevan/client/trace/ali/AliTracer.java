/*
 * Stand-in, not the product: the client's second trace sink, an Aliyun log service that cannot be had here.
 * It keeps the traces it is given in memory (most recent last) instead of sending them; the ELK sink
 * (BaseElkTracer) is the one that posts.
 */
package com.zallevan.client.trace.ali;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class AliTracer {
    private static final AliTracer INSTANCE = new AliTracer();
    public final List<JSONObject> traces = new CopyOnWriteArrayList<>();
    private String channel;
    private String traceId;

    public static AliTracer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String channel, String traceId) {
        this.channel = channel;
        this.traceId = traceId;
    }

    public void trace(JSONObject trace) {
        if (traceId != null && trace != null) {
            traces.add(trace);
        }
    }

    public void release() {
        traces.clear();
        traceId = null;
        channel = null;
    }
}
