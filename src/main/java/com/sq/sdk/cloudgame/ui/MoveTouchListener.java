/*
 * Moves a view (either an explicit target or the touched view) under the finger while keeping it
 * inside the measured screen bounds. On release, it can animate the target to the nearer left or
 * right edge. A short press with no real movement is turned into performClick on the touched view.
 * Screen size and the slop distance are measured lazily on first touch, and the screen size is
 * re-measured whenever an ACTION_DOWN sees a new orientation. onTouch always consumes the event.
 */
package com.sq.sdk.cloudgame.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sq.sdk.cloudgame.Utils;

/**
 * 自定义view的touch事件，拖动view在上下左右中选择位置,也可以切换点击事件点击
 */
public class MoveTouchListener implements View.OnTouchListener {

    public float touchOffsetX;//View.getX() - MotionEvent.getRawX()
    public float touchOffsetY;//View.getY() - MotionEvent.getRawY()

    public boolean reLayoutOnUp;//松开手时吸附到左右边缘
    public boolean moved = false;//是否触发移动事件，在松开手后，没有移动，触发点击事件
    /**
     * -1 means not yet measured. A null context leaves the width at -1, so the next touch measures
     * again.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;
    public int edgeSlop = -1;//移动距离达到这个数值才算作移动，否则松手时按点击处理
    public long downTime = 0L;
    /**
     * Starts at 0, so the first ACTION_DOWN under a portrait or landscape configuration
     * re-measures the screen.
     */
    public int lastOrientation;
    public View targetView;//处理移动的目标，而非事件触发的view

    public MoveTouchListener(boolean reLayoutOnUp) {
        this(reLayoutOnUp, null);
    }

    public MoveTouchListener(boolean reLayoutOnUp, View targetView) {
        this(reLayoutOnUp, true, targetView);
    }

    public MoveTouchListener(boolean reLayoutOnUp, boolean delayMoveOnDown, View targetView) {
        this.reLayoutOnUp = reLayoutOnUp;
        this.targetView = targetView;
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        if (-1 == screenWidth || -1 == screenHeight) {
            Context context = v.getContext();
            screenWidth = context == null ? -1 : Utils.getDisplayMetrics(context).widthPixels;
            screenHeight = Utils.getScreenHeight(v.getContext());
        }
        if (-1 == edgeSlop)
            edgeSlop = ViewConfiguration.get(v.getContext()).getScaledEdgeSlop();
        // getAction() is not masked, so secondary-pointer events, which carry a pointer index,
        // match no case and are ignored.
        int eventAction = event.getAction();
        View target = targetView == null ? v : targetView;
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Offset from finger to view origin. For example, a view at x=100 pressed at
                // rawX=130 gives -30; moving the finger to rawX=230 then places the view at 200.
                touchOffsetX = target.getX() - event.getRawX();
                touchOffsetY = target.getY() - event.getRawY();
                downTime = System.currentTimeMillis();
                moved = false;
                int orientation = target.getContext().getResources().getConfiguration().orientation;

                if (orientation != lastOrientation) {
                    Context context = v.getContext();
                    screenWidth = context != null ? Utils.getDisplayMetrics(context).widthPixels : -1;
                    screenHeight = Utils.getScreenHeight(v.getContext());
                    lastOrientation = orientation;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float newX, newY;
                newX = event.getRawX() + touchOffsetX;
                newY = event.getRawY() + touchOffsetY;
                // Lower bounds are clamped first, then upper ones. For example, with screenWidth
                // 1080 and a view width of 200, x stays between 0 and 880.
                if (newX <= 0) newX = 0;
                if (newY <= 0) newY = 0;
                    if (newX > screenWidth - target.getWidth())
                        newX = screenWidth - target.getWidth();
                    if (newY > screenHeight - target.getHeight())
                        newY = screenHeight - target.getHeight();

                    // Each event is compared with the view's current position, not the press
                    // position, and moved is only ever set to true. The view moves on every event
                    // even when moved stays false.
                    if (Math.abs(newX - target.getX()) >= edgeSlop ||
                            Math.abs(newY - target.getY()) >= edgeSlop) {
                        moved = true;
                    }

                onMove(target, newX, newY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (reLayoutOnUp) reLayout(target);
                // The tap test applies to both UP and CANCEL. It needs 200 ms or less since
                // ACTION_DOWN and no movement past the slop, and it clicks v, not the target.
                if (System.currentTimeMillis() - downTime <= 200L && !moved) {
                    v.performClick();
                }
                break;
        }
        // Consuming every event means the view's own click handling runs only through the
        // performClick above.
        return true;
    }

    /**
     * Compares the view's centre with half the screen width, using integer division. For example,
     * on a screen 1080 wide, a view at x=700 with width 200 has centre 800 > 540, so it animates
     * to x=880 over 300 ms; y is left unchanged.
     */
    public void reLayout(View v) {
        float help = v.getX() + v.getWidth() / 2;
        ObjectAnimator animation = ObjectAnimator.ofFloat(v, "x", help > screenWidth / 2 ?
                screenWidth - v.getWidth() : 0);
        animation.setDuration(300).start();
    }

    /**
     * Positions the view directly; a subclass can override it to move the view another way.
     */
    public void onMove(View v, float x, float y) {
        v.setX(x);
        v.setY(y);
    }
}
