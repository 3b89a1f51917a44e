package com.cylara.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/** The application's Context, found through the framework, and the device's CPU ABI. */
public final class StreamSdkQ {

    private static volatile Context context;

    private StreamSdkQ() {
    }

    /** The running application (ActivityThread.currentApplication()). */
    public static Context StreamSdkQ() {
        if (context == null) {
            Application app = Reflect.invokeStatic(Reflect.findClass("android.app.ActivityThread"), "currentApplication");
            context = app;
        }
        return context;
    }

    /** The device's preferred CPU ABI name (arm64-v8a, x86_64, ...). */
    public static String StreamSdkW() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }
}
