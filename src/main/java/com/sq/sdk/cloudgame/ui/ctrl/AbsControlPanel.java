/*
 * Builds a floating control overlay for a cloud-streamed device session: a draggable float button,
 * a menu area filled from a subclass layout, and two popups, one for picture-quality tiers and one
 * for switching devices. Construction resolves the signal icon ids, inflates the views, wires the
 * float button and starts with the menu hidden. After that, a main-thread handler slides the
 * button in and, about two seconds later, back out. bindMenuListeners and setBaseConfig store the
 * StartConfig; its FloatUIConfig can override layouts, icons, colors, gravity and popup placement,
 * and its user phone id keys the SpConst values that restoreMenuStates reads and that a tier click
 * writes. restoreMenuStates, showQualityPopup and a tier click dereference startConfig without a
 * null check, so it must be set first. setRttInfo turns latency text into one of three RTT tiers,
 * and that tier picks the label color and the float button background.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevan.client.api.CloudAppClient;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.sdk.cloudgame.FloatUIConfig;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.ui.MoveTouchListener;
import com.galravex.telribex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Subclasses supply the menu layout through getCustomViewLayoutId and decide how expandMenu and
 * collapseMenu show the menu. Everything else here reaches the menu through those two hooks, for
 * example the float button click, a tier click and a tap on the danmaku layer.
 */
public abstract class AbsControlPanel extends FrameLayout {

    /**
     * Reassigned in initView to the runtime subclass's simple name. Because it is static, it holds
     * the name of whichever panel was built last, shared across all instances.
     */
    public static String TAG = "AbsControlPanel";

    /**
     * Latency text colors indexed as NICE 0, SLOW 1, BAD 2. rttColors starts out pointing at this
     * array, and setRttText reads only index 0 of it directly.
     */
    public static final String[] DEFAULT_RTT_COLORS = new String[]{ "#4CAF50","#F09536","#F50000"};

    /**
     * 组件视图
     **/
    public FrameLayout componentLayout;
    /**
     * Both inflate calls in initView attach to their parent and return that parent, so this ends
     * up being componentLayout itself. Hiding it hides the whole menu container. Every menu button
     * lookup goes through it, so most methods need it non-null.
     */
    public View rootComponentsView;
    /**
     * Currently selected quality tier view. It may belong to the menu, to a popup, or to a
     * detached list made by createProfileListView, which is why profileClickListener compares ids
     * rather than references.
     */
    public View selectedProfileView;
    public TextView floatButton;
    public View danmakuView;
    public PopupWindow profilePopupWindow;
    public PopupWindow deviceListPopupWindow;
    /**
     * Zero until setComponentViewGravity is called. CENTER centers the quality popup and BOTTOM
     * pins the device list to the window bottom; any other value makes both popups drop down from
     * the clicked view.
     */
    public int componentViewGravity;
    /**
     * When true, restoreMenuStates marks the same-screen button selected. It never deselects it.
     */
    public boolean allowTphdShareBtn;
    public ShownListener shownListener;
    public int currentOrientation;
    public StartConfig startConfig;
    public View.OnClickListener menuClickListener;

    public int deviceSize;
    /**
     * Copied from StartConfig in setBaseConfig. showDeviceList draws the row with this index as
     * the current device.
     */
    public int devicePosition;
    public int[] tempLocation = new int[2];
    /**
     * Float button position from FloatUIConfig, stored as truncated ints. It is used three ways:
     * as layout margins in setFloatButtonLocation, through Utils.dip2px as the x target of the
     * slide-out animation, and as the y restored on turning to landscape.
     */
    public int[] floatButtonLocation = new int[2];
    public AtomicBoolean buttonShown = new AtomicBoolean(false);
    /**
     * buttonShown is set by the handler's show and hide messages. While menuExpanded is true,
     * sendHideMessage schedules no slide-out, so the button stays put while the menu is open.
     */
    public AtomicBoolean menuExpanded = new AtomicBoolean(false);

    /**
     * Chains to the three-argument constructor, which already runs initResImg, initView,
     * initListeners and hideMenuView; the extra initResImg call rebuilds the same arrays. Field
     * initializers such as uiHandler run inside that chained call, right after super, so they
     * exist before initListeners refers to them.
     */
    public AbsControlPanel(Context context) {
        this(context, null);
        initResImg(context);
    }

