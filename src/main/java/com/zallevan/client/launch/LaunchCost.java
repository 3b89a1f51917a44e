/*
 * Records launch timing milestones into one shared static JSON object, each stored as milliseconds
 * elapsed since an origin timestamp, and then reports the whole record once. traceClickStart sets
 * the origin. traceCostInPartKey adds one milestone per key, and creates the record with an origin
 * of "now" if no start was traced. endTraceCostTime serializes the record into the bundle, hands
 * the total to ElkCpcStreamTracer and clears the record. The bundle carries "traceCostTime" and
 * "launchDelayed" in, and "launchCost" out.
 */
package com.zallevan.client.launch;

import android.os.Bundle;

import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.cylara.utils.Log;

import org.json.JSONObject;

public final class LaunchCost {
    public static final String KEY_ORIGINAL_TIME = "original_time";
    public static final String KEY_CALL_ACTIVITY_BEGIN = "UI_call_activity_begin";

    public static final String KEY_HTTP_CHECK_PHONE_INFO_BEGIN_CPC = "http_check_phone_info_begin_cpc";
    public static final String KEY_HTTP_REQ_CLOUD_APP_BEGIN_CPC = "http_req_cloudapp_begin_cpc";
    public static final String KEY_HTTP_REQ_CLOUD_APP_END_CPC = "http_req_cloudapp_end_cpc";
    public static final String KEY_HTTP_CHECK_PHONE_INFO_END_CPC = "http_check_phone_info_end_cpc";
    public static final String KEY_HTTP_OPEN_STREAMING_BEGIN_CPC = "http_openstreaming_begin_cpc";
    public static final String KEY_HTTP_OPEN_STREAMING_END_CPC = "http_openstreaming_end_cpc";
    public static final String KEY_CALL_ACS_PLAYER_LAUNCH_BY_AUTOSTREAM = "call_acs_player_launch_autostream";

    public static final String KEY_HTTP_AUTOSTREAM_BEGIN = "http_autostream_begin";
    public static final String KEY_HTTP_AUTOSTREAM_END = "http_autostream_end";
    public static final String KEY_CALL_ACS_PLAYER_LAUNCH_BY_CACHE = "call_acs_player_launch_by_cache";
    public static final String KEY_RECV_KEY_FRAME = "recv_first_key_frame";

    public static final String KEY_HTTP_CHECK_LICENSE = "http_check_license";
    public static final String KEY_HTTP_CHECK_PHONE_STATUS_BEGIN_CPC = "http_check_phone_status_begin_cpc";

    // 分享上报日志埋点
    public static final String KEY_HTTP_SHARE_STREAM_BEGIN = "http_sharestream_begin";
    public static final String KEY_HTTP_SHARE_STREAM_END = "http_sharestream_end";

    public static final String KEY_LAUNCH = "launch";
    public static final String KEY_LAUNCH_DELAYED = "launchDelayed";

    public static final String KEY_HTTP_CHECK_PHONE_STATUS_END_CPC = "http_check_phone_status_end_cpc";

    public static final String KEY_START = "start";
    public static final String KEY_CALL_ACTIVITY_END = "UI_call_activity_end";
    public static final String KEY_CLICK = "click";

    /**
     * Shared by all three methods; null means no trace is in progress, and only endTraceCostTime
     * sets it back to null.
     */
    public static JSONObject traceJson;

    public static String endTraceCostTime(Bundle bundle, boolean isSuccess, int sessionId, String failureCode) {
        try {
            // With no active trace nothing is reported and the empty string is returned.
            if (traceJson != null) {
                traceJson.put("isSuccess", isSuccess);
                String result = traceJson.toString();
                Log.error("LaunchCost", "launch endCostTime " + result);
                long originalTime = traceJson.optLong(KEY_ORIGINAL_TIME);
                // The total goes only to the tracer; it is not stored in the serialized JSON.
                long totalCostTime = System.currentTimeMillis() - originalTime;
                bundle.putString("launchCost", result);
                int engineSessionId = sessionId;
                if (isSuccess) {
                    ElkCpcStreamTracer.getInstance().markSuccess(bundle, engineSessionId,
                            "ReceivedFirstIFrame", totalCostTime);
                } else {
                    ElkCpcStreamTracer.getInstance().markFailed(bundle, engineSessionId, failureCode, totalCostTime);
                }
                // Zeroing the carried timestamp and dropping the record make the next
                // traceClickStart take the current time as a fresh origin.
                bundle.putLong("traceCostTime", 0L);
                traceJson = null;
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void traceClickStart(Bundle bundle) {
        try {
            Log.info("LaunchCost", "traceClickStart ");
            // A nonzero value is an earlier timestamp carried in the bundle: 1000 with now at 1250
            // gives origin 1000 and click 250. Zero, which is also what an absent key reads as,
            // starts the origin now with click 0.
            long traceCostTime = bundle.getLong("traceCostTime");
            // An existing record is kept, so milestones already stored remain and only origin,
            // click and retry are overwritten.
            if (traceJson == null) {
                traceJson = new JSONObject();
            }
            if (traceCostTime == 0) {
                traceJson.put(KEY_ORIGINAL_TIME, System.currentTimeMillis());
                traceJson.put(KEY_CLICK, 0);
            } else {
                traceJson.put(KEY_ORIGINAL_TIME, traceCostTime);
                traceJson.put(KEY_CLICK, System.currentTimeMillis() - traceCostTime);
            }
            traceJson.put("retry", bundle.getBoolean("retry", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void traceCostInPartKey(Bundle bundle, String partKey) {
        try {
            if (traceJson == null) {
                traceJson = new JSONObject();
                traceJson.put(KEY_ORIGINAL_TIME, System.currentTimeMillis());
                traceJson.put("retry", bundle.getBoolean("retry", false));
            }
            // The delay is copied once and then removed from the bundle, so later milestones do
            // not copy it again.
            if (bundle.getLong(KEY_LAUNCH_DELAYED) > 0) {
                traceJson.put(KEY_LAUNCH_DELAYED, bundle.getLong(KEY_LAUNCH_DELAYED));
                bundle.remove(KEY_LAUNCH_DELAYED);
            }
            long originalTime = traceJson.optLong(KEY_ORIGINAL_TIME);
            // Example: origin 1000 and now 1800 store 800 under partKey; a repeated key replaces
            // the earlier value.
            long partCostTime = System.currentTimeMillis() - originalTime;
            Log.warn("LaunchCost", partKey + ", " + partCostTime);
            traceJson.put(partKey, partCostTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
