package com.sq.sdk.cloudgame.widget.nav;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 导航栏旁的旋转按钮：切换界面的横竖屏
 */
public class RotationWidget extends TextView {

    public RotationWidget(Context context) {
        this(context, null);
    }

    public RotationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("⟳");
        setOnClickListener(v -> rotate());
    }

    public void rotate() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
