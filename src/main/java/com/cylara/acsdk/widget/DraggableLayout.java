/*
 * Lets this frame be dragged inside its parent by rewriting its margins from the touch events it
 * sees while intercepting, then snaps it to the nearer left or right edge on release. A down
 * records the raw pointer position and the time. A move starts a drag only after 100 ms and more
 * than 5 pixels of travel, and at that moment the bounds are taken from the parent's size. Each
 * later move shifts the margins by the raw delta, clamped to those bounds. Its layout params must
 * be MarginLayoutParams and its parent a ViewGroup, since both are cast unchecked.
 */
package com.cylara.acsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DraggableLayout extends FrameLayout {
    /**
     * Becomes true once the gesture passes the drag thresholds. Only the next ACTION_DOWN resets
     * it, so it still reads true after the up that ended a drag.
     */
    public boolean isDragging = false;
    public long pressTime = 0;

    /**
     * Raw screen coordinates of the down point, then of each move applied during a drag; move
     * deltas are measured against them.
     */
    public int lastRawX = 0;
    public int lastRawY = 0;

    /**
     * Largest margins that keep this view inside its parent. They stay zero until the first drag
     * starts.
     */
    public int maxMarginLeft = 0;
    public int maxMarginTop = 0;

    public DraggableLayout(Context context) {
        super(context);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The result is true only for an up that ends a drag; every other event falls through to
        // the FrameLayout behaviour.
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                result = handleActionUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(ev);
                break;
        }

        if (!result) {
            result = super.onInterceptTouchEvent(ev);
        }

        return result;
    }

    private boolean handleActionUp(MotionEvent ev) {
        if (isDragging) {
            // Snap to the nearer horizontal edge of the parent
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Only the horizontal position snaps, and the top margin is kept. Example: with
            // maxMarginLeft 600 the midpoint is 300, so a left margin of 300 snaps to 0 and 301
            // snaps to 600.
            if (params.leftMargin <= (maxMarginLeft >> 1)) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = maxMarginLeft;
            }

            setLayoutParams(params);
            invalidate();
        }

        // Returning true intercepts the up, so children receive a cancel instead of completing a
        // click after a drag.
        return isDragging;
    }

    private void handleActionMove(MotionEvent ev) {
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();

        // lastRawX/Y are not updated before a drag starts, so the distance is measured from the
        // down point. Example: 6 px of travel at 80 ms does nothing, but a later move at 120 ms
        // that is still more than 5 px away starts the drag.
        if (!isDragging && System.currentTimeMillis() - pressTime > 100 && (Math.abs(rawX - lastRawX) > 5 || Math.abs(rawY - lastRawY) > 5)) {
            isDragging = true;
            updateBounds();
        }

        if (isDragging) {
            // The first delta includes all travel since the down, so the view jumps to follow the
            // finger.
            moveBy(rawX - lastRawX, rawY - lastRawY);
            lastRawX = rawX;
            lastRawY = rawY;
        }
    }

    private void moveBy(int dx, int dy) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // centerX holds the new, still unclamped left margin.
        int centerX = params.leftMargin + dx;

        params.leftMargin = Math.max(centerX, 0);
        params.topMargin = Math.max(params.topMargin + dy, 0);

        // Taking max with 0 and then min with the bound keeps each margin in [0, max]. Example:
        // left 580 plus dx 40 gives 620, which becomes min(620, 600) = 600.
        params.leftMargin = Math.min(params.leftMargin, maxMarginLeft);
        params.topMargin = Math.min(params.topMargin, maxMarginTop);
        setLayoutParams(params);
        invalidate();
    }

    private void handleActionDown(MotionEvent ev) {
        lastRawX = (int) ev.getRawX();
        lastRawY = (int) ev.getRawY();
        isDragging = false;
        pressTime = System.currentTimeMillis();
    }

    private void updateBounds() {
        // The bounds are measured once per drag, so size changes during a drag are not picked up.
        ViewGroup parent = (ViewGroup) getParent();
        maxMarginLeft = parent.getWidth() - getWidth();
        maxMarginTop = parent.getHeight() - getHeight();
    }
}
