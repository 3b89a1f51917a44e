/*
 * Expands the mini control bar: the menu container becomes visible and grows from width 0 to
 * barWidth while fading from 0.2 to full alpha over 500 ms.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.sq.sdk.cloudgame.Log;

/**
 * 展开菜单操作
 */
public class ShowMiniBarRunnable implements Runnable {
    public final CloudGameCtlBarMini bar;

    public ShowMiniBarRunnable(CloudGameCtlBarMini bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        /**
         * 展开菜单
         */
        if (bar.barWidth <= 0) {
            // barWidth is read from the container's current width only while it is not yet
            // positive, then kept for later runs and for HideMiniBarRunnable; a width of 0 here
            // leaves nothing to grow to.
            bar.barWidth = bar.menuContainer.getWidth();
        }

        Log.i("CloudGameCtlBarMini", "width  is " + bar.barWidth);

        AnimatorSet showSet = new AnimatorSet();
        ObjectAnimator showBar = ObjectAnimator.ofFloat(bar.menuContainer, "alpha", 0.2f, 1.0f);
        ValueAnimator showAnim = ValueAnimator.ofInt(0, bar.barWidth);
        showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams = bar.menuContainer.getLayoutParams();
                layoutParams.width = (Integer) valueAnimator.getAnimatedValue();
                bar.menuContainer.setLayoutParams(layoutParams);
            }
        });

        showSet.play(showBar).with(showAnim);

        showSet.setDuration(500);
        showSet.start();
        // Made visible right after the start so that the growth from width 0 can be seen.
        bar.menuContainer.setVisibility(View.VISIBLE);
    }
}
