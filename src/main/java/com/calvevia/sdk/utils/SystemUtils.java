/*
 * Android system queries: the name of the running process, the app's display label, and a
 * getString method that always returns false.
 */
package com.calvevia.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /**
     * 获取当前的进程名
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This process's pid is matched against the running app processes, and an empty string
        // means no match was found.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }


    /**
     * 根据融合的activity获取app应用名称
     */
    public static String getAppName(Activity activity) {
        CharSequence charSequence = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo());
        // When the label lookup gives null, a second lookup through getApplicationInfo loads the
        // label; if the package is not found, the method ends with an empty string.
        if (charSequence != null) {
            return charSequence.toString();
        } else {
            try {
                return activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                        .loadLabel(activity.getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public static boolean getString(){
        return false;
    }
}
