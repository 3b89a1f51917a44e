/*
 * Keeps one process-wide receiver that turns connectivity broadcasts into connect and disconnect
 * callbacks for a set of listeners. The first registerChangeListener call registers the receiver
 * with the application context and records the current network type. Later calls only add to the
 * set. On each connectivity broadcast, onReceive asks NetWorkUtil for the current type and logs
 * it. It notifies listeners only when that type differs from the stored one, which it then
 * replaces. Other actions only produce log lines.
 */
package com.sq.base.pub.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sq.base.pub.Log;
import com.sq.base.pub.NetWorkUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络的变化的广播接收者
 */
public class NetWorkListenerReceiver extends BroadcastReceiver {
    public static String TAG = "NetWorkListenerReceiver";

    /**
     * 网络状态的改变的监听器
     */
    public Set<NetWorkUtil.OnNetworkStatusChangedListener> listeners = new HashSet<>();

    /**
     * 是否已经注册过了网络状态监听
     */
    public boolean registered;

    /**
     * 上次的网络类型
     */
    public NetWorkUtil.NetworkType lastNetworkType;

    /**
     * Lazy holder: INSTANCE is created when getInstance first touches Holder, and JVM class
     * initialization guarantees that creation happens once, even across threads.
     */
    public static class Holder {
        public static final NetWorkListenerReceiver INSTANCE = new NetWorkListenerReceiver();
    }


    public static NetWorkListenerReceiver getInstance() {
        return NetWorkListenerReceiver.Holder.INSTANCE;
    }


    /**
     * 未注册广播的话，就注册广播接收者
     *
     * @param context 上下文
     */
    public void register(Context context) {
        // Guards against double registration; registered is set only after registerReceiver
        // returns, and nothing in this class resets it.
        if (registered || context == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Seeding the last type before registering means a broadcast reporting the same type as at
        // registration triggers no callback.
        Holder.INSTANCE.lastNetworkType = NetWorkUtil.getNetworkType(context);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(Holder.INSTANCE, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(Holder.INSTANCE, intentFilter);
        }
        registered = true;
    }

    /**
     * 注册网络状态变化监听器
     *
     * @param context  上下文
     * @param listener 网络状态变化监听器
     */
    public void registerChangeListener(Context context, NetWorkUtil.OnNetworkStatusChangedListener listener) {
        if (listener == null) {
            return;
        }

        // HashSet membership uses equals and hashCode, so adding an equal listener a second time
        // is logged and dropped instead of giving it two callbacks per change.
        if (listeners.contains(listener)) {
            Log.d(TAG, "ignore registerChangeListener: " + listener + " has already registered");
            return;
        }
        listeners.add(listener);
        // The application context keeps the registration independent of whatever Activity or
        // Service context was passed in; after the first successful call this returns at once.
        register(context.getApplicationContext());
    }


    /**
     * 取消监听网络状态变化的监听器
     *
     * @param listener 网络状态变化监听器
     */
    public void unregisterChangeListener(NetWorkUtil.OnNetworkStatusChangedListener listener) {
        // Removing the last listener leaves the receiver registered, so later broadcasts still
        // update lastNetworkType without notifying anyone.
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetWorkUtil.NetworkType networkType = NetWorkUtil.getNetworkType(context);
            switch (networkType) {
                case NETWORK_UNKNOWN:
                    Log.i(TAG, "未知网络");
                    break;
                case NETWORK_NO:
                    Log.i(TAG, "NO网络");
                    break;
                case NETWORK_WIFI:
                    Log.i(TAG, "WIFI网络");
                    break;
                case NETWORK_2G:
                    Log.i(TAG, "2G网络");
                    break;
                case NETWORK_3G:
                    Log.i(TAG, "3G网络");
                    break;
                case NETWORK_4G:
                    Log.i(TAG, "4G网络");
                    break;
                case NETWORK_ETHERNET:
                    Log.i(TAG, "以太网");
                    break;
            }

            //网络状态没有改变
            if (lastNetworkType == networkType) {
                return;
            }
            lastNetworkType = networkType;

            if (networkType == NetWorkUtil.NetworkType.NETWORK_NO) {
                // Iterating over a copy lets a listener unregister itself, or add another, inside
                // its callback without a ConcurrentModificationException on the live set.
                for (NetWorkUtil.OnNetworkStatusChangedListener listener : new HashSet<>(listeners)) {
                    Log.d(TAG, "onDisconnected " + listener);
                    listener.onDisconnected();
                }
            } else {
                for (NetWorkUtil.OnNetworkStatusChangedListener listener : new HashSet<>(listeners)) {
                    Log.d(TAG, "onConnected " + listener);
                    listener.onConnected(networkType);
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // -1 is the default when the intent carries no EXTRA_WIFI_STATE; it matches no case
            // below and only appears in the log line.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            Log.i(TAG, "wifiState changed -->:" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.i(TAG, "wifiState:WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.i(TAG, "wifiState:WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.i(TAG, "wifiState:WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.i(TAG, "wifiState:WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.i(TAG, "wifiState:WIFI_STATE_UNKNOWN");
                    break;
            }
        } else {
            Log.i(TAG, "网络未连接或者访问异常");
        }
    }
}
