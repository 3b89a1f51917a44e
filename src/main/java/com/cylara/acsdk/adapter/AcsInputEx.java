/*
 * Turns key, touch, sensor, location, cell and raw input into shared sample objects and forwards
 * them through StreamSdkW.StreamSdkU() to the native side. The static controllable flag gates
 * every static handler, while the per-instance blocked flag gates only the listener callbacks
 * before they reach those handlers. Each sample object is reused, so every event overwrites the
 * previous contents before it is sent. Touch samples are also handed to an optional TouchListener,
 * and each accepted location triggers a cell info report.
 */
package com.cylara.acsdk.adapter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.player.TouchListener;
import com.cylara.acsdk.sensor.LocationControl;
import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import org.json.JSONObject;

/**
 * The {@code AcsInputEx} class implements the interface of input.
 */
public final class AcsInputEx extends AcsInput
        implements View.OnTouchListener, View.OnKeyListener, SensorEventListener, LocationListener {
    /**
     * Static, so turning it off stops every handler in every instance.
     */
    public static boolean controllable = true;
    /**
     * Null means no touch callback.
     */
    public static TouchListener playerListener;

    /**
     * These samples are reused for every event, so each call overwrites the values sent before.
     */
    public static final AcsInput.KeySample keySample = new AcsInput.KeySample();
    public static final AcsInput.TouchSample touchSample = new AcsInput.TouchSample();
    public static final AcsInput.SensorSample sensorSample = new AcsInput.SensorSample();

    /**
     * Location and cell use their own sample objects so they do not overwrite sensorSample.
     */
    public static final AcsInput.SensorSample locationSample = new AcsInput.SensorSample();
    public static final AcsInput.SensorSample cellSample = new AcsInput.SensorSample();


    /**
     * Only the listener callbacks check this; calling the static handle methods directly skips it.
     */
    public boolean blocked = false;

    public static native void nativeHandleKeyEvent(AcsInput.KeySample cppKeyEvent);

    public static native void nativeHandleTouchEvent(AcsInput.TouchSample cppTouchEvent);

    public static native void nativeHandleSensorEvent(AcsInput.SensorSample cppSensorEvent);

    public static native void nativeHandleInputEvent(byte[] data, int length);

    public static native void nativeHandleTextInput(String text);

    public static native void nativeHandleMouseEvent(AcsInput.MouseSample cppMouseEvent);

    public static native void nativeHandleMouseEvent2(int flag, int type, int wheel, float x, float y);

    public static native void nativeHandleJoypadEvent(int id, int l1, int l2, int l3, int r1, int r2, int rxy, int ryx, int btn);

    public static native void nativeReset(int major, int minor);

    public static void sendKey(int action, int keyCode) {
        sendKeyEvent(action, keyCode, 0);
    }

    /**
     * Sends a down event and then an up event with metaState 0, each stamped at the time it is
     * created.
     */
    public static void sendKeyPress(int keyCode){
        int action = KeyEvent.ACTION_DOWN;
        sendKey(action, keyCode);

        action = KeyEvent.ACTION_UP;
        sendKey(action, keyCode);
    }

    public static void setControllable(boolean controllable) {
        AcsInputEx.controllable = controllable;
        Log.info("AcsInputEx", "mControllable=" + AcsInputEx.controllable);
    }

    /**
     * Down and event times are both the current Clock.uptimeMillis(); repeat count 0, device id
     * -1, scan code 0, flags 0, with a keyboard source.
     */
    public static KeyEvent createKeyEvent(int action, int code, int metaState) {
        long now = Clock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0, metaState, -1, 0, 0, InputDevice.SOURCE_KEYBOARD);
    }

    public static void sendKeyEvent(int action, int code, int metaState) {
        KeyEvent keyEvent = createKeyEvent(action, code, metaState);
        handleKeyEvent(keyEvent);
    }

    /**
     * Takes major and minor from the producer version, so "3.7.2" becomes nativeReset(3, 7). A
     * version with no dot, a non-numeric part or bad JSON throws, and the empty catch then skips
     * the reset.
     */
    public static void resetWithVersion() {
        try {
            String producer = AcsConfigEx.nativeGetPushProducer();

            JSONObject jo = new JSONObject(producer);
            JSONObject genjo = jo.getJSONObject("producer")
                    .getJSONObject("general");
            String version = genjo.getString("version");

            String[] versionSegs = version.split("\\.");
            nativeReset(Integer.valueOf(versionSegs[0]), Integer.valueOf(versionSegs[1]));
        } catch (Exception e) {
        }
    }

    /**
     * With activity auto-rotation on, -1 by -1 is passed instead of the real size.
     */
    public static void updateScreenSize(int width, int height) {
        if (PlayerFragment.activityAutoRotate()) {
            width = -1;
            height = -1;
        }

        AcsInput.setViewSize(width, height);
    }

    /**
     * When controllable is false the event is dropped; otherwise keySample is filled from it and
     * forwarded.
     */
    public static void handleKeyEvent(KeyEvent e) {
        if (controllable) {
            keySample.fromEvent(e);

            StreamSdkW.StreamSdkU().StreamSdkQ(keySample);
        }
    }

    public static void setPlayerListener(TouchListener pl) {
        playerListener = pl;
    }

    /**
     * A cancel is sent as an up so the remote side sees the gesture end. The normalized form is
     * forwarded, and the listener then receives touchSample itself.
     */
    public static void handleTouchEvent(MotionEvent e) {
        if (controllable) {
            touchSample.fromEvent(e);
            if (touchSample.action == MotionEvent.ACTION_CANCEL) {
                touchSample.action = MotionEvent.ACTION_UP;
            }

            StreamSdkW.StreamSdkU().StreamSdkQ(AcsInput.toNormalized(touchSample));

            if (playerListener != null) {
                playerListener.onTouchSample(touchSample);
            }
        }
    }

    /**
     * Events are also filtered by SensorControl.shouldDeliver, and the sample is tagged with the
     * event's sensor type.
     */
    public static void handleSensorEvent(SensorEvent e) {
        if (controllable && SensorControl.shouldDeliver(e)) {
            sensorSample.fromEvent(e.sensor.getType(), e);

            StreamSdkW.StreamSdkU().StreamSdkQ(sensorSample);
        }
    }

    /**
     * Filled with type code 100; the log reads the first six entries of values.
     */
    public static void handleLocation(Location location) {
        if (controllable) {
            locationSample.fromLocation(100, location);

            Log.info("AcsInputEx",
                    "Location = %.2f, %.2f, %.2f, %.2f, %.2f, %.2f",
                    locationSample.values[0], locationSample.values[1],
                    locationSample.values[2],
                    locationSample.values[3], locationSample.values[4],
                    locationSample.values[5]);

            StreamSdkW.StreamSdkU().StreamSdkQ(locationSample);
        }
    }

    /**
     * Only arrays of exactly six values are accepted; others are dropped. Only GSM and CDMA get a
     * log line, which shows the first five values, but every accepted array is sent under type
     * code 101.
     */
    public static void handleCellInfo(int type, float [] cellInfo) {
        if (controllable && cellInfo.length == 6) {
            cellSample.fromValues(101, cellInfo);

            if (type == TelephonyManager.PHONE_TYPE_GSM) {
                Log.info("AcsInputEx", String.format("cell_type=%d:mcc=%d:mnc=%d:lac=%d:cid=%d", (int)cellInfo[0], (int)cellInfo[1],
                        (int)cellInfo[2], (int)cellInfo[3], (int)cellInfo[4]));
            } else if (type == TelephonyManager.PHONE_TYPE_CDMA) {
                Log.info("AcsInputEx", String.format("cell_type=%d:mcc=%d:sid=%d:nid=%d:bid=%d", (int)cellInfo[0], (int)cellInfo[1],
                        (int)cellInfo[2], (int)cellInfo[3], (int)cellInfo[4]));
            }

            StreamSdkW.StreamSdkU().StreamSdkQ(cellSample);
        }
    }

    /**
     * The byte array and its length are forwarded without checking that length fits the array.
     */
    public static void handleInputEvent(byte[] data, int length) {
        if (controllable) {
            StreamSdkW.StreamSdkU().StreamSdkQ(data, length);
        }
    }

    public static void handleTextInput(String text) {
        if (controllable) {
            StreamSdkW.StreamSdkU().StreamSdkW(text);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.info("AcsInputEx", "sensor=%d, accuracy=%d", sensor.getType(), accuracy);
    }

    /**
     * Always returns true, so the key is consumed even while blocked.
     */
    @Override
    public boolean onKey(View view, int code, KeyEvent e) {
        if (!blocked) handleKeyEvent(e);
        return true;
    }

    /**
     * After the location is forwarded, cell info is reported as well, so an accepted location is
     * followed by a cell report.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!blocked && location != null) {
            handleLocation(location);

            LocationControl.reportCellInfo();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.info("AcsInputEx", provider + " OFF");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.info("AcsInputEx", provider + " ON");
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        // Null events are ignored along with all events while blocked.
        if (!blocked && e != null) handleSensorEvent(e);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.info("AcsInputEx", "status = " + status);
    }

    /**
     * Always returns true, consuming the touch even while blocked.
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        if (!blocked) handleTouchEvent(e);
        return true;
    }

    /**
     * Affects only this listener instance; controllable and direct calls to the static handlers
     * are unaffected.
     */
    public void setInputBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
