/*
 * Records a cache operation as a CACHE trace sent immediately. It copies the caller's result
 * bundle and adds method, message and a streamsdk source tag.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

public class CacheTracer extends BaseElkTracer {

    public static class Holder {
        public static final CacheTracer INSTANCE = new CacheTracer();

        public static CacheTracer get() {
            return INSTANCE;
        }
    }

    public static CacheTracer getInstance() {
        return Holder.get();
    }

    public void markCacheResult(Bundle result, String method, long usedTime, String message) {
        Bundle bundle = new Bundle();
        bundle.putAll(result);
        // The elapsed time goes under code as a long, in place of a result code.
        bundle.putLong("code", usedTime);
        bundle.putString("message", message);
        bundle.putString("method", method);
        bundle.putString("from", "streamsdk");
        markTraceData(TraceType.CACHE, bundle);
    }
}
