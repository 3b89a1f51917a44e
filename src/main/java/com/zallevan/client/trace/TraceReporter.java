package com.zallevan.client.trace;

import android.os.Bundle;

/** The API and step traces of the client: each is the caller's bundle with method, code and message, sent through BaseElkTracer. */
public class TraceReporter extends BaseElkTracer {

    private static final TraceReporter INSTANCE = new TraceReporter();

    public static TraceReporter getInstance() {
        return INSTANCE;
    }

    private void send(TraceType type, Bundle source, String method, long code, String message) {
        Bundle bundle = new Bundle();
        if (source != null) {
            bundle.putAll(source);
        }
        bundle.putString("method", method);
        bundle.putLong("code", code);
        bundle.putString("message", message);
        bundle.putString("from", "streamsdk");
        markTraceData(type, bundle);
    }

    /** An API call's outcome. */
    public void report(Bundle bundle, String method, long code, String message) {
        send(TraceType.API_REQ, bundle, method, code, message);
    }

    /** An API call's outcome (a text or JSON), with the request it was. */
    public void report(Bundle bundle, String method, long code, Object message, String request) {
        Bundle info = bundle == null ? new Bundle() : new Bundle(bundle);
        info.putString("request", request);
        send(TraceType.API_REQ, info, method, code, String.valueOf(message));
    }

    public void reportError(Bundle bundle, String method, int code, String message) {
        send(TraceType.API_REQ, bundle, method, code, message);
    }

    /** A failed request of the SQC API, with the request it was. */
    public void reportError(Bundle bundle, int code, String message, String method, String request) {
        Bundle info = bundle == null ? new Bundle() : new Bundle(bundle);
        info.putString("request", request);
        send(TraceType.API_REQ, info, method, code, message);
    }

    /** A failed CPC request, with its URL and the request or response it was. */
    public void traceApiError(Bundle bundle, int code, String message, String url, String info) {
        Bundle data = bundle == null ? new Bundle() : new Bundle(bundle);
        data.putString("url", url);
        data.putString("data", info);
        send(TraceType.API_REQ, data, "apiError", code, message);
    }

    /** A step of the streaming flow. */
    public void reportStep(Bundle bundle, String step, int code, String message) {
        send(TraceType.STREAMING, bundle, step, code, message);
    }

    public void trace(Bundle bundle, String method, String message) {
        send(TraceType.STREAMING, bundle, method, 0, message);
    }

    public void trace(Bundle bundle, String message) {
        trace(bundle, "trace", message);
    }
}
