/*
 * Collapses the mini control bar with two animations started together. The menu container shrinks
 * from barWidth to 0 while fading to 0.2 alpha, then becomes GONE; the float menu image fades out,
 * switches to the control icon and fades back in. barWidth is the value ShowMiniBarRunnable
 * stored.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.sq.sdk.cloudgame.Log;
import com.galravex.telribex.R;

/**
 * 收缩动作
 */
public class HideMiniBarRunnable implements Runnable {
    public final CloudGameCtlBarMini bar;

    public HideMiniBarRunnable(CloudGameCtlBarMini bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        Log.i("CloudGameCtlBarMini", "width  is " + bar.barWidth);

        // 收缩菜单
        AnimatorSet hideSet = new AnimatorSet();
        ObjectAnimator hideBar = ObjectAnimator.ofFloat(bar.menuContainer, "alpha", 1.0f, 0.2f);

        // Each animated value is written into the container's layout params as its width, for
        // example counting from 240 down to 0 pixels.
        ValueAnimator hideAnima = ValueAnimator.ofInt(bar.barWidth, 0);

        hideAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final ViewGroup.LayoutParams layoutParams = bar.menuContainer.getLayoutParams();
                layoutParams.width = (Integer) valueAnimator.getAnimatedValue();
                bar.menuContainer.setLayoutParams(layoutParams);
            }
        });

        // GONE is applied only after both parts finish, so the container stays visible while it
        // shrinks.
        hideSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                bar.menuContainer.setVisibility(View.GONE);
            }
        });

        hideSet.play(hideBar).with(hideAnima);

        // The 500 ms applies to each child, so the fade and the shrink run side by side.
        hideSet.setDuration(500);
        hideSet.start();


        AnimatorSet offset = new AnimatorSet();
        final ObjectAnimator imgFadeOut = ObjectAnimator.ofFloat(bar.floatMenuImage, "alpha", 1.0f, 0.0f);
        imgFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                // The icon is swapped while the image is fully transparent.
                bar.floatMenuImage.setImageResource(R.drawable.unisdk_float_menu_control);
            }
        });
        final ObjectAnimator imgFadeIn = ObjectAnimator.ofFloat(bar.floatMenuImage, "alpha", 0.0f, 1.0f);

        offset.play(imgFadeOut).before(imgFadeIn);

        // Each half takes 300 ms, so the icon changes at 300 ms and the image is back at full
        // alpha at 600 ms.
        offset.setDuration(300);
        offset.start();
    }
}
