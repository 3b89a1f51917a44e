package com.zallevan.client.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Drags a view (the touched one, or the target given) with the finger and, when asked, snaps it to the nearer
 * side edge of its parent on release. A touch that does not move stays a click for the view.
 */
public class DragTouchListener implements View.OnTouchListener {
    private final boolean snapToEdge;
    private final View target;
    private float downRawX, downRawY, startX, startY;
    private boolean dragging;

    public DragTouchListener(boolean snapToEdge) {
        this(snapToEdge, null);
    }

    public DragTouchListener(boolean snapToEdge, View target) {
        this.snapToEdge = snapToEdge;
        this.target = target;
    }

    /** The dragged view has moved to (x, y). */
    public void onDrag(View view, float x, float y) {
        view.setX(x);
        view.setY(y);
    }

    /** The drag is over (after the snap). */
    public void onDragEnd(View view) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View view = target != null ? target : v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = view.getX();
                startY = view.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    return false;
                }
                dragging = true;
                onDrag(view, startX + dx, startY + dy);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                v.setPressed(false);
                if (snapToEdge && view.getParent() instanceof ViewGroup) {
                    int parentWidth = ((ViewGroup) view.getParent()).getWidth();
                    float centre = view.getX() + view.getWidth() / 2f;
                    view.setX(centre < parentWidth / 2f ? 0 : parentWidth - view.getWidth());
                }
                onDragEnd(view);
                return true;
            default:
                return false;
        }
    }
}