    /**
     * Same chaining as the one-argument constructor, with attributes passed through and
     * defStyleAttr 0.
     */
    public AbsControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initResImg(context);
    }

    /**
     * The order matters. Icon ids come first, then views, because initListeners needs the
     * floatButton found by initView. Listeners follow, and hideMenuView runs last, once the menu
     * has been inflated, so the panel starts collapsed.
     */
    public AbsControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResImg(context);
        initView();
        initListeners();
        hideMenuView();
    }

    /**
     * Runs the same four setup steps in the same order, with a default style resource passed to
     * the superclass.
     */
    public AbsControlPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initResImg(context);
        initView();
        initListeners();
        hideMenuView();
    }


    /**
     * Fills hookSignalResIds and phoneSignalResIds in NICE, SLOW, BAD order and points
     * floatButtonResIds at the hook set. If building the first set throws anything, the three hook
     * icons are looked up by name through HotFixHandler. When all three lookups come back non-zero
     * they are used; otherwise both sets fall back to a generic trio whose first two entries are
     * equal. setBaseConfig can later replace floatButtonResIds.
     */
    public final void initResImg(Context context) {
        try {
            hookSignalResIds = new int[]{
                    R.mipmap.unisdk_hook_signal_btn_nice, R.mipmap.unisdk_hook_signal_btn_slow,
                    R.mipmap.unisdk_hook_signal_btn_bad
            };

            phoneSignalResIds = new int[]{
                    R.mipmap.unisdk_phone_signal_btn_nice, R.mipmap.unisdk_phone_signal_btn_slow,
                    R.mipmap.unisdk_phone_signal_btn_bad
            };
        } catch (Throwable throwable) {
            com.sq.sdk.cloudgame.Log.w(TAG, "initResImg error " + throwable.getMessage());
            int resNice = HotFixHandler.getMipmap(context, "unisdk_hook_signal_btn_nice");
            int resSlow = HotFixHandler.getMipmap(context, "unisdk_hook_signal_btn_slow");
            int resBad = HotFixHandler.getMipmap(context, "unisdk_hook_signal_btn_bad");

            // A zero from any lookup means that name was not resolved, so all three must be
            // non-zero before the looked-up set is used.
            if (resNice != 0 && resSlow != 0 && resBad != 0) {
                try {
                    hookSignalResIds = new int[]{
                            resNice, resSlow, resBad
                    };

                    phoneSignalResIds = new int[]{
                            R.mipmap.unisdk_phone_signal_btn_nice,
                            R.mipmap.unisdk_phone_signal_btn_slow,
                            R.mipmap.unisdk_phone_signal_btn_bad
                    };
                } catch (Throwable throwable2) {
                    com.sq.sdk.cloudgame.Log.w(TAG, "initResImg error " + throwable2.getMessage());
                }
            } else {
                hookSignalResIds = new int[]{
                        R.mipmap.unisdk_signal_btn_good,
                        R.mipmap.unisdk_signal_btn_good,
                        R.mipmap.unisdk_signal_btn_bad
                };
                // Both sets share one array here, so updateFloatButtonRtt shows the same icon for
                // NICE and SLOW.
                phoneSignalResIds = hookSignalResIds;
            }
        }

        // Runs after every branch, so the float button icons follow whichever hook set was chosen
        // above.
        floatButtonResIds = hookSignalResIds;
    }

    /**
     * Inflates the shell layout into this panel, then the subclass layout into the component
     * container. Each inflate attaches to and returns its root, so rootView here is this panel and
     * rootComponentsView is componentLayout.
     */
    public void initView() {
        TAG = getClass().getSimpleName();

        // Baseline for onConfigurationChanged, which only acts on a real change into landscape.
        currentOrientation = getResources().getConfiguration().orientation;

        View rootView = inflate(getContext(), R.layout.unisdk_layout_cloudplay_ctr_main, this);

        componentLayout = rootView.findViewById(R.id.sq_cloudplay_ctrl_panel_component);

        rootComponentsView = inflate(getContext(), getCustomViewLayoutId(), componentLayout);

        floatButton = rootView.findViewById(R.id.sq_cloudplay_ctrl_panel_float);


    }

    /**
     * Layout inflated into componentLayout as the default menu. Each button id looked up in
     * bindMenuListeners and restoreMenuStates is null-checked, so a layout may leave any of them
     * out.
     */
    public abstract int getCustomViewLayoutId();

    /**
     * Gives the float button a drag handler built on MoveTouchListener and a click handler that
     * toggles the menu through the subclass hooks.
     */
    public void initListeners() {
        floatButton.setOnTouchListener(new MoveTouchListener(true) {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return super.onTouch(view, event);
            }

            // Drops a pending slide-out while the user drags, so the button is not animated away
            // under the finger.
            @Override
            public void onMove(View view, float left, float top) {
                super.onMove(view, left, top);

                if (uiHandler != null) {
                    uiHandler.removeMessages(1);
                }
            }

            // When MoveTouchListener calls reLayout, showFloatButton slides the button in and
            // restarts the two-second slide-out timer.
            @Override
            public void reLayout(View targetView) {
                showFloatButton();
            }
        });
        floatButton.setOnClickListener(new OnClickListener() {
            // With the double-click option set, the first tap on a button whose x is negative
            // (partly past the left edge) only brings it back via message 0, and a later tap
            // toggles the menu. Without the option, every tap toggles. Example: with the option
            // set, x = -40 shows the button, while x = 0 expands or collapses the menu.
            @Override
            public void onClick(View v) {
                float x = floatButton.getX();
                float y = floatButton.getY();

                Log.d(TAG, "onClick float button location left = " + x + ", top = " + y);

                if (startConfig != null && startConfig.isDoubleClickOpenFloatMenu()) {
                    if (x < 0) {
                        //show button
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(0);
                        }
                    } else {
                        //menu not expand
                        if (!menuExpanded.get()) {
                            expandMenu();
                        } else { //menu expand
                            collapseMenu();
                        }
                    }
                } else {
                    if (!menuExpanded.get()) {
                        expandMenu();
                    } else {
                        collapseMenu();
                    }
                }
            }
        });
    }

    public abstract void expandMenu();

    public abstract void collapseMenu();

    /**
     * Hides the menu container and records the menu as collapsed. It does nothing if the menu was
     * never inflated.
     */
    public void hideMenuView() {
        if (rootComponentsView != null) {
            rootComponentsView.setVisibility(View.GONE);
            menuExpanded.set(false);
        }
    }

    /**
     * Main-looper handler that drives the float button slide. Message 0 animates x to 0 over 300
     * ms and schedules a hide; message 1 animates x back to the stored left position. All messages
     * are cleared in onDetachedFromWindow and showFloatButton, and only message 1 is removed while
     * dragging.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.d(TAG, "show button view");
                    ObjectAnimator.ofFloat(floatButton, "x", 0).setDuration(300).start();
                    buttonShown.set(true);
                    sendHideMessage();
                    break;
                case 1:
                    Log.d(TAG, "hide button view");
                    // The target x is the stored left value passed through Utils.dip2px, whereas
                    // setFloatButtonLocation applies the same stored value directly as a margin.
                    ObjectAnimator.ofFloat(floatButton, "x", Utils.dip2px(getContext(), floatButtonLocation[0])).setDuration(300).start();
                    buttonShown.set(false);
                    break;
            }
        }
    };

    /**
     * Schedules message 1 two seconds out unless the menu is expanded. It does not remove hides
     * already queued; showFloatButton clears the queue before calling it.
     */
    public void sendHideMessage() {
        Log.d(TAG, "sendHideMessage expand ? " + menuExpanded.get());
        if (menuExpanded.get()) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(1, 2000);
        }

    }

    /**
     * Reapplies persisted per-device settings, keyed by startConfig's user phone id, to the
     * current menu views and to the stream: quality tier, navigation bar, mute, root access, phone
     * or tablet mode, and the same-screen button. Requires startConfig and rootComponentsView to
     * be set.
     */
    public void restoreMenuStates() {
        selectProfileInDefault();

        //系统导航栏显示隐藏
        int navigatorState = SpConst.getUserNavigatorBarState(getContext(), startConfig.getUserPhoneId());
        // A stored value of 0 marks the navigation bar button selected. Any other value leaves the
        // button's current state untouched.
        if (navigatorState == 0) {
            View view = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar);
            if (view != null) {
                view.setSelected(true);
            }
        }

        //设置静音
        boolean muteState = SpConst.getTelriBexMuteState(getContext(), startConfig.getUserPhoneId());
        // The mute state is pushed to the stream through CloudAppClient as well as shown on the
        // button, so this method changes audio, not only the UI.
        if (muteState) {
            View view = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_mute);
            if (view != null) {
                view.setSelected(true);
                CloudAppClient.muteVoice(true);
            }
        } else {
            CloudAppClient.muteVoice(false);
        }

        //系统root权限
        View rootView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_sys_root);
        if (rootView != null) {
            int rootStatus = SpConst.getPhoneRootStatus(getContext(), startConfig.getUserPhoneId());
            // Only the value 1 counts as root enabled; every other stored value deselects the
            // button.
            if (rootStatus == 1) {
                Log.d(TAG, " Has opened root ");
                rootView.setSelected(true);
            } else {
                rootView.setSelected(false);
                Log.d(TAG, " Has closed root ");
            }
        }

        //切换机型
        View switchClassifyView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify);
        if (switchClassifyView != null) {
            String classify = SpConst.getTelriBexClassify(getContext(), startConfig.getUserPhoneId());
            // The label names the mode to switch to. A stored "tablet" shows the switch-to-mobile
            // text, and any other value shows the switch-to-tablet text.
            if ("tablet".equals(classify)) {
                if (switchClassifyView instanceof TextView) {
                    ((TextView) switchClassifyView).setText(R.string.unisdk_menu_cloudplay_phone_switch_mobile);
                }
            } else {
                if (switchClassifyView instanceof TextView) {
                    ((TextView) switchClassifyView).setText(R.string.unisdk_menu_cloudplay_phone_switch_tablet);
                }
            }
        }

        com.sq.sdk.cloudgame.Log.i(TAG, "setFloatBtnDefaultState mIsOpenTphdAvatarBar " + allowTphdShareBtn);

        if (allowTphdShareBtn) {
            View shareButton = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_samescreen);
            if (shareButton != null) {
                shareButton.setSelected(true);
            }
        }

    }


    /**
     * Marks the persisted tier's view selected and copies its text onto the quality button. Stored
     * 1 is speed, 2 normal and 3 high; anything else, including the -1 a tier click can store, is
     * auto. When the menu has no auto view, a detached list from createProfileListView is inflated
     * only to find the views. In that case selectedProfileView ends up outside the window but
     * still supplies the label text. Exceptions, including one from a null startConfig, are caught
     * and printed.
     */
    public void selectProfileInDefault() {
        com.sq.sdk.cloudgame.Log.i(TAG, "selectedProfileInDefault begin ");
        if (rootComponentsView == null) {
            com.sq.sdk.cloudgame.Log.i(TAG, "selectedProfileInDefault return ");
            return;
        }
        try {
            View autoView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_auto);
            View normalView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_normal);
            View highView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_high);
            View speedView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_speed);

            if (autoView == null) {
                //说明此时PopupWindow未初始化，主动调用获取一次
                View profileView = createProfileListView();

                autoView = profileView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_auto);
                normalView = profileView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_normal);
                highView = profileView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_high);
                speedView = profileView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_speed);
            }
            int selType = SpConst.getTelriBexProfileSelState(getContext(), startConfig.getUserPhoneId());
            Log.d(TAG, "selectedProfileInDefault type = " + selType);
            switch (selType) {
                case 1:
                    if (speedView != null) {
                        selectedProfileView = speedView;
                        speedView.setSelected(true);
                    }
                    break;
                case 2:
                    if (normalView != null) {
                        selectedProfileView = normalView;
                        normalView.setSelected(true);
                    }
                    break;
                case 3:
                    if (highView != null) {
                        selectedProfileView = highView;
                        highView.setSelected(true);
                    }
                    break;
                default:
                    if (autoView != null) {
                        selectedProfileView = autoView;
                        autoView.setSelected(true);
                    }
                    break;
            }
            View qualityView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_quality);
            if (qualityView != null && qualityView instanceof TextView) {
                if (selectedProfileView != null && selectedProfileView instanceof TextView) {
                    ((TextView) qualityView).setText(((TextView) selectedProfileView).getText().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissing either popup sets componentLayout visible again. For the device list, this undoes
     * the hide done at the end of showDeviceList.
     */
    private void onQualityPopupDismiss() {
        com.sq.sdk.cloudgame.Log.i(TAG, "mQualityPopupWindow OnDismiss");
        //组件显示
        componentLayout.setVisibility(View.VISIBLE);
    }

    private void onDeviceListDismiss() {
        com.sq.sdk.cloudgame.Log.i(TAG, "mDeviceListPopupWin OnDismiss");
        //组件显示
        componentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new popup around a freshly inflated tier list on every call. Each tier is wired to
     * profileClickListener, and the stored tier is preselected using the same mapping as
     * selectProfileInDefault.
     */
    public void showQualityPopup(View view) {
        if (null == view) {
            return;
        }
        View contentView = createProfileListView();
        TextView autoTv = contentView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_auto);
        TextView speedTv = contentView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_speed);
        TextView normalTv = contentView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_normal);
        TextView highTv = contentView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_high);

        // The popup is focusable and outside-touchable with a transparent background, so a tap
        // outside closes it and onQualityPopupDismiss runs.
        profilePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        profilePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        profilePopupWindow.setOutsideTouchable(true);
        profilePopupWindow.setTouchable(true);
        profilePopupWindow.setFocusable(true);
        profilePopupWindow.setOnDismissListener(() -> onQualityPopupDismiss());
        if (autoTv != null) {
            autoTv.setOnClickListener(profileClickListener);
        }
        if (speedTv != null) {
            speedTv.setOnClickListener(profileClickListener);
        }
        if (normalTv != null) {
            normalTv.setOnClickListener(profileClickListener);
        }
        if (highTv != null) {
            highTv.setOnClickListener(profileClickListener);
        }

        //默认选择缓存的画质档位
        int selType = SpConst.getTelriBexProfileSelState(getContext(), startConfig.getUserPhoneId());
        switch (selType) {
            case 1:
                if (speedTv != null) {
                    speedTv.setSelected(true);
                }
                selectedProfileView = speedTv;
                break;
            case 2:
                if (normalTv != null) {
                    normalTv.setSelected(true);
                }
                selectedProfileView = normalTv;
                break;
            case 3:
                if (highTv != null) {
                    highTv.setSelected(true);
                }
                selectedProfileView = highTv;
                break;
            default:
                if (autoTv != null) {
                    autoTv.setSelected(true);
                }
                selectedProfileView = autoTv;
                break;
        }

        // 获取被点击 View 所在位置
        int[] qualityBtnLocation = new int[2];
        view.getLocationInWindow(qualityBtnLocation);

        // With customizeSecPopupWinLocation set, the host's listener shows the popup itself, and
        // if that listener is null the popup is not shown. Otherwise CENTER gravity centers it in
        // the window. Any other gravity drops it below the button, shifted right by half the
        // button's window x; for example, a button at x = 400 gives an offset of 200.
        if (startConfig != null && startConfig.getFloatUIConfig() != null && startConfig.getFloatUIConfig().customizeSecPopupWinLocation) {
            if (startConfig.getFloatUIConfig().floatUIEventListener != null) {
                startConfig.getFloatUIConfig().floatUIEventListener.showPopupWindow(profilePopupWindow, view);
            }
        } else {
            if (componentViewGravity == Gravity.CENTER) {
                //居中显示
                profilePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            } else {
                profilePopupWindow.showAsDropDown(view, qualityBtnLocation[0] / 2, 0);
            }
        }
    }

    /**
     * Forwards a click to the host's FloatUIConfig listener when one is set. Any exception thrown
     * by the host is caught and printed, so the caller carries on.
     */
    public void notifyViewClicked(View view) {
        try {
            if (startConfig != null && startConfig.getFloatUIConfig() != null) {
                if (startConfig.getFloatUIConfig().floatUIEventListener != null) {
                    startConfig.getFloatUIConfig().floatUIEventListener.clickedView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tap on a quality tier from the menu or a popup. It applies the tier to the stream,
     * updates the quality label, notifies the host, persists the choice and re-expands the menu.
     */
    public final OnClickListener profileClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick profile v = " + v);
            // Compares ids, so a tier in a new popup matches the same tier picked earlier from
            // another popup or the menu. Tapping the already selected tier returns here without
            // closing the popup.
            if (selectedProfileView != null && (v.getId() == selectedProfileView.getId())) {
                Log.i(TAG, "double clicked return");
                return;
            }
            if (selectedProfileView != null) {
                if (v != selectedProfileView) {
                    selectedProfileView.setSelected(false);
                }
            }
            selectedProfileView = v;
            selectedProfileView.setSelected(true);
            // 处理画质调节
            int type = -1;
            int id = v.getId();
            Log.d(TAG, "onClick profile id = " + id);

            if (id == R.id.sq_cloudplay_ctrl_panel_sec_profile_auto) {
                type = 0;

            } else if (id == R.id.sq_cloudplay_ctrl_panel_sec_profile_speed) {
                type = 1;
            } else if (id == R.id.sq_cloudplay_ctrl_panel_sec_profile_normal) {
                type = 2;
            } else if (id == R.id.sq_cloudplay_ctrl_panel_sec_profile_high) {
                type = 3;
            }
            com.sq.sdk.cloudgame.Log.i(TAG, "selectedType " + type);
            if (type != -1) {
                CloudAppClient.setProfile(type);
            }
            if (profilePopupWindow != null && profilePopupWindow.isShowing()) {
                profilePopupWindow.dismiss();
            }
            View qualityView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_quality);
            if (qualityView != null && qualityView instanceof TextView) {
                if (v instanceof TextView) {
                    ((TextView) qualityView).setText(((TextView) v).getText().toString());
                }
            }
            notifyViewClicked(v);
            SpConst.putTelriBexProfileSelState(v.getContext(), startConfig.getUserPhoneId(), type);
            // Runs after the popup has been dismissed and the tier persisted, so the menu is shown
            // expanded once the change is done.
            expandMenu();
            Log.d(TAG, "========= onClick profile update done =========== ");
        }
    };

    /**
     * Attached in setBaseConfig to the optional danmaku layer, so tapping that layer collapses the
     * menu.
     */
    public class DanmakuClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            collapseMenu();
        }
    }

    /**
     * Only a change from another orientation into landscape moves the button: its y is set back to
     * the stored top value, which setY takes in pixels. Turning to portrait leaves the position
     * alone. currentOrientation is updated in every case, so a repeated landscape event does
     * nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (currentOrientation != newConfig.orientation && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            floatButton.setY(floatButtonLocation[1]);
        }

        currentOrientation = newConfig.orientation;
    }

    /**
     * Clears every pending show and hide message so no animation is started after the panel has
     * left the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setComponentViewGravity(int gravity) {
        this.componentViewGravity = gravity;
    }

    /**
     * Replaces the button background. The next setRttInfo overwrites it with the icon for the new
     * tier.
     */
    public void setFloatButtonDrawable(Drawable drawable) {
        if (floatButton == null) {
            return;
        }
        floatButton.setBackground(drawable);
    }

    public void setFloatButtonResImg(int resId) {
        if (floatButton == null) {
            return;
        }
        floatButton.setBackgroundResource(resId);
    }

    public View getFloatButton() {
        return floatButton;
    }

    /**
     * Returns a new, empty list on each call. Given to showDeviceList as is, it produces only the
     * change-phone toast.
     */
    public List<String> getDevicePhoneList() {
        //组建标题List
        List<String> deviceNameList = new ArrayList<>();

        return deviceNameList;
    }


    /**
     * Shows a two-column grid of device names in a popup, marks devicePosition as current, and
     * hides the menu container until the popup closes. A null list, an empty list and a single
     * name all show the change-phone alert toast and return without a popup.
     */
    public void showDeviceList(View view, List<String> deviceNameList) {
        if (null == deviceNameList || deviceNameList.isEmpty()) {
            Toast.makeText(getContext(), HotFixHandler.getString(R.string.unisdk_ui_cloudplay_change_phone_alert), Toast.LENGTH_SHORT).show();
            return;
        }

        if (deviceNameList.size() == 1) {
            Toast.makeText(getContext(), HotFixHandler.getString(R.string.unisdk_ui_cloudplay_change_phone_alert), Toast.LENGTH_SHORT).show();
            return;
        }

        //设置窗口
        int layoutId = R.layout.unisdk_cloudplay_ctr_device_list;
        // FloatUIConfig can replace the popup layout. The replacement must contain the recycler
        // view id, or the method returns without showing anything.
        if (startConfig != null && startConfig.getFloatUIConfig() != null && startConfig.getFloatUIConfig().deviceListMainLayoutResId != 0) {
            layoutId = startConfig.getFloatUIConfig().deviceListMainLayoutResId;
        }

        View contentView = View.inflate(getContext(), layoutId, null);
        if (contentView == null) {
            return;
        }

        RecyclerView recyclerView = contentView.findViewById(R.id.sq_cloudplay_ctrl_panel_recyclerview_device_list);
        if (recyclerView == null) {
            return;
        }
        try {
            if (startConfig != null && startConfig.getFloatUIConfig() != null && startConfig.getFloatUIConfig().deviceListLayoutBackgroundResId != 0) {
                com.sq.sdk.cloudgame.Log.i(TAG, "showDeviceList customize layout background");
                recyclerView.setBackgroundResource(startConfig.getFloatUIConfig().deviceListLayoutBackgroundResId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(gridLayoutManager);
        DeviceAdapter adapter = new DeviceAdapter(getContext(), deviceNameList) {
            // Returns a layout resource id, not a type code. The host's item layout is used when
            // configured, and bindItem fills only the ids it finds in whichever layout is
            // inflated.
            @Override
            public int getItemType(int viewType) {
                try {
                    if (startConfig != null && startConfig.getFloatUIConfig() != null && startConfig.getFloatUIConfig().deviceListItemLayoutResId != 0) {
                        com.sq.sdk.cloudgame.Log.i(TAG, "showDeviceList customize layout");
                        return startConfig.getFloatUIConfig().deviceListItemLayoutResId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return R.layout.unisdk_item_cloudplay_ctr_device_list_name;
            }

            @Override
            public void onBindData(BaseViewHolder holder, Object data, int position, int viewType) {
                bindItem(holder, (String) data, position);
            }

            // The row at devicePosition gets its name selected and its selected marker visible;
            // every other row clears both, which resets holders recycled from the current row.
            // Example: with three names and devicePosition 1, row 1 is marked and row 2, the last,
            // hides its divider.
            public void bindItem(BaseViewHolder helper, String item, int position) {
                View itemView = helper.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_name);
                if (itemView != null) {
                    if (itemView instanceof TextView) {
                        ((TextView) itemView).setText(item);
                    }
                    itemView.setSelected(position == devicePosition);
                }
                View selectedView = helper.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_selected);
                if (selectedView != null) {
                    selectedView.setVisibility(position == devicePosition ? VISIBLE : GONE);
                }

                try {
                    if (position == deviceNameList.size() - 1) {
                        //最后一个，隐藏下方分割线
                        View divider = helper.getView(R.id.sq_cloudplay_ctrl_panel_device_list_item_divider);

                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helper.itemView.setOnClickListener(new DeviceItemClickListener(this, item, position));
            }

            @Override
            public int getItemCount() {
                return deviceNameList.size();
            }
        };
        recyclerView.setAdapter(adapter);

        // Same popup settings as the quality popup: focusable, outside-touchable and a transparent
        // background, so an outside tap closes it and onDeviceListDismiss runs.
        deviceListPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceListPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deviceListPopupWindow.setOutsideTouchable(true);
        deviceListPopupWindow.setTouchable(true);
        deviceListPopupWindow.setFocusable(true);
        deviceListPopupWindow.setOnDismissListener(() -> onDeviceListDismiss());

        if (startConfig != null && startConfig.getFloatUIConfig() != null && startConfig.getFloatUIConfig().customizeSecPopupWinLocation) {
            if (startConfig.getFloatUIConfig().floatUIEventListener != null) {
                startConfig.getFloatUIConfig().floatUIEventListener.showPopupWindow(deviceListPopupWindow, view);
            }
        } else {
            // 获取被点击 View 所在位置
            int[] qualityBtnLocation = new int[2];
            view.getLocationInWindow(qualityBtnLocation);

            com.sq.sdk.cloudgame.Log.i(TAG, "showDeviceList x  " + qualityBtnLocation[0] + ", y " + qualityBtnLocation[1]);
            // BOTTOM gravity pins the list to the bottom of the window. Otherwise it drops from
            // the button, shifted left by half the button's width and raised by half its window y,
            // with TOP gravity. Example: a button at (300, 500) that is 80 px wide gives offsets x
            // = 260 and y = -250.
            if (componentViewGravity == Gravity.BOTTOM) {
                com.sq.sdk.cloudgame.Log.i(TAG, "showDeviceList showAtLocation ");
                deviceListPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            } else {
                com.sq.sdk.cloudgame.Log.i(TAG, "showDeviceList showAsDropDown ");

                int viewWidth = view.getWidth();
                int deviceListOverDropHeight = qualityBtnLocation[1] / 2;
                deviceListPopupWindow.showAsDropDown(view, qualityBtnLocation[0] - (viewWidth / 2), -deviceListOverDropHeight, Gravity.TOP);
            }
        }
        // Runs after every placement branch, so the menu container is gone while the list is up;
        // onDeviceListDismiss shows it again.
        componentLayout.setVisibility(View.GONE);
    }

    /**
     * Latest tier from setRttInfo. It is null until then, and setRttText treats null like NICE.
     */
    public RTT rtt;
    public int[] hookSignalResIds;
    public int[] phoneSignalResIds;
    public int[] floatButtonResIds;
    /**
     * When floatButtonDrawables is set it takes precedence over floatButtonResIds. Arrays accepted
     * from FloatUIConfig hold at least three entries, in NICE, SLOW, BAD order.
     */
    public Drawable[] floatButtonDrawables;

    /**
     * Reads the rtt string from JSON such as {"rtt":"85ms"} and classifies it: below 100 ms is
     * NICE, 100 to 200 inclusive is SLOW, and above that is BAD. The menu label, optionally the
     * float button text, and the button background all follow the tier.
     */
    public void setRttInfo(String json) {
        try {
            if (rootComponentsView == null) {
                com.sq.sdk.cloudgame.Log.i(TAG, " mRootComponentsView == null return ");
                return;
            }
            TextView rttView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_showrtt);

            JSONObject j = new JSONObject(json);
            String text = j.optString("rtt");

            long rttNumber = 0;
            // "ms" must be tested before "s" because "85ms" also contains s. "85ms" gives 85
            // (NICE), "150ms" gives 150 (SLOW) and "1s" gives 1000 (BAD). Text with neither unit,
            // including the empty string for a missing key, leaves 0 and counts as NICE. A decimal
            // such as "0.5s" fails Long parsing, and the catch leaves rtt and all views unchanged.
            if (text.contains("ms")) {
                rttNumber = Long.valueOf(text.replace("ms", ""));
            } else if (text.contains("s")) {
                rttNumber = 1000 * Long.valueOf(text.replace("s", ""));
            }
            if (rttNumber < 100) {
                rtt = RTT.NICE;
            } else if (rttNumber >= 100 && rttNumber <= 200) {
                rtt = RTT.SLOW;
            } else {
                rtt = RTT.BAD;
            }

            // rttView is not null-checked here; setRttText catches the resulting failure itself,
            // so the float button update below still runs.
            setRttText(rttView, text);
            if (startConfig != null && startConfig.isEnableFloatButtonRTTMs()) {
                setRttText(floatButton, text);
            }
            updateFloatButtonRtt(rtt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the text, then colors the text and its compound drawables with the tier color from
     * rttColors: index 0 for NICE, 1 for SLOW, 2 for BAD. When rttColors is null or empty, the
     * first default color is used for every tier.
     */
    public final void setRttText(TextView tv1, String text) {
        try {
            tv1.setText(text);

            int resultFinColor = Color.parseColor(DEFAULT_RTT_COLORS[0]);
            if (rttColors != null && rttColors.length > 0) {
                if (RTT.BAD == rtt) {
                    resultFinColor = Color.parseColor(rttColors[2]);
                } else if (RTT.SLOW == rtt) {
                    resultFinColor = Color.parseColor(rttColors[1]);
                } else { //NICE
                    resultFinColor = Color.parseColor(rttColors[0]);
                }
            } else {
                resultFinColor = Color.parseColor(DEFAULT_RTT_COLORS[0]);
            }

            tv1.setTextColor(resultFinColor);

            // From API 23 the view tints all of its compound drawables. Below that, only the top
            // drawable (index 1 of left, top, right, bottom) is tinted through DrawableCompat.
            if (Build.VERSION.SDK_INT >= 23) {
                tv1.setCompoundDrawableTintList(ColorStateList.valueOf(resultFinColor));
            } else {
                DrawableCompat.setTintList(tv1.getCompoundDrawables()[1], ColorStateList.valueOf(resultFinColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configured drawables take precedence over resource ids. With neither configured, the icons
     * chosen in initResImg are used. When floatButtonResIds is empty, the NICE entry of
     * hookSignalResIds is shown for every tier.
     */
    public final void updateFloatButtonRtt(RTT rtt) {
        if (floatButton == null) {
            return;
        }

        Drawable defIcon = null;

        if (floatButtonDrawables != null && floatButtonDrawables.length > 0) {
            if (RTT.BAD == rtt) {
                defIcon = floatButtonDrawables[2];
            } else if (RTT.SLOW == rtt) {
                defIcon = floatButtonDrawables[1];
            } else {
                defIcon = floatButtonDrawables[0];
            }
        }

        if (defIcon != null) {
            floatButton.setBackground(defIcon);
        } else {
            int result;

            if (floatButtonResIds != null && floatButtonResIds.length > 0) {
                if (RTT.BAD == rtt) {
                    result = floatButtonResIds[2];
                } else if (RTT.SLOW == rtt) {
                    result = floatButtonResIds[1];
                } else { //NICE
                    result = floatButtonResIds[0];
                }
            } else {
                result = hookSignalResIds[0];
            }

            floatButton.setBackgroundResource(result);
        }
    }


    /**
     * Clears all pending messages, including any slide-out, then queues the slide-in. Combined
     * with the hide that the show message schedules, the button slides out roughly two seconds
     * later unless the menu is expanded.
     */
    public void showFloatButton() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.sendEmptyMessage(0);
        }
        sendHideMessage();
    }

    /**
     * Stores the config and the shared menu listener, then gives that one listener to every known
     * menu button and to each id in FloatUIConfig.customizeViewIds, so it receives clicks from all
     * of them. Tier views in the menu get profileClickListener, and the quality button opens the
     * popup. It must run again whenever rootComponentsView is re-inflated, as setBaseConfig does.
     */
    public void bindMenuListeners(StartConfig startConfig, OnClickListener removeClickListener) {
        this.startConfig = startConfig;
        this.menuClickListener = removeClickListener;

        View exitBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_exit);
        if (exitBtn != null) {
            exitBtn.setOnClickListener(removeClickListener);
        }
        View holdBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_holdstreaming);
        if (holdBtn != null) {
            holdBtn.setOnClickListener(removeClickListener);
        }

        View cameraBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_camera);
        if (cameraBtn != null) {
            cameraBtn.setOnClickListener(removeClickListener);
        }
        View desktopBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_desktop);
        if (desktopBtn != null) {
            desktopBtn.setOnClickListener(removeClickListener);
        }

        View locationBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_location);
        if (locationBtn != null) {
            locationBtn.setOnClickListener(removeClickListener);
        }
        View micBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_mic);
        if (micBtn != null) {
            micBtn.setOnClickListener(removeClickListener);
        }
        View modifyNameBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_modifydevicename);
        if (modifyNameBtn != null) {
            modifyNameBtn.setOnClickListener(removeClickListener);
        }

        View showRTTBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_showrtt);
        if (showRTTBtn != null) {
            showRTTBtn.setOnClickListener(removeClickListener);
        }

        View rebootBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_reboot);
        if (rebootBtn != null) {
            rebootBtn.setOnClickListener(removeClickListener);
        }
        View uploadBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_upload);
        if (uploadBtn != null) {
            uploadBtn.setOnClickListener(removeClickListener);
        }
        //分享 sq_cloudplay_ctrl_panel_btn_share
        View shareBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_share);
        if (shareBtn != null) {
            shareBtn.setOnClickListener(removeClickListener);
        }


        View sharescreenBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_samescreen);
        if (sharescreenBtn != null) {
            sharescreenBtn.setOnClickListener(removeClickListener);
        }

        View navbarBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar);
        if (navbarBtn != null) {
            navbarBtn.setOnClickListener(removeClickListener);
        }

        //分辨率
        View resolutionBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_resolution);
        if (resolutionBtn != null) {
            resolutionBtn.setOnClickListener(removeClickListener);
        }

        View screenshotBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_screenshot);
        if (screenshotBtn != null) {
            screenshotBtn.setOnClickListener(removeClickListener);
        }

        //切换机型
        View changePhoneBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone);
        if (changePhoneBtn != null) {
            changePhoneBtn.setOnClickListener(removeClickListener);
        }

        // mute
        View runningBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_mute);
        if (runningBtn != null) {
            runningBtn.setOnClickListener(removeClickListener);
        }

        View rootBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_sys_root);
        if (rootBtn != null) {
            rootBtn.setOnClickListener(removeClickListener);
        }


        //画中画
        View drawinDrawBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_picture_in_picture);
        if (drawinDrawBtn != null) {
            drawinDrawBtn.setOnClickListener(removeClickListener);
        }

        View switchBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify);
        if (switchBtn != null) {
            switchBtn.setOnClickListener(removeClickListener);
        }

        //摇一摇

        View shakeBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_shake);
        if (shakeBtn != null) {
            shakeBtn.setOnClickListener(removeClickListener);
        }

        //群控

        View groupCtrlBtn = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_group_ctrl);
        if (groupCtrlBtn != null) {
            groupCtrlBtn.setOnClickListener(removeClickListener);
        }

        if (startConfig != null) {
            FloatUIConfig floatUIConfig = startConfig.getFloatUIConfig();
            if (floatUIConfig != null && floatUIConfig.customizeViewIds != null && floatUIConfig.customizeViewIds.length > 0) {
                com.sq.sdk.cloudgame.Log.i(TAG, " FloatUIConfig customizeViewIds len " + floatUIConfig.customizeViewIds.length);

                // Host ids that are not in the current menu layout are skipped.
                for (int id : floatUIConfig.customizeViewIds) {
                    View view = rootComponentsView.findViewById(id);

                    if (view != null) {
                        view.setOnClickListener(removeClickListener);
                    }
                }
            }
        }

        View autoProfileView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_auto);
        if (autoProfileView != null) {
            autoProfileView.setOnClickListener(profileClickListener);
        }
        View speedProfileView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_speed);
        if (speedProfileView != null) {
            speedProfileView.setOnClickListener(profileClickListener);
        }
        View highProfileView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_high);
        if (highProfileView != null) {
            highProfileView.setOnClickListener(profileClickListener);
        }
        View normalProfileView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_sec_profile_normal);
        if (normalProfileView != null) {
            normalProfileView.setOnClickListener(profileClickListener);
        }

        View qualityView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_quality);
        if (qualityView != null) {
            qualityView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQualityPopup(v);
                }
            });
        }
    }

    /**
     * Needs rootComponentsView to be set; ids that are not in the menu are ignored.
     */
    public final void setViewEnabled(int viewResId, boolean enable) {
        View v = rootComponentsView.findViewById(viewResId);
        if (v != null) {
            v.setEnabled(enable);
        }
    }

    /**
     * Applies a StartConfig to the panel. A null config is ignored. Otherwise the config is stored
     * even when the menu is not inflated, in which case nothing else happens. The remaining steps
     * run in order: title, device index, danmaku layer, float icon and position, custom menu
     * layout, its background, gravity, RTT colors and icons, button size, and finally the
     * first-frame state.
     */
    public void setBaseConfig(StartConfig config, boolean isFirstFrameSuccess) {
        Log.i(TAG, "isFirstFrameSuccess " + isFirstFrameSuccess);
        if (config == null) {
            return;
        }
        startConfig = config;
        if (rootComponentsView == null) {
            return;
        }
        try {
            TextView titleView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title);
            // The title is the device name at getDevicePosition. An out-of-range index or a
            // non-text entry throws, and the catch leaves the title as it was.
            if (titleView != null && config.getDeviceNameList() != null) {
                titleView.setText((CharSequence) config.getDeviceNameList().get(config.getDevicePosition()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceSize = config.getDeviceSize();
        devicePosition = config.getDevicePosition();
        FloatUIConfig floatUIConfig = config.getFloatUIConfig();
        if (floatUIConfig != null) {
            // Inflated once only. A resource id of 0 or -1 means no layer. Adding at index 0 puts
            // it first in drawing order, beneath the other children.
            if (danmakuView == null) {
                int danmukLayoutResId = floatUIConfig.danmukLayoutResId;
                if (danmukLayoutResId != 0 && danmukLayoutResId != -1) {
                    danmakuView = LayoutInflater.from(getContext()).inflate(floatUIConfig.danmukLayoutResId, this, false);
                    addView(danmakuView, 0);
                    DanmakuClickListener danmakuClickListener = new DanmakuClickListener();
                    if (danmakuView != null) {
                        danmakuView.setOnClickListener(danmakuClickListener);
                    }
                }
            }
            // A drawable icon takes precedence over a resource id.
            if (floatUIConfig.floatIconDrawable != null) {
                Log.d(TAG, "setBaseConfig customize float button icon drawable");
                setFloatButtonDrawable(floatUIConfig.floatIconDrawable);
            } else if (floatUIConfig.floatIconResId != 0) {
                Log.d(TAG, "setBaseConfig customize float button icon ");
                setFloatButtonResImg(floatUIConfig.floatIconResId);
            }
            int[] floatIconLocation = floatUIConfig.floatIconLocation;
            // Only a two-element array is used, and setFloatButtonLocation then ignores it too if
            // either value is 0.
            if (floatIconLocation != null && floatIconLocation.length == 2) {
                Log.d(TAG, "setBaseConfig customize float button icon location " + floatUIConfig.floatIconLocation[0]
                        + ", " + floatUIConfig.floatIconLocation[1]);
                setFloatButtonLocation(floatUIConfig.floatIconLocation[0], floatUIConfig.floatIconLocation[1]);
            }
            // Replaces the subclass menu with the host layout and rebinds with the listener saved
            // by bindMenuListeners. This comes before the background step and restoreMenuStates so
            // that both act on the new layout.
            if (floatUIConfig.floatMenuLayoutResId != 0) {
                try {
                    Log.d(TAG, "setBaseConfig customize floatMenuBtnLayout ");
                    if (componentLayout != null) {
                        componentLayout.removeAllViews();
                        rootComponentsView = View.inflate(getContext(), floatUIConfig.floatMenuLayoutResId, componentLayout);
                        bindMenuListeners(startConfig, menuClickListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (floatUIConfig.floatMenuLayoutBackgroundResId != 0) {
                Log.d(TAG, "setBaseConfig customize floatMenuLayoutBackgroundResId ");
                if (rootComponentsView != null) {
                    try {
                        View menuRoot = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_layout_menu_root);
                        if (menuRoot != null) {
                            menuRoot.setBackgroundResource(floatUIConfig.floatMenuLayoutBackgroundResId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (floatUIConfig.floatMenuGravity != 0) {
                Log.d(TAG, "setBaseConfig customize floatMenuGravity " + floatUIConfig.floatMenuGravity);
                setComponentViewGravity(floatUIConfig.floatMenuGravity);
            }
            if (floatUIConfig.menuNetRTTColors != null) {
                Log.d(TAG, "setBaseConfig customize menuNetRTTColors " + floatUIConfig.menuNetRTTColors.length);
                // Arrays of three or more entries are accepted; shorter ones are logged and
                // ignored, which keeps indexes 0 to 2 valid in setRttText.
                if (floatUIConfig.menuNetRTTColors.length > 2) {
                    rttColors = floatUIConfig.menuNetRTTColors;
                }
            }
            // Configured drawables take precedence over resource ids. The NICE entry is shown
            // straight away, before the first RTT value arrives.
            if (floatUIConfig.floatBtnNetRTTImgDrawables != null) {
                Log.d(TAG, "setBaseConfig customize floatBtnNetRTTImgDrawables "
                        + floatUIConfig.floatBtnNetRTTImgDrawables.length);
                Drawable[] drawables = floatUIConfig.floatBtnNetRTTImgDrawables;
                if (drawables.length > 2) {
                    floatButtonDrawables = drawables;
                    setFloatButtonDrawable(drawables[0]);
                }
            } else if (floatUIConfig.floatBtnNetRTTImgResId != null) {
                Log.d(TAG, "setBaseConfig customize floatBtnNetRTTImgResId " + floatUIConfig.floatBtnNetRTTImgResId.length);
                int[] resIds = floatUIConfig.floatBtnNetRTTImgResId;
                if (resIds.length > 2) {
                    floatButtonResIds = resIds;
                    setFloatButtonResImg(resIds[0]);
                }
            }
            // Width and height go straight into the layout params, so they are pixels.
            Size floatBtnSize = floatUIConfig.floatBtnSize;
            if (floatBtnSize != null) {
                int width = floatBtnSize.getWidth();
                int height = floatUIConfig.floatBtnSize.getHeight();
                ViewGroup.LayoutParams layoutParams = floatButton.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    floatButton.setLayoutParams(layoutParams);
                }
            }
        }
        // When the first frame succeeded, the saved mute state is applied to the stream. With
        // isAutoOpenFloatWindow set, the button is made visible and clicked programmatically,
        // which runs the float button click handler and so can expand the menu.
        if (isFirstFrameSuccess) {
            if (SpConst.getTelriBexMuteState(getContext(), startConfig.getUserPhoneId())) {
                View muteView = rootComponentsView.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_mute);
                if (muteView != null) {
                    muteView.setSelected(true);
                    CloudAppClient.muteVoice(true);
                }
            } else {
                CloudAppClient.muteVoice(false);
            }
            if (floatUIConfig != null && floatUIConfig.isAutoOpenFloatWindow) {
                Log.i(TAG, " auto open float window in first frame");
                if (getFloatButton() != null) {
                    getFloatButton().setVisibility(View.VISIBLE);
                    getFloatButton().callOnClick();
                }
            }
            restoreMenuStates();
        } else {
            // Before the first frame the stream is muted, and a visible auto-opening button is
            // hidden until a later call passes isFirstFrameSuccess true.
            CloudAppClient.muteVoice(true);
            if (floatUIConfig != null && floatUIConfig.isAutoOpenFloatWindow && getFloatButton() != null
                    && getFloatButton().getVisibility() == View.VISIBLE) {
                Log.i(TAG, " gone the float ball in before first frame");
                getFloatButton().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both coordinates must be non-zero, so (0, 120) is ignored. The values are truncated to int,
     * stored, and applied as the left and top margins, and any change ends with showFloatButton.
     * The check compares the stored ints with the raw floats: 12.7 is stored as 12, so a repeat
     * call with 12.7 still counts as a change and is reapplied.
     */
    public void setFloatButtonLocation(float x, float y) {
        if (x != 0 && y != 0) {
            if (floatButtonLocation[0] != x || floatButtonLocation[1] != y) {
                int left = floatButtonLocation[0] = (int) x;
                int top = floatButtonLocation[1] = (int) y;
                try {
                    // The cast fails if the button's params are not FrameLayout params; the
                    // exception is caught and the slide-in below still runs.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatButton.getLayoutParams();
                    layoutParams.topMargin = top;
                    layoutParams.leftMargin = left;
                    floatButton.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showFloatButton();
            }
        }
    }

    /**
     * Enables or disables the listed menu buttons and tier views together. Exit, reboot and
     * host-supplied customizeViewIds are not in the list, so they keep their current state.
     */
    public void setEnableInStreamingMenuButton(boolean enable) {
        int[] ids = {
                R.id.sq_cloudplay_ctrl_panel_btn_desktop,
                R.id.sq_cloudplay_ctrl_panel_btn_holdstreaming,
                R.id.sq_cloudplay_ctrl_panel_btn_samescreen,
                R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone,
                R.id.sq_cloudplay_ctrl_panel_btn_showrtt,
                R.id.sq_cloudplay_ctrl_panel_btn_quality,
                R.id.sq_cloudplay_ctrl_panel_btn_upload,
                R.id.sq_cloudplay_ctrl_panel_btn_mic,
                R.id.sq_cloudplay_ctrl_panel_btn_camera,
                R.id.sq_cloudplay_ctrl_panel_btn_location,
                R.id.sq_cloudplay_ctrl_panel_btn_share,
                R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar,
                R.id.sq_cloudplay_ctrl_panel_btn_modifydevicename,
                R.id.sq_cloudplay_ctrl_panel_btn_screenshot,
                R.id.sq_cloudplay_ctrl_panel_btn_mute,
                R.id.sq_cloudplay_ctrl_panel_btn_resolution,
                R.id.sq_cloudplay_ctrl_panel_btn_sys_root,
                R.id.sq_cloudplay_ctrl_panel_sec_profile_auto,
                R.id.sq_cloudplay_ctrl_panel_sec_profile_speed,
                R.id.sq_cloudplay_ctrl_panel_sec_profile_high,
                R.id.sq_cloudplay_ctrl_panel_sec_profile_normal,
                R.id.sq_cloudplay_ctrl_panel_btn_picture_in_picture,
                R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify,
                R.id.sq_cloudplay_ctrl_panel_btn_shake,
                R.id.sq_cloudplay_ctrl_panel_btn_group_ctrl,
        };
        for (int id : ids) {
            setViewEnabled(id, enable);
        }
    }

    public void setMasterUserAllowTphdShareBtn(boolean showTphapShareBtn) {
        this.allowTphdShareBtn = showTphapShareBtn;
    }

    public void setShownListener(ShownListener shownListener) {
        this.shownListener = shownListener;
    }

    /**
     * Only stored by setShownListener; nothing here calls onShown.
     */
    public interface ShownListener {
        void onShown(boolean shown);
    }

    /** 设备列表适配器，列表项点击（DeviceItemClickListener）经 panel 回到面板 */
    public abstract class DeviceAdapter extends BaseRecyclerViewAdapter {
        public final AbsControlPanel panel = AbsControlPanel.this;

        public DeviceAdapter(Context context, List<String> deviceNameList) {
            super(context, deviceNameList);
        }
    }

    /**
     * Uses the bitmap as the menu container background, or resets the background to transparent
     * when the bitmap is null.
     */
    public void showFloatBackgroundBlur(Context context, Bitmap bitmap) {
        Log.d(TAG, " showFloatBackgroundBlur ");

        if (componentLayout != null) {
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                componentLayout.setBackground(drawable);
            } else {
                componentLayout.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Tiers are listed in the same NICE, SLOW, BAD order as the indexes of the color and icon
     * arrays; setRttInfo picks the tier.
     */
    public enum RTT {
        NICE,/*小于100ms*/
        SLOW,/*100-200ms*/
        BAD , /*大于200ms*/
    }

    /**
     * 信号颜色，可由 FloatUIConfig 配置
     */
    public String[] rttColors = DEFAULT_RTT_COLORS;

    /**
     * Inflates a new, parentless tier list on each call, using the host's qualityListLayoutResId
     * when one is set. Selections made on one instance do not carry over to the next.
     */
    public final View createProfileListView() {
        int layoutId = R.layout.unisdk_layout_cloudplay_ctr_profile_list_default;
        if (startConfig != null && startConfig.getFloatUIConfig() != null && startConfig.getFloatUIConfig().qualityListLayoutResId != 0) {
            layoutId = startConfig.getFloatUIConfig().qualityListLayoutResId;
        }
        return View.inflate(getContext(), layoutId, null);
    }

}
