/*
 * Sets up the streaming SDK's Java and native layers and exposes shared Android system services,
 * stored settings and permission checks through static methods. init resolves and creates a base
 * directory first, then starts logging, initializes the native side with the base and cache paths,
 * configures HTTP, sensors and decoding, and logs two native values. The service getters and
 * getSdkState delegate to the nested SystemServices holder, whose static block fetches every
 * manager and creates the single SdkState the first time any of them is touched. Preferences and
 * the permission helpers take their context from com.cylara.utils.StreamSdkQ.StreamSdkQ().
 */
package com.cylara.acsdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.helper.DeviceHelper;
import com.cylara.acsdk.helper.LogcatHelper;
import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.https.HttpRequest;
import com.cylara.acsdk.widget.PermissionHelper;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;

import java.io.File;

/**
 * The {@code AppSdk} class represents the app-sdk implementation for media-streaming.
 */
public final class AppSdk {
    /**
     * Fine and coarse location; getLocationPermissions returns this same array, so writing into an
     * element changes it for every caller.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * The preferences file is named after the package and opened with mode 0 (private); the lookup
     * is repeated on every call.
     */
    public static SharedPreferences getPrefs() {
        Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    /**
     * Passes forceWriteLog as false, so logging goes through LogcatHelper.init rather than a
     * forced logcat capture.
     */
    public static void init(Context context, File baseDir) {
        init(context, baseDir, false);
    }

    /**
     * The directory must exist before logging and the native layer receive its path, which is why
     * it is resolved and created first.
     */
    public static void init(Context context, File baseDir, boolean forceWriteLog) {
        // A null baseDir falls back to the app's internal files directory.
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }

        // The mkdirs result is ignored, so later steps get the path even if it could not be
        // created.
        if (!baseDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            baseDir.mkdirs();
        }

        // When forced, logcat capture into baseDir is started at once; otherwise LogcatHelper is
        // only initialized with the directory.
        if (forceWriteLog) {
            LogcatHelper.startLogcat(baseDir, true);
        } else {
            LogcatHelper.init(baseDir);
        }

        // Runs before nativeInit, which is given the absolute base directory and the context's
        // cache directory.
        JniNative.StreamSdkW();

        JniNative.nativeInit(baseDir.getAbsolutePath(), context.getCacheDir().getAbsolutePath());

        HttpRequest.configure(false, 0, 0);

        // Sensor delivery is switched on and vdecOptimize is written as 0 through native config
        // group 11.
        SensorControl.setEnabled(true);
        AcsConfigEx.setVdecOptimize(0);

        // Runs after native init, once the native layer has the directories.
        DeviceHelper.updateDecoderCapabilities();

        // Logs the two values returned by the native layer, joined by a comma.
        Log.info("AppMain", JniNative.StreamSdkR() + ", " + JniNative.StreamSdkE());
    }

    /**
     * Sets up BSLog, passes the context and base directory to the native layer, then sets the log
     * level to 4; it does none of the other steps init performs.
     */
    public static void initNative(Context context, File baseDir) {
        BSLog.setup();
        JniNative.StreamSdkW(context, baseDir);
        BSLog.setLevel(4);
    }

    /**
     * The first call to this or any service getter loads SystemServices, which resolves every
     * manager at that point.
     */
    public static SdkState getSdkState() {
        return SystemServices.getSdkState();
    }

    public static String[] getLocationPermissions() {
        return LOCATION_PERMISSIONS;
    }

    /**
     * Checks the given permissions against the context from StreamSdkQ.StreamSdkQ().
     */
    public static boolean hasPermissions(String... permissions) {
        return PermissionHelper.StreamSdkQ(com.cylara.utils.StreamSdkQ.StreamSdkQ(), permissions);
    }

    /**
     * The outcome is reported to the listener rather than returned.
     */
    public static void requestPermissions(PermissionListener listener, String... permissions) {
        PermissionHelper.StreamSdkQ(com.cylara.utils.StreamSdkQ.StreamSdkQ(), listener, permissions);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is discarded.
     */
    public static void setBundleVersion(String version) {
        getPrefs().edit().putString("bundleVersion", version).commit();
    }

    /**
     * Returns "0.0" when setBundleVersion has never stored a value.
     */
    public static String getBundleVersion() {
        return getPrefs().getString("bundleVersion", "0.0");
    }

    public static WifiManager getWifiManager() {
        return SystemServices.getWifiManager();
    }

    public static LocationManager getLocationManager() {
        return SystemServices.getLocationManager();
    }

    public static SensorManager getSensorManager() {
        return SystemServices.getSensorManager();
    }

    public static AudioManager getAudioManager() {
        return SystemServices.getAudioManager();
    }

    public static TelephonyManager getTelephonyManager() {
        return SystemServices.getTelephonyManager();
    }

    public static ConnectivityManager getConnectivityManager() {
        return SystemServices.getConnectivityManager();
    }

    /**
     * All fields are final and set once in the static block, which runs the first time the class
     * is accessed, so the context must be available by then.
     */
    public static class SystemServices {
        public static final WifiManager wifiManager;
        public static final LocationManager locationManager;
        public static final SensorManager sensorManager;
        public static final AudioManager audioManager;
        public static final SdkState sdkState;
        public static final TelephonyManager telephonyManager;
        public static final ConnectivityManager connectivityManager;

        static {
            // Location, connectivity and sensor managers come straight from the context, while
            // wifi, audio and telephony below go through getApplicationContext().
            locationManager = (LocationManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getSystemService(Context.LOCATION_SERVICE);
            connectivityManager = (ConnectivityManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getSystemService(Context.CONNECTIVITY_SERVICE);
            sensorManager = (SensorManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getSystemService(Context.SENSOR_SERVICE);

            com.cylara.utils.StreamSdkQ.StreamSdkQ().getPackageManager();

            wifiManager = (WifiManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            audioManager = (AudioManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            telephonyManager = (TelephonyManager) com.cylara.utils.StreamSdkQ.StreamSdkQ().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The only SdkState created in this file; every getSdkState call returns this
            // instance.
            sdkState = new SdkState();
        }

        public static WifiManager getWifiManager() {
            return wifiManager;
        }

        public static LocationManager getLocationManager() {
            return locationManager;
        }

        public static SensorManager getSensorManager() {
            return sensorManager;
        }

        public static AudioManager getAudioManager() {
            return audioManager;
        }

        public static SdkState getSdkState() {
            return sdkState;
        }

        public static TelephonyManager getTelephonyManager() { return telephonyManager; }

        public static ConnectivityManager getConnectivityManager() { return connectivityManager; }
    }
}
