/*
 * Tracks one plugin activity callback object per host Context, keyed by the context's toString(),
 * in a lazily created singleton. addPluginActivity must run first: it creates the object through
 * IPluginActivity.createIPluginActivity and calls its onCreate once. The other methods look the
 * object up by the same key and forward the lifecycle event, result, intent, input or state call
 * to it, and do nothing for contexts never added. onDestroy removes the entry, and removing the
 * last one also tells the channel plugin to destroy.
 */
package com.calvevia.sdk.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.plugin.IPluginActivity;

import java.util.HashMap;

public class ChannelPluginActivityContainer {

    /**
     * Keys are context.toString() values, so an object is found only while a context reports the
     * same string across its lifecycle calls.
     */
    private HashMap<String, IPluginActivity> map=new HashMap<String, IPluginActivity>();
    private static ChannelPluginActivityContainer sContainer;

    public static synchronized ChannelPluginActivityContainer getContainer() {
        if(sContainer==null)
            sContainer=new ChannelPluginActivityContainer();
        return sContainer;
    }

    /**
     * 添加插件Activity回调类
     */
    public synchronized void addPluginActivity(Context context) {
        // The containsKey check makes repeat calls for the same context no-ops, so onCreate runs
        // at most once per key until onDestroy removes it.
        if(context!=null&&!map.containsKey(context.toString())) {
            IPluginActivity pluginActivity = IPluginActivity.createIPluginActivity(context);
            // onCreate is invoked before the object is stored, so if it throws, nothing is
            // registered and a later call creates a fresh object.
            pluginActivity.onCreate();
            map.put(context.toString(), pluginActivity);
        }
    }

    /**
     * Events for a context that was never added, or that was already destroyed, are dropped
     * silently.
     */
    public void onStart(Context context) {
        if (context != null && map.containsKey(context.toString())) {
            IPluginActivity activity = map.get(context.toString());
            activity.onStart();
        }
    }

    public void onRestart(Context context) {
        if (context != null && map.containsKey(context.toString())) {
            IPluginActivity activity = map.get(context.toString());
            activity.onRestart();
        }
    }

    public void onResume(Context context) {
        if (context != null && map.containsKey(context.toString())) {
            IPluginActivity activity = map.get(context.toString());
            activity.onResume();
        }
    }

    public void onPause(Context context) {
        if (context != null && map.containsKey(context.toString())) {
            IPluginActivity activity = map.get(context.toString());
            activity.onPause();
        }
    }

    public void onStop(Context context) {
        if (context != null && map.containsKey(context.toString())) {
            IPluginActivity activity = map.get(context.toString());
            activity.onStop();
        }
    }

    public void onDestroy(Context context) {
        if (context != null && map.containsKey(context.toString())) {
            IPluginActivity activity = map.get(context.toString());
            // The plugin object's onDestroy runs before the entry is removed, so it is still
            // reachable through this container while it tears down.
            activity.onDestroy();
            map.remove(context.toString());
            // The plugin's onDestory is called only when this removal empties the map, and it gets
            // the context of the last activity destroyed; e.g. with two activities added, it fires
            // on the second onDestroy call.
            if (map.size() == 0) {
                ChannelSdkManager.getPlugin().onDestory(context);
            }
        }
    }

    public void finish(Context context){
        if (context != null && map.containsKey(context.toString())) {
            IPluginActivity activity = map.get(context.toString());
            activity.finish();
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (context != null && map.containsKey(context.toString())) {
            map.get(context.toString()).onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onNewIntent(Context context, Intent intent) {
        if (context != null && map.containsKey(context.toString())) {
            map.get(context.toString()).onNewIntent(intent);
        }
    }

    public void startActivityForResult(Context context, Intent intent, int requestCode) {
        if (context != null && map.containsKey(context.toString())) {
            map.get(context.toString()).startActivityForResult(intent,requestCode);
        }
    }

    public void startActivityForResult(Context context, Intent intent, int requestCode, Bundle options) {
        if (context != null && map.containsKey(context.toString())) {
            map.get(context.toString()).startActivityForResult(intent,requestCode,options);
        }
    }

    public void startActivity(Context context, Intent intent) {
        if (context != null && map.containsKey(context.toString())) {
            map.get(context.toString()).startActivity(intent);
        }
    }

    public void startActivity(Context context, Intent intent, Bundle options) {
        if (context != null && map.containsKey(context.toString())) {
            map.get(context.toString()).startActivity(intent,options);
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        if (context != null && map.containsKey(context.toString())) {
            map.get(context.toString()).onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(Context context,int requestCode, String[] permissions, int[] grantResults) {
        // From here on the context is dereferenced without a null check, so callers must pass a
        // non-null context.
        if (map.containsKey(context.toString())) {
            map.get(context.toString()).onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * Returns false when no object is registered for the context, otherwise whatever the plugin
     * object returns.
     */
    public boolean dispatchKeyEvent(Context context, KeyEvent event) {
        if (map.containsKey(context.toString())) {
            return map.get(context.toString()).dispatchKeyEvent(event);
        }
        return false;
    }

    public boolean dispatchTouchEvent(Context context, MotionEvent ev) {
        if (map.containsKey(context.toString())) {
            return map.get(context.toString()).dispatchTouchEvent(ev);
        }
        return false;
    }

    public void onWindowFocusChanged(Context context,boolean hasFocus) {
        if (map.containsKey(context.toString())) {
            map.get(context.toString()).onWindowFocusChanged(hasFocus);
        }
    }

    /**
     *  onSaveInstanceState回调
     */
    public void onSaveInstanceState(Context context, Bundle outState) {
        if (map.containsKey(context.toString())) {
            map.get(context.toString()).onSaveInstanceState(outState);
        }
    }

    /**
     * onRestoreInstanceState回调
     */
    public void onRestoreInstanceState(Context context, Bundle savedInstanceState) {
        if (map.containsKey(context.toString())) {
            map.get(context.toString()).onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * The base context doubles as the lookup key here, so this forwards only if that same context
     * was added earlier through addPluginActivity.
     */
    public void attachBaseContext(Context base) {
        if (map.containsKey(base.toString())) {
            map.get(base.toString()).attachBaseContext(base);
        }
    }
}
