/*
 * Animator callback for the mini control bar: when an animation ends, in either direction, it
 * switches the bar's floating menu image to the close icon.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.galravex.telribex.R;

public class MiniBarAnimatorListener extends AnimatorListenerAdapter {
  public final CloudGameCtlBarMini miniBar;

  public MiniBarAnimatorListener(CloudGameCtlBarMini miniBar) {
    this.miniBar = miniBar;
  }

  @Override
  public void onAnimationEnd(Animator animation, boolean isReverse) {
    super.onAnimationEnd(animation, isReverse);
    miniBar.floatMenuImage.setImageResource(R.drawable.unisdk_ic_float_close);
  }
}
