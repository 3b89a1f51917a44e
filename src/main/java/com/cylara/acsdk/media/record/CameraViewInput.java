/*
 * Passes key and touch events from a bound camera view to an optional InputListener. The
 * constructor registers two named commands in callbacks, setUICallback and bindCameraView, which
 * set the listener and the view. An event is consumed only when a listener exists and returns
 * true. There is no orientation or size handling.
 */
package com.cylara.acsdk.media.record;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.acsdk.player.InputListener;

public final class CameraViewInput
        extends BaseFilter
        implements View.OnTouchListener, View.OnKeyListener {

    public View view;
    public InputListener callback;

    public CameraViewInput() {
        super("CameraViewInput", 2, null);
        registerCommands();
    }

    @Override
    public boolean process(Object cmdObj) {
        return false;
    }

    private void registerCommands() {
        callbacks.put("setUICallback", new FilterCallback<Object>() {
            @Override
            public void call(Object data) {
                if (data instanceof InputListener)
                    setCallback(CameraViewInput.this, (InputListener) data);
                else
                    setCallback(CameraViewInput.this, (InputListener) null);
            }
        });

        callbacks.put("bindCameraView", new FilterCallback<Object>() {
            @Override
            public void call(Object data) {
                if (data instanceof View)
                    bindView(CameraViewInput.this, (View) data);
                else
                    bindView(CameraViewInput.this, (View) null);
            }
        });
    }

    //=== View.OnKeyListener ===

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // With no callback this returns false, so the view handles the key itself; the keyCode
        // argument is not forwarded.
        return callback != null && callback.onKey(view, event);
    }

    //==== UI Events ====

    //=== View.OnTouchListener ===

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // As with keys, the event is consumed only when the listener returns true.
        return callback != null && callback.onTouch(view, event);
    }

    /**
     * Static entry point used by the bindCameraView command.
     */
    public static void bindView(CameraViewInput input, View view) {
        input.setView(view);
    }

    private void setView(View view) {
        // Any non-null view, including the one already bound, gets both listeners set again; null
        // clears them only when a view is bound.
        if (view != null) {
            this.view = view;
            this.view.setOnKeyListener(this);
            this.view.setOnTouchListener(this);
        } else if (this.view != null) {
            this.view.setOnKeyListener(null);
            this.view.setOnTouchListener(null);
            this.view = null;
        }
    }

    /**
     * Stores and returns the listener; null turns off forwarding of events.
     */
    public static InputListener setCallback(CameraViewInput input, InputListener cb) {
        return input.callback = cb;
    }
}
