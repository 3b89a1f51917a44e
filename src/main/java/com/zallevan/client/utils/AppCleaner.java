package com.zallevan.client.utils;

import android.content.Context;

import java.io.File;

/** At fini, deletes the temporary files the client left in the app's cache folder (client log dumps). */
public class AppCleaner {

    private static final AppCleaner INSTANCE = new AppCleaner();

    public static AppCleaner getInstance() {
        return INSTANCE;
    }

    public void clear() {
        Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        File[] files = context == null ? null : context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith("client_log_")) {
                file.delete();
            }
        }
    }
}
