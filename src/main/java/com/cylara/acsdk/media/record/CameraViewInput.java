package com.cylara.acsdk.media.record;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.media.Command;
import com.cylara.acsdk.media.MediaComponent;
import com.cylara.acsdk.player.InputListener;

public final class CameraViewInput
        extends MediaComponent
        implements View.OnTouchListener, View.OnKeyListener {

    public View view;
    public InputListener callback;

    public CameraViewInput() {
        super("CameraViewInput", 2, null);
        registerCommands();
    }

    @Override
    public boolean handleCommand(Object cmdObj) {
        return false;
    }

    private void registerCommands() {
        commands.put("setUICallback", new Command() {
            @Override
            public void invoke(Object data) {
                if (data instanceof InputListener)
                    setCallback(CameraViewInput.this, (InputListener) data);
                else
                    setCallback(CameraViewInput.this, (InputListener) null);
            }
        });

        commands.put("bindCameraView", new Command() {
            @Override
            public void invoke(Object data) {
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
        return callback != null && callback.onKey(view, event);
    }

    //==== UI Events ====

    //=== View.OnTouchListener ===

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return callback != null && callback.onTouch(view, event);
    }

    public static void bindView(CameraViewInput input, View view) {
        input.setView(view);
    }

    private void setView(View view) {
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

    public static InputListener setCallback(CameraViewInput input, InputListener cb) {
        return input.callback = cb;
    }
}
