/*
 * Pairs a view with a private copy of a touch event made through MotionEvent.obtain, so it stays
 * valid after the caller's event is recycled; calling recycle frees that copy, and it must not be
 * used afterwards.
 */
package com.cylara.acsdk.media;

import android.view.MotionEvent;
import android.view.View;

public final class TouchEventHolder {
    public final View view;
    public final MotionEvent event;

    public TouchEventHolder(View view, MotionEvent event) {
        this.view = view;
        this.event = MotionEvent.obtain(event);
    }

    public void recycle() {
        event.recycle();
    }
}
