/*
 * Recognises two kinds of RTSA errors from player notifications. onRtsa116Error matches codes 6,
 * -998 or -989 whose message contains both "RTSA" and "116". It traces the match and sets a flag,
 * so every later call returns true until clear116Flag resets it. handleNativeNotify drops the
 * cached license for the current request bundle and returns true in three cases. The first is
 * codes 6, -998 or -989 with "RTSA" and "501" in the message. The second is code -989 with value
 * 501 and "RTSA" in the message. The third is code 1006. Anything else returns false.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.trace.TraceReporter;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.Log;

/**
 * Handles RTSA token errors (-989:501, 1006) by clearing the cached token,
 * and the 116 multi-login error.
 */
@SuppressWarnings("unused, unchecked")
public class Rtsa501Helper {

    private static final String TAG = "Rtsa501Helper";

    /**
     * Set by onRtsa116Error and cleared only by clear116Flag.
     */
    private boolean handling116;

    private Rtsa501Helper() {
    }

    private static class Holder {
        private final static Rtsa501Helper INSTANCE = new Rtsa501Helper();

        private static Rtsa501Helper get() {
            return Holder.INSTANCE;
        }
    }

    public static Rtsa501Helper getInstance() {
        return Holder.get();
    }

    public boolean onRtsa116Error(int errCode, AcsPlayer.AcsArgs param) {
        // While the flag is set, any error, whatever its code, is reported as handled.
        if (handling116) {
            Log.info(TAG, " onRtsa116Error in-doing 116 ");
            return true;
        }
        if (param != null && (errCode == 6 || errCode == -998 || errCode == -989)) {
            Bundle bundle = PlayerLauncher.getInstance().getRequestBundle();
            String detailMsg = param.msg;
            if (!TextUtils.isEmpty(detailMsg) && detailMsg.contains("RTSA") && detailMsg
                .contains("116")) {
                Log.info(TAG, " onRtsa116Error 116 ");
                TraceReporter.getInstance().trace(bundle,
                    String
                        .format("onRtsa116Error (%s ) 多端登录互踢提示弹窗！(正常) ", errCode + param.msg));
                handling116 = true;
                return true;
            }
        }
        return false;
    }

    public void clear116Flag() {
        handling116 = false;
    }

    /**
     * @return true when the error was handled as an invalid RTSA token
     */
    public boolean handleNativeNotify(int errCode, AcsPlayer.AcsArgs param) {
        try {
            Bundle bundle = PlayerLauncher.getInstance().getRequestBundle();
            if (errCode == 6
                || errCode == -998
                || errCode == -989
            ) {
                String detailMsg = param.msg;
                Log.info(TAG, "handleNativeNotify detailMsg " + detailMsg);
                if (!TextUtils.isEmpty(detailMsg) && detailMsg.contains("RTSA") && detailMsg
                    .contains("501")) {
                    Log.info(TAG, "RTSA Error 501 reset cache token ");
                    PlayerLicenseCache.getInstance().removeLicense(bundle);
                    Log.error(TAG,
                        "handleNativeNotify RTSA token invailad need to remove license and go auto stream do retry ");
                    TraceReporter.getInstance().trace(bundle,
                        String
                            .format("onRtsa501Error (%s ) 云机token失效，自动清缓存走autoStream",
                                errCode + param.msg));
                    return true;
                }
            }
            // Checks the numeric value rather than the message text, so a -989 whose message lacks
            // "501" still matches when its value is 501.
            if (errCode == -989 && param.value == 501 && param.msg.contains("RTSA")) {
                Log.info(TAG, " ACSERR_RTSA_ERROR 501 ");
                PlayerLicenseCache.getInstance().removeLicense(bundle);
                Log.error(TAG,
                    "handleNativeNotify RTSA code = -989, value 501 need to remove license and go auto stream do retry  ");
                TraceReporter.getInstance().trace(bundle,
                    String
                        .format("onRtsa501Error (%s ) 云机token失效，自动清缓存走autoStream",
                            errCode + param.msg));
                return true;
            }
            // Code 1006 matches without looking at the message.
            if (errCode == 1006) {
                Log.info(TAG, "RTSA INVALID_TOKEN ");
                PlayerLicenseCache.getInstance().removeLicense(bundle);
                TraceReporter.getInstance().trace(bundle,
                    String
                        .format("onRtsa501Error (%s ) 云机token失效，自动清缓存走autoStream",
                            errCode + param.msg));
                return true;
            }
        } catch (Exception e) {
            // Any exception thrown while checking or tracing is printed, and the method falls
            // through to false.
            e.printStackTrace();
        }
        return false;
    }
}
