/*
 * Receives touch and key events for a view, each returning a boolean result.
 */
package com.cylara.acsdk.player;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public interface InputListener
{
    boolean onTouch(View view, MotionEvent event);
    boolean onKey(View view, KeyEvent event);
}
