package com.calvevia.sdk.buggly;

import android.app.Activity;

import com.calvevia.sdk.config.Configurationer;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly 崩溃上报注册
 */
public class BugReport {

    public static void register(Activity activity) {
        CrashReport.initCrashReport(activity.getApplicationContext(), Configurationer.getInstance().setting("bugly_appid"),
                Configurationer.getInstance().isDebug());
    }
}
