/*
 * Routes a host activity's setup, lifecycle and input events to the channel plugin layer through
 * static methods. On the first call of any init variant, the splash step runs once per process,
 * guarded by a static flag and class-level locking. Every init call then registers the caller's
 * listener and plugin activity with two containers keyed by context. Lifecycle, result, intent,
 * key, touch and state methods forward to ChannelPluginActivityContainer for that context. Resume,
 * pause and permission results also go to ThirdManager. onDestroy removes the listener that init
 * added, so the two calls pair up for each activity.
 */
package com.calvevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvevia.sdk.callback.OnSplashFinishListener;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.manager.ThirdManager;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;
import com.calvevia.sdk.wrapper.ChannelPluginActivityContainer;

/**
 * 封装插件初始化，以及activity生命周期和其他方法的转发
 */
public class ChannelSdkContext {

    private static Context firstContext;
    /**
     * Static and only read or written inside synchronized methods, so splash runs once even if
     * several activities call init together.
     */
    private static boolean isInit = false;

    /**
     * 首次调用时执行闪屏，并注册listener和插件activity
     */
    synchronized public static void init(Context context, ChannelSdkListener listener) {
        if (!isInit) {
            splashAction(context);
            isInit = true;
        }
        // Runs on every call, even after the splash step, so each activity gets its own listener
        // and plugin entry.
        ChannelListenerContainer.getInstance().addListener(context, listener);
        ChannelPluginActivityContainer.getContainer().addPluginActivity(context);
    }

    synchronized public static void init(Context context, ChannelSdkListener listener, OnSplashFinishListener splahlistener) {
        if (!isInit) {
            // This variant hands the splash listener on, so the caller learns when the splash
            // ends.
            splashAction(context, splahlistener);
            isInit = true;
        }
        ChannelListenerContainer.getInstance().addListener(context, listener);
        ChannelPluginActivityContainer.getContainer().addPluginActivity(context);
    }

    /**
     * Behaves the same as the two-argument init.
     */
    synchronized public static void initMain(Context context, ChannelSdkListener listener) {
        if (!isInit) {
            splashAction(context);
            isInit = true;
        }
        ChannelListenerContainer.getInstance().addListener(context, listener);
        ChannelPluginActivityContainer.getContainer().addPluginActivity(context);
    }


    public static void runOnMainThread(Runnable r) {
        // A new Handler on the main looper posts the task. It runs later even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized void splashAction(Context context) {
        Logger.dev().i("is splash active");
        // With no plugin, the splash step is skipped silently.
        if (ChannelSdkManager.getPlugin() != null) {
            ChannelSdkManager.getPlugin().splashAction(context);
        }

    }

    public static synchronized void splashAction(Context context, OnSplashFinishListener splahlistener) {
        if (ChannelSdkManager.getPlugin() != null) {
            ChannelSdkManager.getPlugin().splashAction(context, splahlistener);
        } else if (splahlistener != null) {
            splahlistener.onSplashFinish();
        }

    }

    public static void onStart(Context context) {
        ChannelPluginActivityContainer.getContainer().onStart(context);
    }

    public static void onRestart(Context context) {
        ChannelPluginActivityContainer.getContainer().onRestart(context);
    }

    public static void onResume(Context context) {
        ChannelPluginActivityContainer.getContainer().onResume(context);
        // The context is cast to Activity, so it must be one, or a ClassCastException is thrown.
        ThirdManager.onResumeEvent((Activity) context);
    }

    public static void onPause(Context context) {
        ChannelPluginActivityContainer.getContainer().onPause(context);
        // Same Activity requirement as onResume.
        ThirdManager.onPauseEvent((Activity) context);
    }

    public static void onStop(Context context) {
        ChannelPluginActivityContainer.getContainer().onStop(context);
    }

    public static void onDestroy(Context context) {
        ChannelPluginActivityContainer.getContainer().onDestroy(context);
        // Removes the listener added by init for this context, so destroyed activities get no more
        // results.
        ChannelListenerContainer.getInstance().removeListener(context);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        ChannelPluginActivityContainer.getContainer().onActivityResult(context, requestCode, resultCode, data);
    }

    public static void onNewIntent(Context context, Intent intent) {
        ChannelPluginActivityContainer.getContainer().onNewIntent(context, intent);
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        ChannelPluginActivityContainer.getContainer().startActivityForResult(context, intent, requestCode);
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode, Bundle options) {
        ChannelPluginActivityContainer.getContainer().startActivityForResult(context, intent, requestCode, options);
    }

    public static void startActivity(Context context, Intent intent) {
        ChannelPluginActivityContainer.getContainer().startActivity(context, intent);
    }

    public static void startActivity(Context context, Intent intent, Bundle options) {
        ChannelPluginActivityContainer.getContainer().startActivity(context, intent, options);
    }

    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        ChannelPluginActivityContainer.getContainer().onConfigurationChanged(context, newConfig);
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // ThirdManager sees the permission result before the plugin container.
        ThirdManager.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        ChannelPluginActivityContainer.getContainer().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }


    public static boolean dispatchKeyEvent(Context context, KeyEvent event) {
        // Returns the container's result for the event to the caller.
        return ChannelPluginActivityContainer.getContainer().dispatchKeyEvent(context, event);
    }

    public static boolean dispatchTouchEvent(Context context, MotionEvent event) {
        return ChannelPluginActivityContainer.getContainer().dispatchTouchEvent(context, event);
    }

    public static void onWindowFocusChanged(Context context, boolean hasFocus) {
        ChannelPluginActivityContainer.getContainer().onWindowFocusChanged(context, hasFocus);
    }

    public static void onSaveInstanceState(Context context, Bundle outState) {
        ChannelPluginActivityContainer.getContainer().onSaveInstanceState(context, outState);
    }

    public static void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        ChannelPluginActivityContainer.getContainer().onRestoreInstanceState(context, savedInstanceState);
    }

    public static void attachBaseContext(Context context) {
        ChannelPluginActivityContainer.getContainer().attachBaseContext(context);
    }
}
