/*
 * Uploads the first crash archive found under the app's files directory through CloudSdk, using
 * credentials copied from the caller's bundle; the outcome is only logged.
 */
package com.sq.sdk.cloudgame.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.Log;

import java.io.File;

public class CrashHandler {

    public static void uploadCrashLog(Context context, Bundle bundle) {
        try {
            String crashZipFilePath = null;
            String[] crashZips;
            // getCrashZipFiles zips any loose crash reports before listing, so this call can
            // create the very archive it then picks; index 0 is simply the first entry returned.
            if (context != null && (crashZips = HotFixHandler.getCrashZipFiles(context)) != null) {
                Log.d("CrashHandler", "crashZipFilePath: " + crashZips[0]);
                crashZipFilePath = crashZips[0];
            }

            if (TextUtils.isEmpty(crashZipFilePath) || !new File(crashZipFilePath).exists()) {
                return;
            }

            Bundle param = new Bundle();
            // A null bundle throws NullPointerException here, which the outer catch prints and
            // swallows.
            param.putString("accessToken", bundle.getString("accessToken"));
            param.putString("secretKey", bundle.getString("secretKey"));
            param.putString("userId", bundle.getString("userId"));
            param.putString("logFilePath", crashZipFilePath);

            CloudSdk.getInstance().requestUploadSdkLogs(param, (status, msg) -> {
                // Only status 200 counts as success; the callback returns true in both branches.
                if (status == 200) {
                    Log.d("CrashHandler", " ====== uploadCrashLog onSuccess ====== " + msg);
                } else {
                    Log.d("CrashHandler", " ====== uploadCrashLog onError ====== " + msg);
                }
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
