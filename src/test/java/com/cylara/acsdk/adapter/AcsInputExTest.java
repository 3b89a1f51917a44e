package com.cylara.acsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.utils.BSLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AcsInputExTest {

    private final AcsInputEx input = new AcsInputEx();

    @Before
    public void setUp() {
        BSLog.setup();
        AcsInputEx.setControllable(true);
        AcsInputEx.updateScreenSize(1000, 500);
    }

    @After
    public void tearDown() {
        AcsInputEx.setPlayerListener(null);
        AcsInput.setOrientation(0, 0);
    }

    @Test
    public void keyTouchSensorLocationCellAndTextBecomeEngineSamples() {
        List<AcsInput.TouchSample> touches = new ArrayList<>();
        AcsInputEx.setPlayerListener(touches::add);
        long now = SystemClock.uptimeMillis();

        input.onKey(null, KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertEquals(KeyEvent.KEYCODE_BACK, AcsInputEx.keySample.keyCode);
        assertEquals(KeyEvent.ACTION_DOWN, AcsInputEx.keySample.action);

        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250f, 100f, 0);
        input.onTouch(null, down);
        assertEquals(1, touches.size());
        assertSame(AcsInputEx.touchSample, touches.get(0));
        assertEquals(0.25f, AcsInputEx.touchSample.fingers[0].x, 1e-6);
        assertEquals(0.2f, AcsInputEx.touchSample.fingers[0].y, 1e-6);
        input.onTouch(null, MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_CANCEL, 250f, 100f, 0));
        assertEquals(MotionEvent.ACTION_UP, AcsInputEx.touchSample.action); // a cancel ends the touch

        SensorEvent e = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[]{1f, 2f, 3f}).setTimestamp(1000L).build();
        input.onSensorChanged(e);
        assertEquals(Sensor.TYPE_GYROSCOPE, AcsInputEx.sensorSample.sensorType);
        assertEquals(3, AcsInputEx.sensorSample.valueCount);
        assertEquals(2f, AcsInputEx.sensorSample.values[1], 0);

        Location location = new Location("gps");
        location.setLongitude(113.5);
        location.setLatitude(22.25);
        location.setAccuracy(5f);
        input.onLocationChanged(location);
        assertEquals(100, AcsInputEx.locationSample.sensorType);
        assertEquals(113.5f, AcsInputEx.locationSample.values[1], 1e-4);
        assertEquals(22.25f, AcsInputEx.locationSample.values[2], 1e-4);

        AcsInputEx.handleCellInfo(TelephonyManager.PHONE_TYPE_GSM, new float[]{1, 460, 0, 9, 77, 0});
        assertEquals(101, AcsInputEx.cellSample.sensorType);
        assertEquals(77f, AcsInputEx.cellSample.values[4], 0);

        AcsInputEx.handleTextInput("hello");   // handed to the engine (a no-op native here)
    }

    @Test
    public void sensorEventsAreThrottledAndInputIsDroppedWhenNotControllable() {
        SensorControl.intervals[Sensor.TYPE_ACCELEROMETER] = 1000;
        SensorEvent first = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{1f, 1f, 1f}).setTimestamp(5000L).build();
        SensorEvent tooSoon = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{9f, 9f, 9f}).setTimestamp(5500L).build();
        input.onSensorChanged(first);
        input.onSensorChanged(tooSoon);
        assertEquals(1f, AcsInputEx.sensorSample.values[0], 0);

        AcsInputEx.setControllable(false);
        long now = SystemClock.uptimeMillis();
        input.onKey(null, KeyEvent.KEYCODE_A, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        assertTrue(AcsInputEx.keySample.keyCode != KeyEvent.KEYCODE_A);
        input.setInputBlocked(true);
        AcsInputEx.setControllable(true);
        input.onKey(null, KeyEvent.KEYCODE_A, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        assertTrue(AcsInputEx.keySample.keyCode != KeyEvent.KEYCODE_A);
    }

    @Test
    public void aLocationFixWithoutCellInfoStillReportsTheOperatorsCell() {
        shadowOf((Application) com.cylara.utils.StreamSdkQ.StreamSdkQ())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowTelephonyManager phone = shadowOf(AppSdk.getTelephonyManager());
        phone.setNetworkOperator("310260");
        phone.setCellLocation(null);   // the phone knows no cell yet
        phone.setAllCellInfo(null);

        Location location = new Location("network");
        location.setLongitude(8.5);
        location.setLatitude(47.25);
        input.onLocationChanged(location);
        assertEquals(47.25f, AcsInputEx.locationSample.values[2], 1e-4);
        assertEquals(101, AcsInputEx.cellSample.sensorType);
        assertEquals(310f, AcsInputEx.cellSample.values[1], 0);
        assertEquals(260f, AcsInputEx.cellSample.values[2], 0);
    }

    @Test
    public void aRemoteTouchThatWasCancelledLetsTheNextTouchStart() {
        AcsInput.resetTrackers();
        AcsInput.TouchSample sample = new AcsInput.TouchSample();
        sample.fingerCount = 1;
        sample.action = MotionEvent.ACTION_DOWN;
        sample.downTime = sample.eventTime = 5000;
        assertNotNull(sample.toMotionEvent());
        sample.action = MotionEvent.ACTION_CANCEL;
        sample.eventTime = 5020;
        assertNotNull(sample.toMotionEvent());

        sample.action = MotionEvent.ACTION_DOWN;
        sample.downTime = sample.eventTime = 6000;
        MotionEvent next = sample.toMotionEvent();
        assertNotNull(next);
        assertEquals(MotionEvent.ACTION_DOWN, next.getAction());
    }

    @Test
    public void aRotatedTouchMapsBackToWhereItWasOnScreen() {
        AcsInput.setOrientation(2, 0);   // landscape stream on a view turned a quarter
        AcsInput.TouchSample sample = new AcsInput.TouchSample();
        sample.fingerCount = 1;
        sample.fingers[0].x = 0.25f;
        sample.fingers[0].y = 0.2f;
        AcsInput.toNormalized(AcsInput.toScreen(sample));
        assertEquals(0.25f, sample.fingers[0].x, 1e-6);
        assertEquals(0.2f, sample.fingers[0].y, 1e-6);
    }
}
