package com.privevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calvevia.sdk.plugin.IPluginActivity;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BRLifecycleListener;

/**
 * 游戏Activity的生命周期转发给WeltaNia渠道
 */
public class PriveViaPluginActivity extends IPluginActivity {

    private final Activity activity;
    private final BRLifecycleListener lifecycle = WeltaNiaApi.getInstance().lifecycle();

    public PriveViaPluginActivity(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate() {
        lifecycle.onActivityCreated(activity, null);
    }

    @Override
    public void onStart() {
        lifecycle.onActivityStarted(activity);
    }

    @Override
    public void onResume() {
        lifecycle.onActivityResumed(activity);
    }

    @Override
    public void onPause() {
        lifecycle.onActivityPaused(activity);
    }

    @Override
    public void onStop() {
        lifecycle.onActivityStopped(activity);
    }

    @Override
    public void onDestroy() {
        lifecycle.onActivityDestroyed(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        lifecycle.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        lifecycle.onConfiguration(newConfig);
    }
}
