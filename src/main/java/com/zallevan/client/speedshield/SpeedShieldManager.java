/*
 * Runs a device fingerprint check and reports the outcome as JSON text. It also samples the
 * busiest processes through the top command. speedShieldCheck validates the bundle and calls
 * checkBoxFingerprint. That method compares the sys.user.fingerprint property with the string the
 * native adapter returns for the tenant id and box id. Only a match (code 5020000) is forwarded to
 * HttpApiDispatch; every other outcome goes to the listener's onError. Each run of
 * checkBoxFingerprint also reports a HasBoxFingerprint trace step.
 */
package com.zallevan.client.speedshield;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.utils.RomUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.utils.Log;
import com.cylara.utils.Shell;
import com.galravex.telribex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeedShieldManager {

    /**
     * Lazy holder: INSTANCE is created when Holder is first touched, and JVM class initialisation
     * makes that happen once even under concurrent getInstance calls.
     */
    public static final class Holder {
        public static final SpeedShieldManager INSTANCE = new SpeedShieldManager();

        public static SpeedShieldManager get() {
            return INSTANCE;
        }
    }

    public static SpeedShieldManager getInstance() {
        return Holder.get();
    }

    /**
     * 检测cpu占用率最高的进程
     */
    public static String getTopCpuUsageProcesses() {
        // Asks top for one batch iteration of at most 10 rows with the USER, %CPU and CMDLINE
        // columns, sorted on the second column.
        List<String> processInfos = new ArrayList<>();
        // Becomes true once any sampled row's user is MediaCodec, compared case-insensitively; it
        // is reported as isStreaming.
        boolean isStreaming = false;
        try {
            Shell shellExec = new Shell();
            shellExec.exec("top -o USER,%CPU,CMDLINE -s 2 -m 10 -n 1 -b -q");
            String output = shellExec.getOutput();
            String[] lines = output.split("\n");
            // The first output line is skipped as a header, whatever it contains.
            boolean isFirstLine = true;
            for (String line : lines) {
                if (isFirstLine) {
                    isFirstLine = false;
                    continue;
                }
                // Columns are split on runs of whitespace, so only the first token of CMDLINE ends
                // up in parts[2], and rows with fewer than three tokens, such as blank lines, are
                // dropped. Example: 'media 12.5 /system/bin/foo --x' gives user media, cpu 12.5,
                // cmdline /system/bin/foo.
                String[] parts = line.split("\\s+");
                if (parts.length >= 3) {
                    String user = parts[0];
                    String cpu = parts[1];
                    String cmdline = parts[2];

                    if (!isStreaming && user.equalsIgnoreCase("MediaCodec")) {
                        isStreaming = true;
                    }

                    // Each row becomes a JSON object literal built by String.format rather than
                    // through JSONObject.
                    String processInfo = String.format("{\"user\":\"%s\",\"cpu\":\"%s\",\"cmdline\":\"%s\"}", user, cpu, cmdline);
                    processInfos.add(processInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Joins the entries with a comma between each pair, e.g. [{...},{...}] for two rows.
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("[");
        for (int i = 0; i < processInfos.size(); i++) {
            String processInfo = processInfos.get(i);
            jsonBuilder.append(processInfo);
            if (i < processInfos.size() - 1) {
                jsonBuilder.append(",");
            }
        }
        jsonBuilder.append("]");

        JSONObject result = new JSONObject();
        try {
            result.put("isStreaming", isStreaming);
            // processesInfo holds the array as a string value, so consumers see quoted JSON text
            // rather than a nested array.
            result.put("processesInfo", jsonBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.info("SpeedshieldManager", "getTopCpuUsageProcesses: " + result.toString());

        return result.toString();
    }

    public SpeedShieldManager() {

    }

    /**
     * Returns false in every path except a fingerprint match. There it returns whatever
     * HttpApiDispatch.reqSpeedShieldCheck returns, and the listener is answered later through that
     * request's callbacks. Otherwise the listener gets onError synchronously with a {code,message}
     * JSON string. A null listener is allowed.
     */
    public boolean speedShieldCheck(Bundle bundle, final IRequestListener listener) {
        // Shared with the anonymous callbacks below, which overwrite its code and message before
        // handing it to the listener.
        final JSONObject result = new JSONObject();
        try {
            // Pre-fills a check-failed result (5021315), so if anything below throws before code
            // is set again, the catch still sends this default to onError.
            String checkFailedMsg = Utils.getLocalizedString(Integer.toString(5021315),
                com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_speedshield_api_check_failed));
            result.put("code", 5021315);
            result.put("message", Utils.getLocalizedString(String.valueOf(5021315), checkFailedMsg));
            int errCode;
            String errMsg;
            // memberId and signKey must both be present and non-empty; otherwise the result
            // becomes 5021312 with the params-loss message and no fingerprint check runs.
            if (bundle == null || !bundle.containsKey("memberId") || TextUtils.isEmpty(bundle.getString("memberId"))
                || TextUtils.isEmpty(bundle.getString("signKey"))) {
                errCode = 5021312;
                errMsg = Utils.getLocalizedString(String.valueOf(errCode),
                    com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_params_loss));
                Log.info("SpeedshieldManager", "speedShieldCheck tenantId is null ");
            } else {
                Log.info("SpeedshieldManager", "speedShieldCheck tenantId : " + bundle.getString("memberId"));
                // checkBoxFingerprint returns JSON text; its code and message become the error
                // result unless the code is 5020000.
                String hasBoxFingerPrint = checkBoxFingerprint(bundle);
                JSONObject json = new JSONObject(hasBoxFingerPrint);
                errCode = json.optInt("code");
                errMsg = json.optString("message");

                if (errCode == 5020000) {
                    // On a match the fingerprint is passed on as errMsg, and returning here skips
                    // the synchronous onError below.
                    return HttpApiDispatch.reqSpeedShieldCheck(bundle, errMsg, new IRequestListener() {
                        @Override
                        public void onError(String err) {
                            if (null != listener) {
                                try {
                                    // Any request error is reported as 5021314 with the localized
                                    // check-failed message; the err text itself is not forwarded.
                                    result.put("code", 5021314);
                                    result.put("message",
                                        Utils.getLocalizedString(String.valueOf(5021314),
                                            com.cylara.utils.StreamSdkQ.StreamSdkQ()
                                                .getString(R.string.streamsdk_dialog_msg_speedshield_api_check_failed)));
                                    listener.onError(result.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String boxFingerPrint) {
                            if (null != listener) {
                                try {
                                    // Success sends code 5020000 with the value given to onSuccess
                                    // as the message.
                                    result.put("code", 5020000);
                                    result.put("message", boxFingerPrint);
                                    listener.onSuccess(result.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }

            // Reached for a missing parameter or a non-matching fingerprint; errMsg is passed with
            // its code to getLocalizedString.
            result.put("code", errCode);
            result.put("message", Utils.getLocalizedString(String.valueOf(errCode), errMsg));

            if (null != listener) {
                listener.onError(result.toString());
            }
        } catch (Exception e) {
            Log.info("SpeedshieldManager", "speedShieldCheck isHasBoxFingerprint failed " + e.getMessage());
            if (null != listener) {
                listener.onError(result.toString());
            }
        }

        return false;
    }

    /**
     * Returns {code,message} as JSON text. It gives 5020000 with the fingerprint when the property
     * equals the native result, 5021313 on a mismatch, 5021312 when the property is empty, and
     * 5021315 on an exception.
     */
    public static String checkBoxFingerprint(Bundle bundle) {
        JSONObject result = new JSONObject();
        int code;
        String message;
        // traceData is a separate Bundle, so the fields put below do not appear in the caller's
        // bundle.
        Bundle traceData = new Bundle(bundle);
        try {
            String boxFingerprint = Utils.getSystemProperty("sys.user.fingerprint", "");
            String tenantId = Utils.getSystemProperty("sys.user.tenantId", "");
            // Both property values are recorded together, e.g. 'abc, t1' for fingerprint abc and
            // tenant t1; missing properties read as empty strings.
            traceData.putString("boxEncryptedFingerprint", boxFingerprint + ", " + tenantId);
            Log.info("SpeedshieldManager", "speedShieldCheck isHasBoxFingerprint: boxEncryptedFingerprint = " + boxFingerprint);
            if (!TextUtils.isEmpty(boxFingerprint)) {
                RomUtils.initDeviceId();
                String boxDeviceId = AcsAdapter.getBoxId();
                Log.info("SpeedshieldManager", "speedShieldCheck isHasBoxFingerprint: boxDeviceId = " + boxDeviceId);
                traceData.putString("deviceId", boxDeviceId);
                String sdkEncryptedFingerprint = JniNative.StreamSdkQ(tenantId, boxDeviceId);
                traceData.putString("sdkEncryptedFingerprint", sdkEncryptedFingerprint);
                Log.info("SpeedshieldManager", "speedShieldCheck isHasBoxFingerprint: sdkEncryptedFingerprint = " + sdkEncryptedFingerprint);
                // A plain string equality decides the match, so the property must equal the native
                // result exactly.
                if (boxFingerprint.equals(sdkEncryptedFingerprint)) {
                    Log.info("SpeedshieldManager", "speedShieldCheck isHasBoxFingerprint: true");
                    code = 5020000;
                    message = sdkEncryptedFingerprint;
                } else {
                    code = 5021313;
                    message = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_find_finger_failed);
                }
            } else {
                code = 5021312;
                message = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_find_finger_failed);
            }
        } catch (Exception e) {
            Log.error("SpeedshieldManager", "speedShieldCheck isHasBoxFingerprint: exception " + e.getMessage());
            code = 5021315;
            message = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_find_finger_failed);
        }

        try {
            result.put("code", code);
            result.put("message", message);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        // Every outcome, including an exception, is reported as a HasBoxFingerprint step carrying
        // the same code and message that are returned.
        TraceReporter.getInstance().reportStep(traceData, "HasBoxFingerprint", code, message);
        Log.info("SpeedshieldManager", "speedShieldCheck isHasBoxFingerprint " + result.toString());
        return result.toString();
    }
}
