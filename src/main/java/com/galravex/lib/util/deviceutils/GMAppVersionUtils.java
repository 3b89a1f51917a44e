package com.galravex.lib.util.deviceutils;

import android.content.Context;

public class GMAppVersionUtils {

    /** 应用版本名，取不到时为空字符串 */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
