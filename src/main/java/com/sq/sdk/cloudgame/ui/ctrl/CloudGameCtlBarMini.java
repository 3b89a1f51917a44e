/*
 * Builds a small movable floating control bar that sits partly off the left edge when idle and
 * offers a quality profile choice, quit, keep-streaming and a latency display. hideHandler drives
 * the sliding: SHOW moves the bar to x 0 and, unless it is collapsed, schedules HIDE after 3 s;
 * HIDE moves it to -20 dp. showMenuTemporarily is called from the move listener's reLayout and on
 * expansion, and restarts that cycle. A tap either slides an off-edge bar back or toggles between
 * the full menu and a half-hidden folded icon; menuVisible and menuCollapsed are shared by the
 * handler, touch and click code. setProfile takes JSON and recolors the latency text by level.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zallevan.client.api.CloudAppClient;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.FloatUIConfig;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.ui.MoveTouchListener;
import com.sq.sdk.cloudgame.ui.help.UIHelper;
import com.galravex.telribex.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CloudGameCtlBarMini extends FrameLayout {
    private static final int SHOW = 0;
    private static final int HIDE = 1;
    /**
     * True while the bar is slid in to x 0. While it is false, onTouch returns false, so a tap
     * reaches the click listener instead of the move listener.
     */
    public AtomicBoolean menuVisible = new AtomicBoolean(false);
    /**
     * True while the bar is folded to the half-hidden icon; while it is set, SHOW schedules no
     * automatic HIDE.
     */
    public AtomicBoolean menuCollapsed = new AtomicBoolean(false);
    public ViewGroup menuContainer;
    public ImageView floatMenuImage;
    public int barWidth;
    @SuppressLint("HandlerLeak")
    public Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("ObjectAnimatorBinding")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    ObjectAnimator.ofFloat(menuView, "x", 0).setDuration(300).start();
                    menuVisible.set(true);
                    if (!menuCollapsed.get()) {
                        hideHandler.sendEmptyMessageDelayed(HIDE, 3000);
                    }
                    break;
                case HIDE:
                    // HIDE leaves the bar 20 dp past the left edge, e.g. -40 px at density 2;
                    // because menuView is the bar itself, the whole bar moves.
                    ObjectAnimator.ofFloat(menuView, "x", -Utils.dip2px(getContext(), 20)).setDuration(300).start();
                    menuVisible.set(false);
                    break;
            }
        }
    };
    public View menuView;
    public TextView profileText;
    public TextView quitText;
    public TextView keepingStreamingText;
    public TextView rttText;
    public View selectedProfileView;
    public PopupWindow profilePopup;
    public int lastProfile = -1;
    public RTT rttLevel;
    /**
     * Shared by all four popup items. It moves the selected state to the tapped item, copies the
     * item's label into profileText, maps the item id to a profile number (auto 0, speed 1, normal
     * 2, high 3) for CloudAppClient.setProfile, then closes the popup.
     */
    public OnClickListener profileItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedProfileView != null && v != selectedProfileView) {
                selectedProfileView.setSelected(false);
            }
            selectedProfileView = v;
            v.setSelected(true);
            profileText.setText(((TextView) v).getText().toString());
            int id = v.getId();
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

    public CloudGameCtlBarMini(Context context) {
        this(context, null);
    }

    public CloudGameCtlBarMini(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudGameCtlBarMini(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public final void initView(Context context) {
        // Inflating with this as the root attaches the layout to the bar and returns the root, so
        // menuView is the bar itself.
        menuView = View.inflate(context, R.layout.unisdk_cloudplay_ctr_menu_mini, this);
        menuContainer = menuView.findViewById(R.id.float_menu_container);
        floatMenuImage = menuView.findViewById(R.id.float_menu);
        Bitmap floatBtnImg = getFloatBtnImg();
        // A null bitmap means no custom icon is configured, so the layout's own image stays.
        if (floatBtnImg != null) {
            floatMenuImage.setImageBitmap(null);
            floatMenuImage.setImageBitmap(floatBtnImg);
        }
        quitText = menuView.findViewById(R.id.float_quit);
        rttText = menuView.findViewById(R.id.float_rtt);
        profileText = menuView.findViewById(R.id.float_profile);
        keepingStreamingText = menuView.findViewById(R.id.float_keeping_streaming);
        profileText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfilePopup();
            }
        });
        quitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //多路复用,关闭云机
                if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
                    CloudAppClient.setKeepingTime(0);
                }
                CloudAppClient.stop();
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        keepingStreamingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike quit, this never calls stop. With multiplexing on it sets a keeping time
                // of 60*60*24*365 = 31,536,000 before finishing the Activity.
                if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
                    CloudAppClient.setKeepingTime(60 * 60 * 24 * 365);
                }
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        menuView.setOnTouchListener(new MoveTouchListener(true) {
            @Override
            public void onMove(View v, float deltaX, float deltaY) {
                super.onMove(v, deltaX, deltaY);
                // A move cancels the pending auto-hide so the bar does not slide away during the
                // move.
                hideHandler.removeMessages(HIDE);
            }

            @Override
            public void reLayout(View v) {
                showMenuTemporarily();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!menuVisible.get()) {
                    return false;
                }
                return super.onTouch(v, event);
            }
        });

        menuView.setOnClickListener(new OnClickListener() {
            @SuppressLint("ObjectAnimatorBinding")
            @Override
            public void onClick(View v) {
                // A negative x means the bar is off the edge, after HIDE or while folded, and the
                // tap only slides it back; e.g. a folded bar at -width/2 needs one tap to reach x
                // 0 and a second tap to expand.
                float left = menuView.getX();
                Log.d("CloudGameCtlBarMini", "LEFT === " + left);
                if (left < 0) {
                    hideHandler.sendEmptyMessage(SHOW);
                } else {
                    if (!menuCollapsed.get() && !menuCollapsed.get()) {
                        // Folding hides the menu items and fades the icon out. At the end of the
                        // fade-out it swaps the icon for the fold image, then fades it back in,
                        // each step taking 300 ms.
                        menuContainer.setVisibility(View.INVISIBLE);
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator animator = ObjectAnimator.ofFloat(floatMenuImage, "alpha", 1, 0);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                floatMenuImage.setImageBitmap(null);
                                floatMenuImage.setImageResource(R.drawable.unisdk_ctl_menu_fold);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(floatMenuImage, "alpha", 0, 1);
                        set.play(animator).before(animator2);
                        set.setDuration(300);
                        set.start();
                        // Posted to the UI queue; the shift uses the bar's width at that moment,
                        // e.g. a bar 120 px wide ends at x -60.
                        menuContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                menuContainer.setBackgroundResource(R.drawable.unisdk_ctl_fold_bg);
                                menuView.setX(-menuView.getWidth() / 2);
                            }
                        });
                        menuCollapsed.set(true);

                        // Clearing every queued message keeps a pending HIDE from moving the
                        // folded bar.
                        hideHandler.removeCallbacksAndMessages(null);
                    } else if (menuCollapsed.get() && menuCollapsed.get()) {
                        // Expanding restores the menu background and x 0, then restarts the
                        // auto-hide timer.
                        menuContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                menuContainer.setBackgroundResource(R.drawable.unisdk_ctl_menu_bg);
                                menuView.setX(0);
                            }
                        });
                        menuCollapsed.set(false);

                        showMenuTemporarily();
                    }
                }
            }
        });
    }

    /**
     * Clearing the queue first leaves only one HIDE pending, so repeated calls push the hide back
     * to 3 s after the latest call.
     */
    public final void showMenuTemporarily() {
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.sendEmptyMessage(SHOW);
        if (!menuCollapsed.get()) {
            hideHandler.sendEmptyMessageDelayed(HIDE, 3000);
        }
    }


    /**
     * Builds the popup and wires its four items only once, with auto preselected, then reuses it.
     * Being focusable and outside-touchable with a background drawable lets a touch outside
     * dismiss it.
     */
    public final void showProfilePopup() {
        if (profilePopup == null) {
            View root = inflate(getContext(), R.layout.streamsdk_layout_profile_list, null);
            TextView auto = root.findViewById(R.id.profile_auto);
            TextView speed = root.findViewById(R.id.profile_speed);
            TextView normal = root.findViewById(R.id.profile_normal);
            TextView high = root.findViewById(R.id.profile_high);

            profilePopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            profilePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            profilePopup.setOutsideTouchable(true);
            profilePopup.setTouchable(true);
            profilePopup.setFocusable(true);

            auto.setOnClickListener(profileItemClickListener);
            speed.setOnClickListener(profileItemClickListener);
            normal.setOnClickListener(profileItemClickListener);
            high.setOnClickListener(profileItemClickListener);
            auto.setSelected(true);
            selectedProfileView = auto;
        }
        int width = Utils.dip2px(getContext(), 80);
        // The x offset centers an 80 dp popup under profileText: at density 3 the popup is 240 px
        // wide, and a 120 px label gives -(240 - 120) / 2 = -60.
        profilePopup.showAsDropDown(profileText, -(width - profileText.getWidth()) / 2, 0);
    }

    /**
     * Returns the icon from the start config's FloatUIConfig.floatIconResId. It returns null when
     * there is no start config or no float config, and the layout's default icon is then used.
     */
    public Bitmap getFloatBtnImg() {
        Bitmap bitmap = null;
        StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (startConfig != null) {
            FloatUIConfig floatUIConfig = startConfig.getFloatUIConfig();
            if (floatUIConfig != null) {
                Log.i("CloudGameCtlBarMini", " getFloatBtnImg use other ");
                bitmap = UIHelper.getBitmapFromResId(getContext(), floatUIConfig.floatIconResId);
                return bitmap;
            }
        }
        Log.i("CloudGameCtlBarMini", " getFloatBtnImg use default ");
        return bitmap;
    }

    /**
     * Returns the custom icon bitmap's height in pixels. Without one, it returns the image view's
     * layout-params height, which can be a negative constant such as WRAP_CONTENT rather than a
     * size. It returns 0 when the view is null.
     */
    public int getFloatBtnImgHW() {
        int height = 0;
        Bitmap floatBtnImg = getFloatBtnImg();
        if (floatBtnImg != null) {
            height = floatBtnImg.getHeight();
        } else {
            if (null != floatMenuImage) {
                height = floatMenuImage.getLayoutParams().height;
            }
        }
        Log.i("CloudGameCtlBarMini", " getFloatBtnImgHW height =  " + height);
        return height;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued SHOW and HIDE messages so no slide animation runs on the detached bar.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
    }

    /**
     * Reads the "rtt" string, shows it as is and derives milliseconds: "120ms" gives 120, "2s"
     * gives 2000, and anything else gives 0. Below 100 ms is NICE, 100 to 200 ms is SLOW, and
     * above 200 ms is BAD.
     */
    public void setProfile(String profile) {
        try {
            JSONObject result = new JSONObject(profile);
            String rtt = result.optString("rtt");
            long millis = 0;
            // The "ms" test must come first because "ms" also contains "s". A value that fails to
            // parse, such as "1.5s", throws before the text is set and is only printed.
            if (rtt.contains("ms")) {
                millis = Long.valueOf(rtt.replace("ms", ""));
            } else if (rtt.contains("s")) {
                millis = 1000 * Long.valueOf(rtt.replace("s", ""));
            }
            Log.i("CloudGameCtlBarMini", "=====rttMS=====" + millis);
            rttText.setText(rtt);
            RTT rttLevel = null;
            if (millis < 100)
                rttLevel = RTT.NICE;
            else if (millis >= 100 && millis <= 200)
                rttLevel = RTT.SLOW;
            else
                rttLevel = RTT.BAD;
            // Color and tint are reapplied only when the level changes.
            if (rttLevel == this.rttLevel) return;
            this.rttLevel = rttLevel;

            int color;
            if (RTT.NICE == rttLevel) {
                color = Color.parseColor("#2691FF");
            } else if (RTT.SLOW == rttLevel) {
                color = Color.parseColor("#F09536");
            } else {
                color = Color.parseColor("#F50000");
            }
            rttText.setTextColor(color);
            // On API 23 and up the view's compound drawable tint is set; below that, the top
            // drawable (index 1) is tinted directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rttText.setCompoundDrawableTintList(ColorStateList.valueOf(color));
            } else {
                DrawableCompat.setTintList(rttText.getCompoundDrawables()[1], ColorStateList.valueOf(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Latency levels assigned by setProfile, each with its own text and icon color.
     */
    public enum RTT {
        NICE, SLOW, BAD,
    }
}
