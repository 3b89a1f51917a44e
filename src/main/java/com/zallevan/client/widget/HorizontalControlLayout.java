/*
 * A floating control panel for a streaming view. It has a menu icon that slides in and out at the
 * screen edge, a strip of controls that widens and narrows beside it, a popup for choosing a
 * stream profile, a capture button, and a latency label tinted by level. A main-thread handler
 * performs the horizontal slides: message 0 moves the view to x = 0, message 1 moves it 20 dp past
 * the left edge, and a delayed message 1 acts as a three-second auto-hide. The collapsed flag
 * decides whether that auto-hide may be queued. Latency arrives from outside as a JSON string
 * through setProfile.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.DragTouchListener;
import com.zallevan.client.utils.Utils;
import com.galravex.telribex.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class HorizontalControlLayout extends FrameLayout {

    private View rootView;
    private ImageView menuIcon;
    private TextView rttText;
    private ViewGroup menuContainer;
    private TextView profileButton;
    private View selectedProfileView;

    /**
     * True once message 0 has slid the view to x = 0 and false after message 1 slides it off the
     * edge; while false the touch listener passes touches through so they become clicks instead of
     * drags.
     */
    private AtomicBoolean menuOpen = new AtomicBoolean(false);
    /**
     * True from collapseMenu until expandMenu, i.e. while the menu container is shown at its full
     * width; while true no auto-hide is scheduled.
     */
    private AtomicBoolean collapsed = new AtomicBoolean(false);
    /**
     * Bound to the main looper so the animations it starts touch views on the UI thread; pending
     * messages are cleared by openMenu, collapseMenu and onDetachedFromWindow.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Animates the absolute x of this view back to 0 over 300 ms, marks the panel
                    // open and re-arms the hide timer.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "x", 0);
                    animator.setDuration(300).start();

                    menuOpen.set(true);

                    scheduleAutoHide();
                }
                break;
                case 1: {
                    // The resulting negative x is what the click listener checks to decide that a
                    // tap should slide the panel back in.
                    ObjectAnimator animator =
                            ObjectAnimator.ofFloat(rootView, "x", -Utils.dpToPx(getContext(), 20));
                    animator.setDuration(300).start();
                    menuOpen.set(false);
                }
                break;
                default:

                    break;
            }
        }
    };

    public HorizontalControlLayout(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this layout as the attach root returns this layout itself, so rootView is
        // the widget and the handler's x animations move the whole control.
        rootView = inflate(context, R.layout.streamsdk_view_horizontain_control, this);
        menuContainer = rootView.findViewById(R.id.float_menu_container);
        menuIcon = rootView.findViewById(R.id.float_menu);
        TextView floatQuitButton = rootView.findViewById(R.id.float_quit);
        rttText = rootView.findViewById(R.id.float_rtt);
        profileButton = rootView.findViewById(R.id.float_profile);
        TextView floatShare = rootView.findViewById(R.id.float_share);
        View floatCapture = rootView.findViewById(R.id.float_capture);

        profileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfileList();
            }
        });

        // Drags are only handled while the panel is slid in; onDrag cancels the pending auto-hide
        // so the panel doesn't slide out mid-drag, and onDragEnd re-runs openMenu, animating x
        // back to 0 and restarting the timer.
        rootView.setOnTouchListener(new DragTouchListener(true) {
            @Override
            public void onDrag(View view, float deltaX, float deltaY) {
                super.onDrag(view, deltaX, deltaY);
                handler.removeMessages(1);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the view's own click handling
                // runs and a tap on the slid-out panel reaches the click listener.
                if (!menuOpen.get()){
                    return false;
                }else {
                    return super.onTouch(v, event);
                }
            }

            @Override
            public void onDragEnd(View view) {
                openMenu();
            }
        });

        // 点击监听
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative x means message 1 has moved the panel off the edge, so that tap only
                // slides it back; at x >= 0 each tap toggles the container, e.g. x = -40 slides
                // in, x = 0 with collapsed false calls collapseMenu.
                float left = rootView.getX();
                Log.d("HorizontalControlLayout", "LEFT === " + left);
                if (left < 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    if (!collapsed.get()) {
                        collapseMenu();
                    } else {
                        expandMenu();
                    }
                }
            }
        });

        floatCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("HorizontalControlLayout", "==== Capture === ");
                // Passes null as the first argument; on success it chains
                // pollingGetCaptureScreenshotUrl, and both outcomes are only logged, nothing
                // changes in the UI.
                CloudAppClient.requestCaptureScreenshot(null, new IRequestListener() {
                    @Override
                    public void onError(String error) {
                        com.cylara.utils.Log.info("HorizontalControlLayout", "requestCaptureScreenshot failed " + error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        com.cylara.utils.Log.info("HorizontalControlLayout", "requestCaptureScreenshot success  " + result);

                        CloudAppClient.pollingGetCaptureScreenshotUrl(new IRequestListener() {
                            @Override
                            public void onError(String error) {
                                com.cylara.utils.Log.info("HorizontalControlLayout", "pollingGetCaptureScreenshotUrl failed  " + error);
                            }

                            @Override
                            public void onSuccess(String result) {
                                com.cylara.utils.Log.info("HorizontalControlLayout", "pollingGetCaptureScreenshotUrl success  " + result);
                            }
                        });
                    }
                });
            }
        });
    }

    private void openMenu() {
        // Clears every pending message first so an earlier hide or slide cannot run after this
        // slide-in; message 0 itself also calls scheduleAutoHide.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(0);
        scheduleAutoHide();
    }

    private void scheduleAutoHide() {
        // While the container is widened the panel stays in place, so no hide is queued.
        if (collapsed.get()) {
            return;
        } else {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    private void collapseMenu() {
        if (collapsed.get()) {
            return;
        }
        // INVISIBLE rather than GONE keeps the container in layout, so the posted runnable can
        // read its measured width before animating it open.
        menuContainer.setVisibility(INVISIBLE);

        // Icon swap: alpha goes 1 to 0 in 300 ms, the drawable is replaced when that half ends,
        // then 0 to 1 in another 300 ms, since setDuration on the set applies to each child.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(menuIcon, "alpha", 1f, 0f);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                menuIcon.setImageResource(R.drawable.streamsdk_ic_float_close);
            }
        });
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(menuIcon, "alpha", 0, 1f);

        animatorSet.play(fadeOut).before(fadeIn);
        animatorSet.setDuration(300);
        animatorSet.start();

        // 再执行伸展动画效果
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                // Only the first positive measurement is cached, because after expandMenu leaves
                // the layout width at 0 getWidth would return 0; e.g. the first run measures 240
                // px and later runs reuse 240 instead of animating 0 to 0.
                if (containerWidth <= 0) {
                    containerWidth = menuContainer.getWidth();
                }
                Log.i("HorizontalControlLayout", "width  is " + containerWidth);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(menuContainer, "alpha", 0.2f, 1f);
                ValueAnimator anim = ValueAnimator.ofInt(0, containerWidth);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams layoutParams = menuContainer.getLayoutParams();
                        layoutParams.width = (int) (animation.getAnimatedValue());
                        menuContainer.setLayoutParams(layoutParams);
                    }
                });
                animatorSet.play(alphaAnim).with(anim);
                animatorSet.setDuration(500);
                animatorSet.start();
                menuContainer.setVisibility(VISIBLE);
            }
        });

        // Set synchronously, before the posted runnable runs, and the handler is cleared so no
        // pending hide slides the widened panel away.
        collapsed.set(true);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Full width of the menu container in pixels; -1 until the first collapseMenu measures it.
     */
    private int containerWidth = -1;

    private void expandMenu() {
        if (!collapsed.get()) {   // 非折叠状态
            return;
        }

        // Reverses collapseMenu: shrinks the container from containerWidth to 0 while fading to
        // 0.2 alpha over 500 ms, sets it GONE when the set ends, and swaps the icon back with the
        // same 300 + 300 ms fade.
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                Log.i("HorizontalControlLayout", "width  is " + containerWidth);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(menuContainer, "alpha", 1f, 0.2f);
                ValueAnimator anim = ValueAnimator.ofInt(containerWidth, 0);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams layoutParams = menuContainer.getLayoutParams();
                        layoutParams.width = (int) (animation.getAnimatedValue());
                        menuContainer.setLayoutParams(layoutParams);
                    }
                });
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        super.onAnimationEnd(animation, isReverse);
                        menuContainer.setVisibility(View.GONE);
                    }
                });
                animatorSet.play(alphaAnim).with(anim);
                animatorSet.setDuration(500);
                animatorSet.start();

                // 同时执行图标切换回菜单图标的动画
                {
                    AnimatorSet iconAnimatorSet = new AnimatorSet();

                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(menuIcon, "alpha", 1f, 0f);
                    fadeIn.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation, boolean isReverse) {
                            super.onAnimationEnd(animation, isReverse);
                            menuIcon.setImageResource(R.drawable.streamsdk_float_menu_control);
                        }
                    });
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(menuIcon, "alpha", 0, 1f);

                    iconAnimatorSet.play(fadeIn).before(fadeOut);
                    iconAnimatorSet.setDuration(300);
                    iconAnimatorSet.start();
                }
            }
        });

        // Clearing the flag before openMenu lets scheduleAutoHide queue the three-second hide
        // again.
        collapsed.set(false);
        openMenu();
    }

    /**
     * Created lazily on first use and reused afterwards, so the selected item persists between
     * showings.
     */
    private PopupWindow profilePopup;

    private void showProfileList() {
        // The first build marks the automatic item as selected; a focusable popup with a
        // transparent background and outside touches enabled is dismissed by a tap outside it.
        if (profilePopup == null) {
            View profileListView = inflate(getContext(), R.layout.streamsdk_layout_profile_list, null);
            TextView autoItem = profileListView.findViewById(R.id.profile_auto);
            TextView speedItem = profileListView.findViewById(R.id.profile_speed);
            TextView normalItem = profileListView.findViewById(R.id.profile_normal);
            TextView highItem = profileListView.findViewById(R.id.profile_high);
            profilePopup = new PopupWindow(profileListView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            profilePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            profilePopup.setOutsideTouchable(true);
            profilePopup.setTouchable(true);
            profilePopup.setFocusable(true);
            autoItem.setOnClickListener(profileClickListener);
            speedItem.setOnClickListener(profileClickListener);
            normalItem.setOnClickListener(profileClickListener);
            highItem.setOnClickListener(profileClickListener);
            // 默认是自动
            autoItem.setSelected(true);
            selectedProfileView = autoItem;
        }

        // Shifts the popup left by half of (80 dp minus the button width); e.g. at density 2 with
        // a 100 px button, offset = 160 - 100 = 60 and the popup is drawn 30 px left of the
        // button's left edge.
        int offset = Utils.dpToPx(getContext(), 80) - profileButton.getWidth();
        profilePopup.showAsDropDown(profileButton, -offset / 2, 0);
    }

    /**
     * Single selection among the four items: the previous view is deselected only when a different
     * one is tapped, the tapped label is copied into the latency text until the next setProfile
     * call overwrites it, and the view id picks the profile index 0 to 3.
     */
    private OnClickListener profileClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedProfileView != null && view != selectedProfileView) {
                selectedProfileView.setSelected(false);
            }
            selectedProfileView = view;
            selectedProfileView.setSelected(true);
            rttText.setText(((TextView) view).getText().toString());

            int id = view.getId();
            if (id == R.id.profile_auto) {
                CloudAppClient.setProfile(0);
            } else if (id == R.id.profile_speed) {
                CloudAppClient.setProfile(1);
            } else if (id == R.id.profile_normal) {
                CloudAppClient.setProfile(2);
            } else if (id == R.id.profile_high) {
                CloudAppClient.setProfile(3);
            }

            if (profilePopup != null && profilePopup.isShowing()) {
                profilePopup.dismiss();
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending slide messages so no animation starts on a view that has left the window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads the rtt field of a JSON string, shows it as text, and recolours the label and its
     * compound drawables only when the latency level changes.
     */
    public void setProfile(String profile) {
        try {
            JSONObject obj = new JSONObject(profile);
            String rtt = obj.optString("rtt");
            long rttMS = 0;
            // The ms suffix must be tested first because it also contains s; e.g. "45ms" gives 45
            // and "2s" gives 2000, while a value with neither suffix or a missing field gives 0
            // (NICE); a non-integer such as "1.5s" throws, which the catch below swallows before
            // the text is updated.
            if (rtt.contains("ms")) {
                rttMS = Long.valueOf(rtt.replace("ms", ""));
            } else if (rtt.contains("s")) {
                rttMS = 1000 * Long.valueOf(rtt.replace("s", ""));
            }

            Log.i("HorizontalControlLayout", "=====rttMS=====" + rttMS);

            rttText.setText(rtt);

            RTT level = rttLevel(rttMS);
            // currentRtt starts null, so the first call always applies a colour; later calls at
            // the same level skip the tint work.
            if (level == currentRtt) {
                return;
            }

            currentRtt = level;
            int color = rttColor(level);

            rttText.setTextColor(color);
            // API 23 and up tint every compound drawable through the TextView; older versions tint
            // only the top drawable, index 1 of the left, top, right, bottom array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rttText.setCompoundDrawableTintList(ColorStateList.valueOf(color));
            } else {
                DrawableCompat.setTintList(rttText.getCompoundDrawables()[1], ColorStateList.valueOf(color));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RTT currentRtt;

    /**
     * Below 100 ms is NICE, 100 to 200 inclusive is SLOW, above 200 is BAD; e.g. 150 gives SLOW
     * and 201 gives BAD.
     */
    private RTT rttLevel(long rtt) {
        return rtt < 100 ? RTT.NICE : (rtt >= 100 && rtt <= 200 ? RTT.SLOW : RTT.BAD);
    }

    /**
     * Maps each level to one fixed colour used for both the text and the drawable tint.
     */
    private int rttColor(RTT rtt) {
        return RTT.NICE == rtt ? Color.parseColor("#2691FF") : (RTT.SLOW == rtt ? Color.parseColor("#F09536") : Color.parseColor("#F50000"));
    }

    public enum RTT {
        NICE, SLOW, BAD
    }

    /**
     * True from collapseMenu until the next expandMenu.
     */
    public boolean isCollapsed() {
        return collapsed.get();
    }

    /**
     * Runs the same click logic as a tap: slide in when x is negative, otherwise toggle the
     * container.
     */
    public void performMenuClick() {
        rootView.callOnClick();
    }
}
