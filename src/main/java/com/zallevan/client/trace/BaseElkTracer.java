/*
 * Builds trace records from Android Bundles and uploads them through the current request object.
 * markTraceDataDelay and markTraceData both funnel into sendTraceData, which throttles delayed
 * sends against the shared lastTraceTime, strips configured keys from the bundle, converts it to
 * JSON and adds SDK flags, channel and device fields, then picks an upload call by trace type. The
 * static whiteListKeys string controls which bundle keys are dropped, and loadWhiteListKeys must
 * run before sending for a configured list to take effect. responseToJson and requestToJson are
 * standalone helpers that serialise HTTP data into JSON strings.
 */
package com.zallevan.client.trace;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseElkTracer {
    private static final String TAG = "BaseElkTracer";

    /**
     * Time in ms of the last send that got past the throttle and null check; it is shared by every
     * trace type, so any send postpones later throttled sends.
     */
    public long lastTraceTime;
    /**
     * Starts at -1, so a first API_REQ whose bundle lacks a code (read as 0) still counts as
     * different.
     */
    public int lastApiCode = -1;
    public String lastApiMethod;

    public void markTraceDataDelay(final TraceType type, final Bundle traceBundle, long delay) {
        // A zero delay becomes 2000 ms, so throttling can't be switched off by passing 0.
        if (delay == 0) {
            delay = 2000;
        }

        final long finalDelay = delay;

        if (type == TraceType.API_REQ) {
            String method = traceBundle.getString("method", "");
            int code = traceBundle.getInt("code", 0);

            // Example: after ("login", 200) went out directly, ("pay", 200) fails the code test
            // and falls through to the throttled path below.
            if (!TextUtils.isEmpty(method) && !method.equals(lastApiMethod) && code != lastApiCode) {
                markTraceData(type, traceBundle);
                lastApiMethod = method;
                lastApiCode = code;
                return;
            }
        }
        // SUDUN_COLLECT traces always skip the throttle.
        if (type == TraceType.SUDUN_COLLECT) {
            Log.info(TAG, "AndyElk --------- behavior SUDUN_COLLECT markTraceData ----------");
            markTraceData(type, traceBundle);
            return;
        }
        Log.info(TAG, "AndyElk --------- behavior markTraceDataDelay ----------");
        sendTraceData(false, type, traceBundle, finalDelay);
    }

    public void markTraceData(final TraceType type, final Bundle traceBundle) {
        // The delay argument is ignored here because immediately is true.
        sendTraceData(true, type, traceBundle, 2000);
    }

    private void sendTraceData(boolean immediately, final TraceType type, Bundle traceBundle, long delay) {
        if (!immediately) {
            // Example: with delay 2000 and a last send at t=10000, a call at t=11500 is dropped
            // because 1500 < 2000.
            if ((System.currentTimeMillis() - lastTraceTime) < delay) {
                Log.info(TAG, "AndyElk markTraceData time < 5s return");
                return;
            }
        }

        if (traceBundle == null) {
            return;
        }

        // Set before conversion and upload, so a send that later throws still restarts the
        // throttle window.
        lastTraceTime = System.currentTimeMillis();

        try {
            // Keys are removed from the caller's bundle itself, so they are absent both from the
            // JSON and from the bundle afterwards.
            removeWhiteListKeys(traceBundle);
            JSONObject traceJson = Utils.bundleToJson(traceBundle);
            if (traceJson == null) {
                traceJson = new JSONObject();
            }

            traceJson.putOpt("type", type.getValue());
            String userPhoneId = "";
            // userPhoneId wins; userDeviceId is used only when userPhoneId is empty or missing.
            if (!Utils.isBundleValueEmpty(traceBundle, "userPhoneId")) {
                userPhoneId = traceBundle.getString("userPhoneId", "");
            }
            if (TextUtils.isEmpty(userPhoneId) && !Utils.isBundleValueEmpty(traceBundle, "userDeviceId")) {
                userPhoneId = traceBundle.getString("userDeviceId", "");
            }

            traceJson.putOpt("traceIdProcess", CloudAppClient.sTraceIdProcess);
            traceJson.putOpt("userPhoneId", userPhoneId);
            traceJson.putOpt("memberId", RequestRouter.getCurrentRequest().getMemId());
            traceJson.putOpt("client_version", CloudAppClient.version());
            traceJson.putOpt("@timestamp", System.currentTimeMillis());
            traceJson.putOpt("player_type", RequestRouter.getPlayerType().toString());

            // cpc mode enable
            traceJson.putOpt("isUseCPC", CloudAppClientInternal.Flags.IS_CPC_API);
            traceJson.putOpt("isPoolApi", CloudAppClientInternal.Flags.IS_POOL_API);
            traceJson.putOpt("isUseClientToken", CloudAppClientInternal.Flags.USE_CLIENT_TOKEN);

            traceJson.putOpt("env", RequestRouter.getEnv().getValue());
            traceJson.putOpt("channel", CloudAppClient.getChannel());
            traceJson.putOpt("sub_channel", CloudAppClient.getSubChannel());
            traceJson.putOpt("cloudType", CloudAppClient.sCloudType);

            traceJson.putOpt("os_env", Build.MODEL + "_" + Build.MANUFACTURER);
            traceJson.putOpt("osProcessId", android.os.Process.myPid());
            traceJson.putOpt("hardware", Build.HARDWARE);
            traceJson.putOpt("android_version", Build.VERSION.SDK_INT);
            traceJson.putOpt("os_version", Build.VERSION.RELEASE);

            // SUPPORTED_ABIS exists from API 21; its first entry is the device's preferred ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                traceJson.putOpt("os_cpuAbi", Build.SUPPORTED_ABIS[0]);
            }

            // SUDUN_COLLECT uses its own upload call; every other type goes to the general trace
            // upload.
            if (type == TraceType.SUDUN_COLLECT) {
                RequestRouter.getCurrentRequest().uploadTraceSudunInfo(com.cylara.utils.StreamSdkQ.StreamSdkQ(), traceJson);
            } else {
                RequestRouter.getCurrentRequest().uploadTrace(com.cylara.utils.StreamSdkQ.StreamSdkQ(), traceJson);
            }
        } catch (Exception e) {
            // Any failure is swallowed, so the trace is lost but the caller never sees an
            // exception.
            e.printStackTrace();
        }
    }

    /**
     * Request fields are added only when the response carries a request; a JSONException returns
     * whatever fields were already added.
     */
    public static String responseToJson(HttpResponse response) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("url", response.getUrl());
            jsonObject.putOpt("headers", response.getHeaders());
            jsonObject.putOpt("body", response.getBodyByteString());

            HttpRequest request = response.getRequest();
            if (request != null) {
                jsonObject.putOpt("method", request.getMethod());
                jsonObject.putOpt("req_body", request.getBodyByteString());
                jsonObject.putOpt("req_len", request.getContentLength());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String requestToJson(String url, String headers, String body) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("url", url);
            jsonObject.putOpt("headers", headers);
            jsonObject.putOpt("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Comma-separated bundle keys removed from every trace before upload; "config" is removed
     * unless the init config supplies a list.
     */
    public static String whiteListKeys = "config";

    public static void loadWhiteListKeys() {
        // An empty configured value keeps the current list rather than clearing it.
        if (!TextUtils.isEmpty(SdkInitConfig.getConfigItem().elkWhiteListKeys)) {
            whiteListKeys = SdkInitConfig.getConfigItem().elkWhiteListKeys;
        }
    }

    public void removeWhiteListKeys(Bundle trace) {
        if (!TextUtils.isEmpty(whiteListKeys)) {
            // Entries are not trimmed, so " b" in "a, b" won't match key "b"; empty entries such
            // as those from "a,,b" are skipped.
            String[] keys = whiteListKeys.split(",");
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && trace.containsKey(key)) {
                    // Only the remove call is synchronised on the bundle; the containsKey check
                    // runs outside the lock.
                    synchronized (trace) {
                        trace.remove(key);
                    }
                }
            }
        }
    }
}
