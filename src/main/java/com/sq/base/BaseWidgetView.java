/*
 * FrameLayout base whose constructors inflate the subclass layout into the view itself and hand
 * the result to initView, with optional EventBus registration while attached to a window.
 */
package com.sq.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseWidgetView extends FrameLayout {

    public BaseWidgetView(Context context) {
        super(context);
        inflateView(context);
    }

    public BaseWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public BaseWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    public abstract int getLayoutResId();

    public abstract void initView(View root);

    public final void inflateView(Context context) {
        // With this as root, inflate attaches the layout and returns this view; since it runs from
        // the superclass constructor, subclass fields are not yet initialized when initView runs.
        initView(View.inflate(context, getLayoutResId(), this));
    }

    /**
     * 默认不注册
     */
    public boolean needsEventBus() {
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register on attach and unregister on detach pair up only if needsEventBus returns the
        // same value both times.
        if (needsEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }
}
