/*
 * Accumulates one streaming session into the shared traceBundle and uploads it as STREAMING
 * traces. start sends an initial event. Each markStep appends its step value to the streamRouter
 * path and stores a per-step snapshot. markFailed or markSuccess sends the accumulated bundle and
 * then resets both, so calls run start, then steps, then one terminal mark. This state lives on
 * the singleton and is shared by all callers.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ElkCpcStreamTracer extends BaseElkTracer {

    public static final class Holder {
        public static final ElkCpcStreamTracer INSTANCE = new ElkCpcStreamTracer();

        public static ElkCpcStreamTracer get() {
            return INSTANCE;
        }
    }

    /**
     * Session-wide bundle that grows across steps; a later putAll overwrites keys of the same
     * name.
     */
    public Bundle traceBundle = new Bundle();
    /**
     * Comma-terminated step path, e.g. 'st_start,st_queue,' after two steps; null before the first
     * step and after a terminal mark.
     */
    public StringBuffer streamRouter;

    public static ElkCpcStreamTracer getInstance() {
        return ElkCpcStreamTracer.Holder.get();
    }

    /**
     * trace 开始
     */
    public void start(Bundle bundle) {
        if (bundle != null) {
            traceBundle.putAll(bundle);
        }

        // The START event goes out immediately, without the throttle in markTraceDataDelay.
        removeWhiteListKeys(traceBundle);
        markStep(StreamingSteps.START, bundle, 0, "start");
        markTraceData(TraceType.STREAMING, traceBundle);
    }

    public void markLaunchCacheLicense(Bundle bundle, String info) {
        markStep(StreamingSteps.LAUNCH_CACHE_LICENSE, bundle, 200, info);
    }

    public synchronized void markStep(StreamingSteps step, Bundle bundle, int code, String message) {
        markStep(step, bundle, code, message, 0L);
    }

    /**
     * Strips portmaps and screenshot_callback_url from a step snapshot before it is stringified
     * into a router_ entry.
     */
    private void removeSensitiveKeys(Bundle data) {
        if (data == null) {
            return;
        }

        synchronized (this) {
            try {
                // iterate over a copy so removing keys does not disturb the iteration
                Set<String> keys = new HashSet<>(data.keySet());
                for (String key : keys) {
                    if (key.equals("portmaps")) {
                        data.remove(key);
                    } else if (key.equals("screenshot_callback_url")) {
                        data.remove(key);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds retryCount and request_info to a copy of the bundle, then records it with costTime 0.
     */
    public void markStep(StreamingSteps step, Bundle bundle, int code, String message, String requestInfo, int retryCount) {
        Bundle stepBundle = new Bundle();
        stepBundle.putAll(bundle);
        stepBundle.putInt("code", code);
        stepBundle.putString("message", message);
        stepBundle.putInt("retryCount", retryCount);
        stepBundle.putString("request_info", requestInfo);
        markStep(step, stepBundle, code, message);
    }

    public void markStep(StreamingSteps step, Bundle bundle, int code, String message, long costTime) {
        try {
            Bundle stepBundle = new Bundle();
            if (bundle != null) {
                stepBundle.putAll(bundle);
            }
            stepBundle.putInt("code", code);
            stepBundle.putString("message", message);
            stepBundle.putLong("costTime", costTime);
            removeWhiteListKeys(stepBundle);

            if (streamRouter == null) {
                streamRouter = new StringBuffer();
            }
            // Steps are appended in call order, and a repeated step appears again in the path.
            streamRouter.append(step.getValue()).append(",");

            if (bundle != null) {
                traceBundle.putAll(bundle);
            }

            traceBundle.putString("stream_router", streamRouter.toString());
            removeSensitiveKeys(stepBundle);
            // Each step keeps its own snapshot under router_ plus its value, e.g. router_st_queue,
            // while step, code, message and costTime hold only the latest values.
            traceBundle.putString("router_" + step.getValue(), stepBundle.toString());
            traceBundle.putString("step", step.getValue());
            traceBundle.putInt("code", code);
            traceBundle.putString("message", message);
            traceBundle.putLong("costTime", costTime);
            traceBundle.putString("from", "streamsdk");
        } catch (Exception ex) {
            // Errors are only logged, so a failing step does not interrupt the streaming caller.
            Log.e("CpcElkTracer", "markStreamingSteps error " + ex.getMessage());
        }
    }

    public void markFailed(Bundle bundle, int code, String message, long costTime) {
        markStep(StreamingSteps.FAILED, bundle, code, message, costTime);
        markTraceData(TraceType.STREAMING, traceBundle);

        // Resetting after the send starts the next session with an empty path and bundle.
        streamRouter = null;
        traceBundle.clear();
    }

    public void markSuccess(Bundle bundle, int code, String message, long costTime) {
        markStep(StreamingSteps.SUCCESS, bundle, code, message, costTime);
        markTraceData(TraceType.STREAMING, traceBundle);

        streamRouter = null;
        traceBundle.clear();
    }

    /**
     * These values are the strings written into stream_router, step and the router_ key names.
     */
    public enum StreamingSteps {
        START("st_start"),
        QUEUE("st_queue"),
        ANNOUNCEMENT("st_announcement"),
        LAUNCH_CACHE("st_launch_cache"),
        LAUNCH_CACHE_INFO("st_launch_cache_info"),
        LAUNCH_CACHE_FAILED("st_launch_cache_failed"),
        LAUNCH_CACHE_LICENSE("st_launch_cache_license"),
        API_REQ_CHECK_PHONE_STATUS("st_api_req_check_phone_status"),
        API_REQ_OPEN_STREAMING_INFO("st_api_req_openstreaming_info"),
        API_REQ_FAILED("st_api_req_failed"),
        ACSDEMO_CALL_LAUNCH("st_call_acsdemo_launch"),
        START_IMPL_EXCEPTION("st_start_impl_exception"),
        FAILED("st_callback_failed"),
        SUCCESS("st_received_IFrame_success"),
        RETRY("st_retry"),

        PAUSE("st_pause"),
        RESUME("st_resume");

        public String value;

        StreamingSteps(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
