package com.calvevia.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvevia.sdk.config.Configurationer;

/**
 * 插件侧的Activity回调，每个游戏Activity一个；配置 plugin_activity 指定插件的实现类
 */
public class IPluginActivity {

    protected final Context context;

    public IPluginActivity(Context context) {
        this.context = context;
    }

    public static IPluginActivity createIPluginActivity(Context context) {
        String name = Configurationer.getInstance().setting("plugin_activity");
        if (name.isEmpty()) return new IPluginActivity(context);
        try {
            return (IPluginActivity) Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plugin_activity " + name + " can't be created", e);
        }
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void finish() {
        if (context instanceof Activity) ((Activity) context).finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ((Activity) context).startActivityForResult(intent, requestCode, options);
    }

    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    public void startActivity(Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void attachBaseContext(Context base) {
    }
}
