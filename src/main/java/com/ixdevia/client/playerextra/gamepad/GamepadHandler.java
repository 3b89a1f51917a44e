/*
 * Turns gamepad and touch input into binary records through GamepadEvents and hands them to a
 * Callback. Key and motion events are first offered to mGamepadMapping; a true result means the
 * event was consumed and nothing is sent. Otherwise generic motion is always encoded, and key
 * events only when they are gamepad buttons. The mapping calls back into onTouchMotionEvent with
 * touch events, which are encoded with origin 0,0. All records share one buffer that the next
 * event overwrites, so the bytes passed to the callback are valid only until then.
 */
package com.ixdevia.client.playerextra.gamepad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class GamepadHandler implements StreamSdkW.TouchEventListener {

    public static final String TAG = "GamepadHandler";

    public Callback mCallback;
    /**
     * 1024 bytes fits the 89- and 45-byte records, and touch records of up to 111 pointers ((1024
     * − 18) / 9).
     */
    public byte[] mEventsBuffer;
    public StreamSdkW mGamepadMapping;

    public GamepadHandler(Context context, String configPath, Callback callback) {
        mCallback = callback;
        mEventsBuffer = new byte[1024];
        mGamepadMapping = new StreamSdkW(context, configPath, this);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // With no callback, the event is reported as unhandled and is not offered to the mapping.
        if (mCallback == null) return false;

        if (mGamepadMapping.onMotionEvent(event)) return true;

        int size = GamepadEvents.writeMotionEvent(mEventsBuffer, 0, event);
        mCallback.onInputEvent(mEventsBuffer, size);

        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mCallback == null) return false;

        int keyCode = event.getKeyCode();
        if (mGamepadMapping.onKeyEvent(event)) return true;

        // Keys that are not gamepad buttons return false, and no record is written for them.
        if (KeyEvent.isGamepadButton(keyCode)) {
            int size = GamepadEvents.writeKeyEvent(mEventsBuffer, 0, event);
            mCallback.onInputEvent(mEventsBuffer, size);
            return true;
        }

        return false;
    }

    @Override
    public void onTouchMotionEvent(MotionEvent event, int screenWidth, int screenHeight) {
        if (event == null || mCallback == null) return;
        // With origin 0,0 the touch divisors are exactly screenWidth and screenHeight.
        int size = GamepadEvents.writeTouchEvent(mEventsBuffer, 0, event, 0, 0, screenWidth, screenHeight);
        mCallback.onInputEvent(mEventsBuffer, size);
    }

    public void release() {
        mGamepadMapping.clearMappings();
    }


    public interface Callback {
        void onInputEvent(byte[] bytes, int size);
    }

}
