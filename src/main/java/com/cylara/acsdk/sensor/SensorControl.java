/*
 * Manages sensor registration and location events through shared static state and one AcsInputEx
 * listener that receives both sensor and location callbacks. intervals, indexed by sensor type,
 * marks a type as registered when nonzero and holds its throttle interval in nanoseconds.
 * shouldDeliver uses that interval with lastTimestamps to drop events that arrive too soon.
 * enabled gates register, unregisterAll and setListenerEnabled but not unregister, and location
 * events reach locationControl through dispatch.
 */
package com.cylara.acsdk.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class SensorControl {
    public static final int[] intervals = new int[64]; // index = sensor type, value = minimum interval (ns)
    public static final long[] lastTimestamps = new long[64]; // (ns)
    public static final AcsInputEx eventListener = new AcsInputEx();
    public static final LocationControl locationControl = new LocationControl();
    public static boolean enabled = false;

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static void setListenerEnabled(boolean flag) {
        if (enabled) {
            eventListener.setInputBlocked(flag);
        }
    }

    public static synchronized void register(int sensorType, int accuracy) {
        if (!isTrackedType(sensorType)) {
            Log.warn("SensorControl", "[SensorControl.register] unsupported sensor=" + sensorType);
            return;
        }
        if (enabled) {
            if (intervals[sensorType] == 0) {
                SensorManager sm = com.cylara.acsdk.AppSdk.getSensorManager();
                Sensor sensor = sm.getDefaultSensor(sensorType);
                if (sensor != null) {
                    Log.info("SensorControl", "[SensorControl.register] sensor=" + sensorType + "," + accuracy);
                    // accuracy is the sampling period in microseconds given to registerListener,
                    // so the default 200000 µs becomes 200,000,000 ns. A type with a nonzero
                    // interval is skipped above, so a repeat call cannot change its period until
                    // it is unregistered. A period above 2,147,483 µs overflows the int product.
                    intervals[sensorType] = accuracy * 1000; // us -> ns
                    sm.registerListener(eventListener, sensor, accuracy);
                } else {
                    Log.warn("SensorControl", "getDefaultSensor(" + sensorType + ") = " + sensor);
                }
            }
        }
    }

    public static synchronized void unregister(int sensorType) {
        if (isTrackedType(sensorType) && intervals[sensorType] > 0) {
            SensorManager sm = com.cylara.acsdk.AppSdk.getSensorManager();
            Sensor sensor = sm.getDefaultSensor(sensorType);
            if (sensor != null) {
                sm.unregisterListener(eventListener, sensor);
                Log.info("SensorControl", "[SensorControl.unregister] sensor=" + sensorType);
            }
            // The slot is cleared even when the device has no such sensor, so the type can be
            // registered again.
            intervals[sensorType] = 0;
        }
    }

    public static synchronized void unregisterAll() {
        if (enabled) {
            SensorManager sm = com.cylara.acsdk.AppSdk.getSensorManager();
            sm.unregisterListener(eventListener);
            for (int i = 0; i < intervals.length; ++i) {
                intervals[i] = 0;
            }
            Log.info("SensorControl", "SensorControl.unregisterAll()");
        }
    }

    public static void registerFromJson(JSONObject event) {
        try {
            int sensorType = event.getInt("sensorType");
            int accuracy = event.optInt("accuracy", 200000);
            register(sensorType, accuracy);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static void unregisterFromJson(JSONObject event) {
        try {
            int sensorType = event.getInt("sensorType");
            // A sensorType of 0 or below removes every sensor; a missing key throws JSONException,
            // which is rethrown unchecked.
            if (sensorType > 0) {
                unregister(sensorType);
            } else {
                unregisterAll();
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public static void deliverLastLocation() {
        locationControl.deliverLastKnown(eventListener);
    }

    public static void stopAll() {
        SensorControl.unregisterAll();
        locationControl.stopUpdates(eventListener);
    }

    /**
     * Example with a 20000 µs period (20,000,000 ns): an event at 100,000,000 ns passes, and the
     * next must be later than 120,000,000 ns. An event at 110,000,000 or exactly 120,000,000 is
     * dropped. Timestamps are not reset by unregister.
     */
    public static boolean shouldDeliver(SensorEvent event) {
        int type = event.sensor.getType();
        if (event.timestamp > lastTimestamps[type]) {
            lastTimestamps[type] = event.timestamp + intervals[type];
            return true;
        }
        return false;
    }

    public static void dispatch(Handler requester, JSONObject event) {
        // Without location permission and with a Handler, the event is posted back to that Handler
        // as message 1006 after 2000 ms. With a null Handler it goes to handle, which requests
        // permission for "open".
        if (requester != null && !LocationControl.hasPermission()) {
            requester.sendMessageDelayed(Message.obtain(null, 1006, event), 2000); // not granted
        } else {
            locationControl.handle(event, eventListener);
        }
    }

    private static boolean isTrackedType(int sensorType) {
        return sensorType >= 0 && sensorType < intervals.length;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites and the cast is erased, so the
        // original JSONException propagates unchanged. The RuntimeException return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
