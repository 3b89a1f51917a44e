package com.calvevia.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.calvevia.sdk.log.Logger;

/**
 * 第三方SDK在应用和Activity事件上的分发
 */
public class ThirdManager {

    public static void initApplication(Application application) {
        Logger.dev().i("third sdk init for " + application.getPackageName());
    }

    public static void onResumeEvent(Activity activity) {
        Logger.debug().i("third sdk resume " + activity);
    }

    public static void onPauseEvent(Activity activity) {
        Logger.debug().i("third sdk pause " + activity);
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug().i("third sdk permissions " + requestCode);
    }
}
