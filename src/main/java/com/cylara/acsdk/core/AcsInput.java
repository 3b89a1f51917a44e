/*
 * Turns Android key, touch, sensor and location events into plain sample objects, and rebuilds key
 * and motion events from received samples. Static state is shared by every sample. One TimeTracker
 * per input kind holds the clock offset that maps event times onto a tracked timeline. The view
 * size and reverseXY, set by setViewSize and setOrientation, drive touch conversion between
 * normalized and pixel coordinates. A tracker starts on the first event or the first ACTION_DOWN
 * and goes idle again after an up or a cancel, and TouchSample can also write itself into a binary
 * record.
 */
package com.cylara.acsdk.core;

import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AcsInput {
    /**
     * There is one tracker per input kind, shared by all samples of that kind; a clock offset of 0
     * marks a tracker as idle.
     */
    public final static TimeTracker keyTracker = new TimeTracker();
    public final static TimeTracker touchTracker = new TimeTracker();
    public final static TimeTracker mouseTracker = new TimeTracker();
    public static int deviceId = 0;
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    /**
     * 0 leaves touch coordinates as they are, 1 and -1 swap the axes and invert one of them in
     * opposite senses, and -2 inverts both axes.
     */
    public static int reverseXY = 0;

    public static int getDeviceId() {
        return deviceId;
    }

    public static TimeTracker keyTracker() {
        return keyTracker;
    }

    public static TimeTracker touchTracker() {
        return touchTracker;
    }

    public static void resetTrackers() {
        keyTracker.reset();
        touchTracker.reset();
        mouseTracker.reset();
    }

    /**
     * A portrait target with rotation 1 or 2 flips both axes (-2). A landscape target uses -1 for
     * rotation 2 or 3 and 1 otherwise, so landscape with rotation 0 still swaps the axes. Any
     * other target leaves coordinates unchanged.
     */
    public static void setOrientation(int target, int rotation){
        if(MediaHelper.isPortrait(target)) {
            reverseXY = (rotation != 1 && rotation != 2) ? 0 : -2;
        }else if(MediaHelper.isLandscape(target)) {
            reverseXY = (rotation != 2 && rotation != 3) ? 1 : -1;
        }else{
            reverseXY = 0;
        }
        Log.info("AcsInput", "orientation:%d, rotation:%d, reverseXY:%d",
                target, rotation, reverseXY);
    }

    /**
     * A width or height of 0 or less turns toScreen and toNormalized into no-ops.
     */
    public static void setViewSize(int width, int height) {
        Log.info("AcsInput", "viewUpdate(" + width + ", " + height + ")");
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Each of the six native sample types registers with native code; TextSample has no such hook.
     */
    public static void initNativeClasses() {
        KeySample.nativeClassInit();
        TouchFinger.nativeClassInit();
        TouchSample.nativeClassInit();
        MouseSample.nativeClassInit();
        SensorSample.nativeClassInit();
        JoypadSample.nativeClassInit();
    }

    /**
     * Every pointer is reported as a finger, whatever device produced the sample.
     */
    public static MotionEvent.PointerProperties makePointerProperties(int id) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = id;
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return properties;
    }

    public static MotionEvent.PointerProperties pointerProperties(int id) {
        return makePointerProperties(id);
    }

    /**
     * Pressure is 0 only for ACTION_UP; any other action, including a pointer-up, carries 1.
     */
    public static MotionEvent.PointerCoords makePointerCoords(int action, float x, float y) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = ((action == MotionEvent.ACTION_UP) ? 0f: 1f);
        return coords;
    }

    public static MotionEvent.PointerCoords pointerCoords(int action, float x, float y) {
        return makePointerCoords(action, x, y);
    }

    /**
     * Changes the sample in place and returns it, touching only the first fingerCount fingers. The
     * rotation is applied to normalized values before scaling: with reverseXY 1 and a 1080x1920
     * view, (0.2, 0.6) becomes (0.6, 0.8) and then (648, 1536).
     */
    public static TouchSample toScreen(TouchSample sample){
        if(viewWidth > 0 && viewHeight > 0) {
            for (int i = 0; i < sample.fingerCount; i++) {
                TouchFinger finger = sample.fingers[i];
                float tempX;
                if (reverseXY == 1) {
                    tempX = finger.x;
                    finger.x = finger.y;
                    finger.y = 1.0f - tempX;
                }else if (reverseXY == -1) {
                    tempX = finger.x;
                    finger.x = 1.0f - finger.y;
                    finger.y = tempX;
                }else if (reverseXY == -2) {
                    finger.x = 1.0f - finger.x;
                    finger.y = 1.0f - finger.y;
                }
                finger.x *= viewWidth;
                finger.y *= viewHeight;
            }
        }
        return sample;
    }

    /**
     * This is the inverse of toScreen for each reverseXY value: it divides by the view size first
     * and then undoes the rotation. With reverseXY 1, the pixels (648, 1536) become (0.6, 0.8) and
     * then (0.2, 0.6).
     */
    public static TouchSample toNormalized(TouchSample sample){
        if(viewWidth > 0 && viewHeight > 0) {
            for(int i = 0; i < sample.fingerCount; i++) {
                TouchFinger finger = sample.fingers[i];
                finger.x /= viewWidth;
                finger.y /= viewHeight;
                float tempX;
                if (reverseXY == 1) {
                    tempX = finger.x;
                    finger.x = 1.0f - finger.y;
                    finger.y = tempX;
                }else if (reverseXY == -1){
                    tempX = finger.x;
                    finger.x = finger.y;
                    finger.y = 1.0f - tempX;
                }else if (reverseXY == -2){
                    finger.x = 1.0f - finger.x;
                    finger.y = 1.0f - finger.y;
                }
            }
        }
        return sample;
    }

    public static class KeySample {
        public int id;
        public long downTime;
        public long eventTime;
        public int action;
        public int modifiers;
        public int keyCode;
        public int scanCode;

        public native static void nativeClassInit();

        public KeySample() {
        }

        /**
         * Starts the key tracker on the first key seen, then stores both times on the tracker
         * timeline. The id is left as it was, and the sample is returned for chaining.
         */
        public KeySample fromEvent(KeyEvent event) {
            keyTracker().startIfIdle();
            downTime = keyTracker().toTrackTime(event.getDownTime());
            eventTime = keyTracker().toTrackTime(event.getEventTime());
            action = event.getAction();
            modifiers = event.getModifiers();
            keyCode = event.getKeyCode();
            scanCode = event.getScanCode();
            return this;
        }

        public String toString() {
            return String.format("%d,%d,%d,%d,%d,%d,%d", id, downTime, eventTime, action, modifiers,
                    keyCode, scanCode);
        }

        /**
         * Only an ACTION_DOWN can start the tracker, and the result of startAt is ignored, so a
         * second down while the tracker is active keeps the old offset. The rebuilt event uses
         * repeat 0, device id -1, scan code 0 and flags 0.
         */
        public KeyEvent toKeyEvent() {
            keyTracker().startAt(action, downTime);
            long down = keyTracker().toEventTime(downTime);
            long event = keyTracker().toEventTime(eventTime);
            return new KeyEvent(down, event, action, keyCode, 0, modifiers,
                    -1, 0, 0, InputDevice.SOURCE_KEYBOARD);
        }
    }

    public static class JoypadSample {
        public int id;
        public int pid;
        public int buttons;
        public int x;
        public int y;
        public int rx;
        public int ry;
        public int throttle;
        public long timestamp;

        public static native void nativeClassInit();
    }

    public static class SensorSample {
        public int id;
        public int sensorType;
        public long timestamp;
        public int valueCount;
        public int accuracy;
        public final float[] values = new float[8];

        public native static void nativeClassInit();

        public SensorSample() {
        }

        /**
         * Copies at most eight values; extra values are dropped, and slots past valueCount keep
         * whatever an earlier call left. The timestamp comes from Clock.ntpTime, not from the
         * event.
         */
        public SensorSample fromEvent(int sensorType, SensorEvent event) {
            this.timestamp = Clock.ntpTime();
            this.sensorType = sensorType;
            this.valueCount = Math.min(values.length, event.values.length);
            this.accuracy = event.accuracy;
            for (int i = 0; i < valueCount; i++) {
                values[i] = event.values[i];
            }
            return this;
        }

        /**
         * Fills exactly six slots in the order accuracy, longitude, latitude, altitude, bearing,
         * speed, narrowing the doubles to float. The accuracy field holds the satellites extra, or
         * 0 when that extra or the whole bundle is absent.
         */
        public void fromLocation(int sensorType, Location event) {
            this.timestamp = Clock.ntpTime();
            this.sensorType = sensorType;
            Bundle bundle = event.getExtras();
            this.accuracy = (bundle != null) ? bundle.getInt("satellites"): 0;
            this.valueCount = 0;
            this.values[valueCount++] = event.getAccuracy();
            this.values[valueCount++] = (float)event.getLongitude();
            this.values[valueCount++] = (float)event.getLatitude();
            this.values[valueCount++] = (float)event.getAltitude();
            this.values[valueCount++] = event.getBearing();
            this.values[valueCount++] = event.getSpeed();
        }

        /**
         * Truncates data longer than eight values and leaves accuracy as an earlier call set it.
         */
        public void fromValues(int sensorType, float[] data) {
            this.timestamp = Clock.ntpTime();
            this.sensorType = sensorType;
            this.valueCount = Math.min(data.length, values.length);
            System.arraycopy(data, 0, values, 0, valueCount);
        }
    }

    public static class MouseSample {
        public int id;
        public long downTime;
        public long eventTime;
        public int action;
        public int buttons;
        public int wheel;
        public float x;
        public float y;

        public static native void nativeClassInit();
        public String toString() {
            return String.format("%d,%d,%d,%d,%d,%d,%.3f,%.3f", id, downTime, eventTime, action,
                    buttons, wheel, x, y);
        }
    }

    /**
     * A nonzero clock offset means a gesture or key sequence is in progress; reset returns the
     * tracker to idle.
     */
    public static class TimeTracker {
        public final Clock clock = new Clock();
        public long lastTime;
        public long baseTime;

        public boolean isActive() {
            return (clock.getOffset() != 0);
        }

        public void reset() {
            clock.setOffset(0);
            lastTime = baseTime = 0;
        }

        public long toEventTime(long trkTime) {
            return clock.toUtc(trkTime);
        }

        public long toTrackTime(long evtTime) {
            return clock.fromUtc(evtTime);
        }

        /**
         * Sets the offset to Clock.uptimeMillis() minus Clock.ntpTime() only while idle, so later
         * events in the same sequence share one offset.
         */
        public void startIfIdle() {
            if (clock.getOffset() == 0) {
                synchronized (clock) {
                    clock.setOffset(Clock.uptimeMillis() - Clock.ntpTime());
                }
            }
        }

        /**
         * Never moves backwards: if lastTime is 100 and the offset maps trkTime to 90, it returns
         * 100 and keeps 100.
         */
        public long advance(long trkTime) {
            long evtTime = clock.applyOffset(trkTime);
            if (evtTime > lastTime) {
                lastTime = evtTime;
            }
            return lastTime;
        }

        /**
         * Returns false only for an ACTION_DOWN that arrives while the tracker is already active;
         * any other action returns true without changing state. A fresh down sets the offset from
         * Clock.uptimeMillis() and the sample's track time.
         */
        public boolean startAt(int action, long trkTime) {
            if (action == MotionEvent.ACTION_DOWN) {
                synchronized (clock) {
                    if (clock.getOffset() != 0) {
                        return false;
                    }
                    clock.setOffset(Clock.uptimeMillis() - trkTime);
                    //lastTime is event time; baseTime is class MotionEvent's downTime
                    baseTime = lastTime = clock.applyOffset(trkTime);
                }
            }
            return true;
        }

        /**
         * An up or a cancel ends the sequence, so the next ACTION_DOWN can start the tracker
         * again.
         */
        public void onAction(int action) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                synchronized (clock) {
                    reset();
                }
            }
        }
    }

    public static class TouchFinger {
        public int id;
        public float x;
        public float y;

        public native static void nativeClassInit();

        public TouchFinger() {

        }
        public String toString() {
            return String.format("%d,%.3f,%.3f", id, x, y);
        }
    }

    public static class TouchSample {
        /**
         * Fingers are allocated once and reused; an event with more than 12 pointers would index
         * past the array and throw.
         */
        public static final int MAX_FINGER_COUNT = 12;
        public int id;
        public long downTime;
        public long eventTime;
        public int action;
        public int fingerCount;
        public final TouchFinger[] fingers = createFingers(MAX_FINGER_COUNT);

        public native static void nativeClassInit();
        public TouchSample() {
        }

        /**
         * Stores raw pointer positions from getX and getY; the action keeps any pointer-index bits
         * that getAction includes.
         */
        public TouchSample fromEvent(MotionEvent event) {
            touchTracker().startIfIdle();
            downTime = touchTracker().toTrackTime(event.getDownTime());
            eventTime = touchTracker().toTrackTime(event.getEventTime());
            action = event.getAction();
            fingerCount = event.getPointerCount();
            for(int i = 0; i < fingerCount; i++) {
                fingers[i].id = event.getPointerId(i);
                fingers[i].x = event.getX(i);
                fingers[i].y = event.getY(i);
            }
            return this;
        }

        public String toString() {
            String ans = String.format("%d,%d,%d,%d,%d", id, downTime, eventTime, action,
                    fingerCount);
            StringBuilder sb = new StringBuilder(ans);
            for(int i= 0; i < fingerCount; i++) {
                sb.append(",{").append(fingers[i]).append("}");
            }
            return sb.toString();
        }

        public static TouchFinger[] createFingers(int size) {
            TouchFinger[] list = new TouchFinger[size];
            for(int i = 0; i < list.length; i++) {
                list[i] = new TouchFinger();
            }
            return list;
        }

        /**
         * Writes a record that starts with type 5 and a size placeholder, then fills in the size
         * by absolute index. The size counts from the size field itself: 4+1+8+8+4+4 = 29 bytes
         * with no fingers, plus 12 per finger, so 12 fingers give 173. The id is cut to one byte.
         * The final flip makes the returned buffer readable from index 0, so anything written
         * earlier into the buffer is part of what gets read.
         */
        public ByteBuffer serialize(ByteBuffer ans) {
            ans.putShort((short) 5); //sample type
            int pos = ans.position();
            ans.putInt(0); //save sample size
            ans.put((byte)id);
            ans.putLong(downTime);
            ans.putLong(eventTime);
            ans.putInt(action);
            ans.putInt(fingerCount);
            for(int i = 0; i < fingerCount; i++) {
                ans.putInt(fingers[i].id);
                ans.putFloat(fingers[i].x);
                ans.putFloat(fingers[i].y);
            }
            int len = ans.position() - pos;
            ans.putInt(pos, len); //update sample size
            if ((len < 29) /*fc=0*/ || (len > 12*12+29)/*fc=MAX*/) {
                throw new RuntimeException("serialize error");
            }
            return (ByteBuffer) ((Buffer) ans).flip();
        }

        /**
         * Returns null for a down while a gesture is active, and for a non-down sample while idle.
         * The down time is the gesture's baseTime and the event time comes from advance, so it
         * never falls before an earlier one. onAction may reset the tracker before obtain, but
         * both times have already been read by then.
         */
        public MotionEvent toMotionEvent() {
            if(!touchTracker().startAt(this.action, this.downTime)) {
                Log.warn("AcsInput", "Already MotionEvent.ACTION_DOWN");
                return null;
            }
            if(!touchTracker().isActive()) {
                Log.warn("AcsInput", "Already MotionEvent.ACTION_UP");
                return null;
            }
            MotionEvent.PointerProperties[] properties =
                    new MotionEvent.PointerProperties[fingerCount];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingerCount];

            for (int i = 0; i < fingerCount; i++) {
                properties[i] = pointerProperties(fingers[i].id);
                coords[i] = pointerCoords(action, fingers[i].x, fingers[i].y);
            }
            long down = touchTracker().baseTime;
            long event = touchTracker().advance(this.eventTime);
            touchTracker().onAction(this.action);
            return MotionEvent.obtain(down, event, this.action, fingerCount, properties, coords,
                    0, 0, 1.0f, 1.0f, getDeviceId(), 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        }
    }

    /**
     * toString prints null for a missing text.
     */
    public static class TextSample {
        public int id;
        public String text;

        public String toString() {
            return id + "," + text;
        }
    }
}
