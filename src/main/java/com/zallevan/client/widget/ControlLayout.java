/*
 * A floating control button that sits at the left edge and opens a side menu held in a separate
 * container, which is looked up by id in the host Activity. A main-thread Handler slides this
 * whole layout in to x = 0 (message 0) and, three seconds later, back out to 40dp past the left
 * edge (message 1). panelVisible records which of the two positions was last set. Tapping while
 * slid out only brings the panel in, and tapping while shown toggles the menu, which scales and
 * fades the container from its left-middle pivot. menuOpen stops both slide messages, so an open
 * menu keeps the panel in view.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallevan.client.player.DragTouchListener;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ControlLayout extends FrameLayout {

    public ImageView menuControl;
    /**
     * This is set true when expandMenu starts and false as soon as collapseMenu starts, before the
     * shrink animation finishes.
     */
    public AtomicBoolean menuOpen = new AtomicBoolean(false);
    /**
     * This is true after a slide-in and false after a slide-out, and it decides whether dragging
     * is allowed.
     */
    public AtomicBoolean panelVisible = new AtomicBoolean(false);
    /**
     * The container is not a child of this layout. It stays null until onAttachedToWindow or the
     * first drag looks it up.
     */
    public ViewGroup anchorContainer;
    public AnimatorSet animatorSet;
    public int menuWidth;
    public int menuHeight;
    public View controlView;

    private int getLayerId() {
        return R.id.anchor_container;
    }

    public ControlLayout(Context context) {
        this(context, null);
    }

    public ControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        setClipChildren(false);

        Context context = getContext();
        controlView = View.inflate(context, R.layout.streamsdk_view_control, this);

        // The menu has a fixed size of 132 by 222 dp. expandMenu applies it to the container, and
        // it is also used to center the container vertically on the button.
        menuWidth = Utils.dpToPx(context, 132);
        menuHeight = Utils.dpToPx(context, 222);

        menuControl = controlView.findViewById(R.id.menu_control);
        menuControl.setOnTouchListener(new DragTouchListener(true, this) {
            @Override
            public void onDrag(View view, float x, float y) {
                super.onDrag(view, x, y);
                if (anchorContainer == null) {
                    attachAnchor();
                }
                // The container follows the drag: it is centered vertically on this layout and
                // placed 20dp to the right of x. For example, a height of 100px and a menuHeight
                // of 666px give y + 50 - 333, which is y - 283.
                anchorContainer.setY(y + ControlLayout.this.getHeight() / 2 - menuHeight / 2);
                anchorContainer.setX(x + Utils.dpToPx(ControlLayout.this.getContext(), 20));
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false while hidden passes the event on to the view's normal handling,
                // so the tap reaches the click listener instead of starting a drag.
                if (!panelVisible.get()) {
                    return false;
                }
                return super.onTouch(v, event);
            }

            @Override
            public void onDragEnd(View view) {
                // After a drag, this slides the panel in (no movement if it is already at 0) and
                // restarts the three-second hide timer.
                showAndScheduleHide();
            }
        });
        menuControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getX here is the ControlLayout's own x. A negative x means message 1 has moved
                // it out.
                float left = getX();
                Log.info("mMenuControl", "LEFT === " + left);
                if (left < 0) {
                    // While slid out, the first tap only reveals the panel; a second tap opens the
                    // menu.
                    handler.sendEmptyMessage(0);
                } else {
                    toggleMenu();
                }
            }
        });
    }

    private void attachAnchor() {
        findAnchorContainer();
    }

    /**
     * This queues a hide three seconds later without clearing earlier messages;
     * showAndScheduleHide clears them first.
     */
    private void scheduleAutoHide() {
        handler.sendEmptyMessageDelayed(1, 3 * 1000);
    }

    // 0: slide the panel into view, 1: slide it back out to the left edge
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both cases do nothing while the menu is open. Case 0 also schedules the next hide,
            // so the panel slides out three seconds after it appears.
            switch (msg.what) {
                case 0:
                    if (!menuOpen.get()) {
                        ObjectAnimator.ofFloat(ControlLayout.this,
                                "x", 0)
                                .setDuration(300)
                                .start();
                        panelVisible.set(true);
                        scheduleAutoHide();
                    }
                    break;
                case 1:
                    if (!menuOpen.get()) {
                        // The panel moves to 40dp left of its parent's left edge. This negative x
                        // is what the click listener checks.
                        ObjectAnimator.ofFloat(ControlLayout.this,
                                "x", -Utils.dpToPx(getContext(), 40))
                                .setDuration(300)
                                .start();
                        panelVisible.set(false);
                    }
                    break;
            }
        }
    };

    private void collapseMenu() {
        if (!menuOpen.get())
            return;
        // Cancelling a running expand stops two animator sets from fighting over the container's
        // scale and alpha.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(anchorContainer, "scaleX", 1f, 0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(anchorContainer, "scaleY", 1f, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(anchorContainer, "alpha", 1f, 0f);
        // The left-middle pivot makes the menu shrink toward the button side.
        anchorContainer.setPivotX(0);
        anchorContainer.setPivotY(anchorContainer.getHeight() / 2);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.play(objectAnimator).with(alpha).with(animator);
        animatorSet.setDuration(300);
        animatorSet.start();
        // When the shrink ends, the container is hidden and the panel is slid in with a fresh hide
        // timer, which was held off while the menu was open.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (anchorContainer != null) {
                    anchorContainer.setVisibility(GONE);
                }
                showAndScheduleHide();
            }
        });
        menuOpen.set(false);
    }

    private void findAnchorContainer() {
        // The cast requires the Context to be an Activity. The search covers the whole Activity
        // view tree, not just this layout.
        anchorContainer = ((Activity) getContext()).findViewById(getLayerId());
    }

    private void showAndScheduleHide() {
        // Clearing every pending message drops stale hides, so the panel stays in view for a full
        // three seconds after the last interaction.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
        scheduleAutoHide();
    }

    private void expandMenu() {

        if (menuOpen.get())
            return;

        // Cancelling fires the collapse set's end listener, which sets the container to GONE. This
        // step must come before the container is made VISIBLE below.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();

        // The cast requires the container's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) anchorContainer.getLayoutParams();
        layoutParams.width = menuWidth;
        layoutParams.height = menuHeight;
        anchorContainer.setLayoutParams(layoutParams);

        anchorContainer.setVisibility(VISIBLE);
        anchorContainer.setY(getY() + getHeight() / 2 - menuHeight / 2);
        anchorContainer.setX(getX() + Utils.dpToPx(getContext(), 20));

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(anchorContainer, "scaleX", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(anchorContainer, "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(anchorContainer, "alpha", 0f, 1.0f);

        anchorContainer.setPivotX(0);
        // menuHeight is used here because the new layout size may not be applied yet, so getHeight
        // could still return the old value.
        anchorContainer.setPivotY(menuHeight / 2);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.play(objectAnimator).with(alpha).with(animator);
        animatorSet.setDuration(300);
        animatorSet.start();
        menuOpen.set(true);
    }

    public void toggleMenu() {

        if (!menuOpen.get()) {
            expandMenu();
        } else {
            collapseMenu();
        }
    }

    /**
     * Long clicks are forwarded to the button, because the button receives the touches that land
     * on it.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        menuControl.setOnLongClickListener(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The container is looked up on attach, when the Activity's view tree can be searched.
        attachAnchor();
    }
}
