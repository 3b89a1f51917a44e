/*
 * Reports a file upload outcome as a WS_UPLOAD trace sent immediately. It is built on a copy of
 * the caller's bundle with file name, code, message, data and a streamsdk source tag.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

public class WsUploadTracer extends BaseElkTracer {

    public static final class Holder {
        public static final WsUploadTracer INSTANCE = new WsUploadTracer();

        public static WsUploadTracer get() {
            return INSTANCE;
        }
    }

    public WsUploadTracer() {}

    public static WsUploadTracer getInstance() {
        return WsUploadTracer.Holder.get();
    }

    /**
     * Synchronized on the instance, so concurrent calls send one at a time and their lastTraceTime
     * updates do not overlap.
     */
    public synchronized void markWsUpload(Bundle traceBundle, String fileName, int code, String message, String data) {
        try {
            Bundle bundle = new Bundle();
            bundle.putAll(traceBundle);
            bundle.putString("fileName", fileName);
            bundle.putInt("code", code);
            bundle.putString("message", message);
            bundle.putString("data", data);
            bundle.putString("from", "streamsdk");
            markTraceData(TraceType.WS_UPLOAD, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
