/*
 * Base filter for views that show video and take input. Its constructor registers three named
 * commands in callbacks: setUICallback, changeOrientation and bindVideoView. Touch events go to an
 * optional InputListener and then to AcsInputEx, unless input is disabled in AcsConfig. applySize
 * reads the packed state to order width and height and then passes orientation and option to
 * AcsInputEx.
 */
package com.cylara.acsdk.media.play;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.media.FilterCallback;
import com.cylara.acsdk.player.InputListener;

public abstract class ViewInput
        extends com.cylara.acsdk.media.BaseFilter
        implements View.OnTouchListener {

    public View view;
    public InputListener callback;

    public final AcsInputEx input;
    /**
     * Read once in the constructor; later config changes are not seen by this instance.
     */
    public final boolean inputEnabled;

    public ViewInput(String tag) {
        super(tag, 2, null);
        input = new AcsInputEx();
        inputEnabled = !com.cylara.acsdk.AcsConfig.getInstance().isInputDisabled();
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
                // Any value that is not an InputListener, null included, clears the callback.
                if (data instanceof InputListener)
                    setCallback(ViewInput.this, (InputListener) data);
                else
                    setCallback(ViewInput.this, null);
            }
        });

        callbacks.put("changeOrientation", new FilterCallback<Object>() {
            @Override
            public void call(Object data) {
                if (data instanceof Point) {
                    // Only the Point's y is stored, as the whole packed state; for example y =
                    // 0x0201 gives orientation 1 and option 2, and x is ignored.
                    setState(ViewInput.this, ((Point) data).y);
                    if (view != null)
                        applySize(view.getWidth(), view.getHeight());
                }
            }
        });

        callbacks.put("bindVideoView", new FilterCallback<Object>() {
            @Override
            public void call(Object data) {
                if (data instanceof View)
                    setView((View) data);
                else
                    setView((View) null);
            }
        });
    }

    //=== View.OnTouchListener ===

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The listener is told about the event, but what it returns is ignored.
        if (callback != null)
            callback.onTouch(view, event);
        // When input is disabled the event is still consumed by returning true, so the view never
        // handles it.
        if (inputEnabled)
            return input.onTouch(view, event);
        else
            return true;
    }

    //==== UI State ====

    // Low byte holds the orientation, the next byte an option value
    public int state = -1;

    /**
     * Stores and returns the value unchanged; the starting value -1 decodes as orientation 255 and
     * option 255.
     */
    public static int setState(ViewInput input, int state) {
        return input.state = state;
    }

    private int option() {
        return (state >> 8) & 0xff;
    }

    private int orientation() {
        return state & 0xff;
    }

    public static InputListener setCallback(ViewInput input, InputListener cb) {
        return input.callback = cb;
    }

    public void applySize(int w, int h) {
        int ori = orientation();
        int opt = option();

        // Orientation 1 makes width the shorter side, so 1920 by 1080 becomes 1080 by 1920, and
        // orientation 2 makes it the longer side, 1920 by 1080. Any other orientation leaves the
        // video size alone but is still passed on below.
        if (ori == 1) {
            int width = w > h ? h : w, height = w > h ? w : h;
            com.cylara.acsdk.adapter.ActivityAdapter.getInstance().setVideoSize(width, height);
        } else if (ori == 2) {
            int width = w > h ? w : h, height = w > h ? h : w;
            com.cylara.acsdk.adapter.ActivityAdapter.getInstance().setVideoSize(width, height);
        }
        AcsInputEx.setOrientation(ori, opt);
    }

    public abstract void setView(View view);
}
