/*
 * Tracks whether the screen is on by registering a BroadcastReceiver for screen-on and screen-off
 * broadcasts on the context from StreamSdkQ.StreamSdkQ(), and forwards each change to
 * ScreenListener callbacks. One shared instance comes from getInstance. register must run before
 * the receiver sees broadcasts, and unregister both stops delivery and drops every listener.
 * isScreenOn prefers PowerManager on newer platform levels, then the receiver's last broadcast,
 * then the screen-off timeout setting.
 */
package com.zallevan.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenMonitor {

    public static String TAG = ScreenMonitor.class.getSimpleName();

    /**
     * Created eagerly and reused across register/unregister cycles; listeners added through
     * addOnScreenOffOnListener live on it.
     */
    public ScreenReceiver receiver = new ScreenReceiver();
    public static ScreenMonitor instance;
    /**
     * Guards against registering the same receiver twice and against unregistering one that was
     * never registered.
     */
    public boolean registered = false;

    public interface ScreenListener {
        void onScreenChanged(boolean on);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ScreenMonitor getInstance() {
        if (instance == null) {
            instance = new ScreenMonitor();
        }
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns 0 until the first SCREEN_ON broadcast has been received.
     */
    public long getScreenOnTime() {
        if (receiver == null) {
            return 0;
        }

        return receiver.getScreenOnTime();
    }

    public boolean isScreenOn() {
        PowerManager mPowerManager = (PowerManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 20) {
            return mPowerManager.isInteractive();// 锁屏时为false,亮屏时为true
        }
        // Below level 20 the receiver's state is used only once a broadcast has arrived, since
        // before that it reports on by default.
        if (registered && receiver.isScreenStateKnown()) {
            return receiver.isScreenOn();
        }
        // With no broadcast yet, a positive timeout such as 30000 reads as on; a missing setting
        // gives the default -1 and reads as off.
        return isScreenOffTimeoutSet();
    }

    public void register() {
        if (registered) {
            return;
        }
        try {
            if (receiver == null) {
                receiver = new ScreenReceiver();
            }
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            com.cylara.utils.StreamSdkQ.StreamSdkQ().registerReceiver(receiver, filter);
            // Set only after registerReceiver succeeds, so a thrown exception leaves registered
            // false and a later call retries.
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister() {
        try {
            if (registered) {
                com.cylara.utils.StreamSdkQ.StreamSdkQ().unregisterReceiver(receiver);
                registered = false;
            }
            // Listeners are cleared even when the receiver was not registered; they must be added
            // again after a new register.
            receiver.clearListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isScreenOffTimeoutSet() {
        return Settings.System.getInt(com.cylara.utils.StreamSdkQ.StreamSdkQ().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, /* default */-1) > 0;
    }


    public static class ScreenReceiver extends BroadcastReceiver {

        /**
         * Null until the first screen broadcast, which lets isScreenStateKnown tell an unknown
         * state from a known one.
         */
        public Boolean screenOn = null;

        public List<ScreenListener> listeners;
        public long screenOnTime = 0;
        public long screenOffTime = 0;

        public ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                screenOnTime = System.currentTimeMillis();
                notifyListeners(true);
                Log.info(getTag(), "Screen ON time:" + screenOnTime);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                screenOffTime = System.currentTimeMillis();
                notifyListeners(false);
                Log.info(getTag(), "Screen OFF time:" + screenOffTime);
            }
        }

        private void notifyListeners(boolean on) {
            if (listeners == null) {
                return;
            }

            ArrayList<ScreenListener> listenersCopy;

            // Iterating over a copy lets a listener add or remove listeners during its callback
            // without a ConcurrentModificationException on the original list.
            listenersCopy = new ArrayList<>(listeners);


            Iterator<ScreenListener> iterator = listenersCopy.iterator();
            while (iterator.hasNext()) {
                ScreenListener listener = iterator.next();
                // Null entries are skipped; the removal touches only the copy.
                if (listener == null) {
                    iterator.remove();
                    continue;
                }

                listener.onScreenChanged(on);
            }
        }

        public boolean isScreenOn() {
            // An unknown state counts as on.
            if (screenOn == null || screenOn) {
                return true;
            } else {
                return false;
            }
        }

        public void clearListeners() {
            if (listeners != null) {
                // Dropping the list rather than emptying it means the next addListener builds a
                // fresh one.
                listeners = null;
            }
        }

        public boolean isScreenStateKnown() {
            return screenOn != null;
        }


        public void addListener(ScreenListener l) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }

            try {
                listeners.add(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void removeListener(ScreenListener l) {
            if (listeners != null) {
                try {
                    listeners.remove(l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        public long getScreenOnTime(){
            return screenOnTime;
        }
    }

    public void addOnScreenOffOnListener(ScreenListener l) {
        receiver.addListener(l);
    }
}
