package com.zallevan.client.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** The mobile operator that a launch's port maps are chosen for. */
public final class SimOperatorTool {
    private SimOperatorTool() {
    }

    /** The operator the caller specified, else the SIM's operator name ("" when there is none). */
    public static String getSimOperatorName(Context context, String specified) {
        if (!TextUtils.isEmpty(specified)) {
            return specified;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null || tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
        } catch (Exception e) {
            return "";
        }
    }
}
