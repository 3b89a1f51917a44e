/*
 * Hosts a cloud phone or cloud game stream on screen. onCreate reads the launch extras, finds the
 * views, binds the control panel and the player fragment, and after the first layout calls
 * reconnect, which picks a client launch call from the launch method. Button presses go through
 * onClick: the start config's listener may consume a click first, and otherwise each control-panel
 * id gets its own branch. A Handler built on messageCallback drives the timed work (idle
 * countdown, closing the loading UI, auto-hiding the floating navigator bar), while idleCheckTask
 * polls for foreground inactivity that touch and key dispatch keep resetting. The single
 * playerDialog field holds whichever prompt is current, and most prompt builders dismiss the
 * previous prompt before showing theirs.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Rational;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.utils.notch.NotchScreenManager;
import com.zallevan.client.widget.BaseStartLoadingView;
import com.zallevan.client.widget.BlurHelper;
import com.cylara.acsdk.widget.PlayerFragment;
import com.sq.base.ActivityCollector;
import com.sq.base.BaseActivity;
import com.sq.base.pub.ToastHelper;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.CloudType;
import com.sq.sdk.cloudgame.Constants;
import com.sq.sdk.cloudgame.DialogUIConfig;
import com.sq.sdk.cloudgame.FloatUIConfig;
import com.sq.sdk.cloudgame.FrameAspectType;
import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.sdk.cloudgame.LoadingUIConfig;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.pro.CloudPluginSdk;
import com.sq.sdk.cloudgame.ui.ctrl.AbsControlPanel;
import com.sq.sdk.cloudgame.ui.ctrl.CloudGameCtlBarMini;
import com.sq.sdk.cloudgame.ui.ctrl.CloudPlayControlPanel;
import com.sq.sdk.cloudgame.ui.ctrl.TphdControlBar;
import com.sq.sdk.cloudgame.widget.CloudPlayLoadingView;
import com.sq.sdk.cloudgame.widget.FloatMenuClickDispatcher;
import com.sq.sdk.cloudgame.widget.ILifecycleListener;
import com.sq.sdk.cloudgame.widget.LoadingView;
import com.sq.sdk.cloudgame.widget.helper.ViewHelper;
import com.sq.sdk.cloudgame.widget.nav.NavigatorBarWidget;
import com.sq.sdk.cloudgame.widget.nav.RotationWidget;
import com.galravex.telribex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 默认的云手机播放Activity
 */
public class CloudPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance: onCreate sets it once the SDK is initialised, and
     * only resetSActive clears it, for example on the switch-device click.
     */
    public static AtomicBoolean sActive = new AtomicBoolean(false);

    public static int sInstanceCount = 0;

    /**
     * Found in initViews. bindControlPanel calls into it without a null check, so the layout must
     * contain this view before bindControlPanel or reconnect runs.
     */
    public AbsControlPanel controlPanel;

    public TphdControlBar tphdControlBar;

    /**
     * Holds the intent's "method" extra. reconnect maps "join", "share" and "direct" to their own
     * client calls and sends any other value to the plain start call. The resolution button
     * refuses to change anything while it is "share".
     */
    public String launchMethod;

    public NavigatorBarWidget navigatorBar;
    public RotationWidget rotationWidget;

    public View blurView;

    public ViewGroup rootView;

    /**
     * The one slot for the current prompt. Each builder in this class overwrites it, and the
     * cancel listeners set it back to null, so callers always check both null and isShowing before
     * using it.
     */
    public CloudPlayerDialog playerDialog;

    /**
     * Becomes true when idleCheckTask first sees the elapsed inactivity reach idleTimeout. Because
     * handleUserIdle runs only on the false-to-true change, the idle prompt fires once per idle
     * period instead of on every poll.
     */
    public boolean foregroundIdle;

    /**
     * Seconds of inactivity allowed before the idle prompt, read from the "idleTime" extra. The
     * default of zero makes isIdleDetectEnabled return false, which turns off both the polling and
     * the timer resets.
     */
    public int idleTimeout;

    public BaseStartLoadingView loadingView;

    public LinearLayout loadingTextContainer;

    public String pkgName;

    public CloudGameCtlBarMini miniControlBar;

    /**
     * Read from the "hangUpTime" extra. Every exit path passes it to
     * CloudAppClient.setKeepingTime, but only when the SDK config reports multiplexing.
     */
    public int hangUpTime;

    /**
     * Created in onCreate before initViews, because the loading view is handed this handler there.
     * onDestroy clears its queue and sets it to null, which is why later callbacks check it for
     * null.
     */
    public Handler uiHandler;

    /**
     * The intent extras captured in onCreate. They are passed unchanged to each client launch call
     * in reconnect and to group control.
     */
    public Bundle extras;

    public PlayerFragment playerFragment;

    public View spaceView;

    /**
     * Key for the per-device values kept in SpConst: navigator bar state, resolution state, mute,
     * root status and classify.
     */
    public String userPhoneId;

    public long startTime;

    public ILifecycleListener mLifecycleListener;

    public DialogUIConfig dialogUIConfig;

    /**
     * Created only when entering picture-in-picture. It is disabled and set to null when PiP ends
     * and again in onDestroy, so at most one listener is ever active.
     */
    public OrientationEventListener orientationListener;

    /**
     * Read from "shortcutLaunchApp". When true, onDestroy kills the whole process instead of
     * running the normal cleanup.
     */
    public boolean shortcutLaunch;

    /**
     * The hashCode suffix keeps log lines apart when two instances are alive at once, for example
     * while an old screen is still finishing.
     */
    public final String logTag = "CloudPlayerActivity" + hashCode();

    /**
     * bindControlPanel and clearSession reset this to false. Other writers go through
     * setCallbackBound.
     */
    public boolean callbackBound = false;

    /**
     * Stays -1 until onCreate reads the "orientation" extra, which defaults to portrait. Every
     * prompt builder receives it, and adjustSysBar uses it to choose a bottom margin or a right
     * margin for the player.
     */
    public int orientation = -1;

    /**
     * Stops alertIdleDialog from stacking prompts. It is true from the moment the idle prompt is
     * shown until that prompt's dismiss listener runs.
     */
    public AtomicBoolean dialogShowing = new AtomicBoolean(false);

    /**
     * Seconds left on the idle prompt; the dismiss listener puts it back to 10. Each tick shows
     * the decremented value. Trace: ticks 1 to 10 show 9 down to 0, and the 11th tick, about 11 s
     * after the prompt appeared, reads 0 and auto-confirms.
     */
    public AtomicInteger idleCountdown = new AtomicInteger(10);

    /**
     * Written only through setLaunched, and cleared by clearSession. It gates the progress-bar
     * listener, the idle countdown and picture-in-picture.
     */
    public boolean launched = false;

    /**
     * Taken from the "cloud_type" extra. The value "cloudapp" makes adjustSysBar return without
     * doing anything.
     */
    public String cloudTypeName = "telribex";

    /** 正在退出（finish 或 root 切换之后），云端的退出回调不再提示 */
    public boolean isExiting = false;

    /** 上次把用户操作同步为云端保活时间的时刻 */
    public long lastActiveTime = 0;

    /** 顶部工具栏，竖屏显示、横屏隐藏；本界面布局中没有时为 null */
    public View toolbarLayout;

    /** 协同房间就绪已通知过上层 */
    public boolean tphdReadyNotified = false;

    /**
     * Static setter that returns the value it stored, so a caller can assign and test in a single
     * expression. The setters further down follow the same pattern.
     */
    public static boolean setTphdReadyNotified(CloudPlayerActivity activity, boolean notified) {
        activity.tphdReadyNotified = notified;
        return notified;
    }

    /** root 切换会重启云手机，随后的退出回调不是用户退出 */
    public final void prepareRootRequest() {
        isExiting = true;
    }

    /** 连接失败：本次会话不再算作已启动 */
    public final void clearSession() {
        // Clears launched, so the progress-bar listener and the picture-in-picture button treat
        // the session as not started.
        setLaunched(this, false);
        setCallbackBound(this, false);
    }

    /** 结束正在运行的云游戏界面（CloudCallbackImpl 在 sdk 被终止时调用） */
    public static void finishPlayer() {
        // ActivityCollector.activities is keyed by class, so only the instance registered under
        // this class is reached. The isFinishing check stops finish, and with it the release path,
        // from running a second time.
        Activity activity = ActivityCollector.activities.get(CloudPlayerActivity.class);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Updated by resetIdleTimer on each input while idle detection is on. idleCheckTask measures
     * inactivity from this value.
     */
    public long lastForegroundTime = System.currentTimeMillis();

    public boolean groupControl = false;

    /**
     * Shared by uiHandler and the player fragment, since initPlayerFragment installs it as the
     * fragment callback. It therefore receives this screen's timed messages and the fragment's
     * messages, such as the float-menu request. Returning false lets the Handler's own
     * handleMessage run as well; only the exhausted countdown returns true.
     */
    public Handler.Callback messageCallback = new Handler.Callback() {
        private void adjustSysBarOnClose() {
            adjustSysBarOf(CloudPlayerActivity.this, true);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(logTag, "handleMessage " + msg.what);
            switch (msg.what) {
                // The float style comes from the start config and defaults to PHONE. GAME shows
                // the mini bar and hides the full panel, and any other style does the reverse. The
                // panel is only made visible when it is not already shown.
                case 5013: {
                    // show float menu
                    FloatUIConfig.FloatStyle target = FloatUIConfig.FloatStyle.PHONE;
                    StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
                    if (config != null && config.getFloatUIConfig() != null) {
                        target = config.getFloatUIConfig().floatStyle;
                    }
                    boolean isGame = target == FloatUIConfig.FloatStyle.GAME;
                    if (isGame) {
                        Log.d(logTag, "CLOUD_APP_MSG_SHOW_FLOAT_MENU for game ");
                        if (miniControlBar != null) {
                            miniControlBar.setVisibility(View.VISIBLE);
                        }
                        if (controlPanel != null) {
                            controlPanel.setVisibility(View.GONE);
                        }
                    } else {
                        if (miniControlBar != null) {
                            miniControlBar.setVisibility(View.GONE);
                        }
                        if (controlPanel != null && !controlPanel.isShown()) {
                            Log.d(logTag, "CLOUD_APP_MSG_SHOW_FLOAT_MENU for phone");
                            controlPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                // The tick continues only while the session is launched, the prompt exists and is
                // showing, and dialogShowing is set. If any of these fails, the tick is simply not
                // re-posted and the countdown loop stops.
                case 5242881: {
                    // idle dialog countdown tick
                    Log.d(logTag, "isLaunched = " + launched);
                    if (launched && playerDialog != null && playerDialog.isShowing() && dialogShowing.get()) {
                        // Reaching zero triggers the confirm action, which leaves the screen just
                        // as a tap on the exit button would. Returning true marks the message as
                        // handled.
                        if (idleCountdown.get() <= 0) {
                            Log.i(logTag, "idle count down <=0 auto holdstreaming and exit ");
                            playerDialog.autoClickConfirm();
                            return true;
                        }
                        // decrementAndGet both updates the counter and returns the value to
                        // display, so the prompt never shows the starting 10; its first visible
                        // number is 9.
                        playerDialog.setCountdown(idleCountdown.decrementAndGet());
                        uiHandler.sendEmptyMessageDelayed(5242881, 1000L);
                    }
                }
                break;
                case 5242882: {
                    // close loading
                    closeLoadingUI();
                }
                break;
                case 5242883: {
                    // close float navigator bar
                    uiHandler.removeMessages(5242883);
                    if (navigatorBar != null) {
                        navigatorBar.updateVisibility(View.GONE);
                        // adjustSysBar reads the bar's visibility and height, so it is posted to
                        // run after the visibility change has gone through layout. The stored
                        // state 1 means hidden, and openSysNavigatorBar reads it on the next
                        // start.
                        navigatorBar.post(() -> adjustSysBarOnClose());
                        SpConst.putUserNavBarState(getApplicationContext(), userPhoneId, 1);
                        View navBarButton = controlPanel.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar);
                        Log.i(logTag, "CLOSE_FLOAT_NAVIGATOR_BAR_MSG ");
                        if (navBarButton != null) {
                            navBarButton.setSelected(false);
                        }
                    }
                }
                break;
                default:
                    break;
            }

            return false;
        }
    };

    public List<String> appList = new ArrayList<>();

    /**
     * Polls every idleTimeout seconds. Example: with idleTimeout 300 and the last input 310 s ago,
     * 310 >= 300, so the first poll that sees this raises foregroundIdle and shows the prompt. A
     * poll 200 s after the last input clears the flag instead.
     */
    public Runnable idleCheckTask = new Runnable() {
        @Override
        public void run() {
            long lastValidTime = System.currentTimeMillis();
            long timePeriod = lastValidTime - lastForegroundTime;
            int timePeriodSecond = (int) timePeriod / 1000;
            Log.i(logTag, "timePeriod = " + timePeriod + ", timePeriodSecond " + timePeriodSecond);
            if (timePeriodSecond >= idleTimeout) {
                Log.i(logTag, "isEntryForegroundIdle = " + foregroundIdle);
                if (!foregroundIdle) {
                    foregroundIdle = true;
                    handleUserIdle();
                }
            } else {
                foregroundIdle = false;
            }
            // loop
            uiHandler.postDelayed(idleCheckTask, idleTimeout * 1000);
        }
    };

    /**
     * A single callback object. onResume and reconnect both register this same instance with the
     * plugin SDK.
     */
    public final CloudAppClient.Callback sdkCallback = new CloudPlayerSdkCallback(this);

    /**
     * Runs when the panel is shown or hidden. It toggles spaceView, whose taps close the panel,
     * and, when the float config enables it, a blurred background. Exceptions are caught so a blur
     * failure does not stop the visibility toggle.
     */
    public AbsControlPanel.ShownListener shownListener = new AbsControlPanel.ShownListener() {
        @Override
        public void onShown(boolean shown) {
            Log.i(logTag, "onShown " + shown);
            if (spaceView != null) {
                spaceView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            }
            try {
                StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
                if (config != null && config.getFloatUIConfig() != null
                        && config.getFloatUIConfig().enableBlurBackground) {
                    if (shown) {
                        showBlurBackgroundOf(CloudPlayerActivity.this, CloudPlayerActivity.this, true);
                    } else {
                        showBlurBackgroundOf(CloudPlayerActivity.this, CloudPlayerActivity.this, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static boolean setForegroundIdle(CloudPlayerActivity activity, boolean idle) {
        activity.foregroundIdle = idle;
        return idle;
    }

    public static boolean setCallbackBound(CloudPlayerActivity activity, boolean bound) {
        activity.callbackBound = bound;
        return bound;
    }

    public static boolean setLaunched(CloudPlayerActivity activity, boolean launched) {
        activity.launched = launched;
        return launched;
    }

    /**
     * Static bridge to adjustSysBar; the second argument does not change what runs.
     */
    public static void adjustSysBarOf(CloudPlayerActivity activity, boolean afterChange) {
        activity.adjustSysBar();
    }

    public static void showFloatButtonOf(CloudPlayerActivity activity) {
        activity.showFloatButton();
    }

    public static void enableStretchOf(CloudPlayerActivity activity, FrameAspectType type) {
        activity.enableStretch(type);
    }

    public static void showBlurLoadingOf(CloudPlayerActivity activity, Activity context, boolean isShow) {
        activity.showBlurLoading(context, isShow);
    }

    private void adjustSysBarOnClick() {
        adjustSysBar();
    }

    private void adjustSysBarOnOpen() {
        adjustSysBar();
    }

    private void adjustSysBarOnDefault() {
        adjustSysBar();
    }

    /**
     * Shows the idle prompt. The fragment is paused while the prompt is up, and a countdown
     * message ticks every second. Either button ends the countdown through the dismiss listener:
     * "continue" resumes or reconnects the stream, and the exit button, or the countdown reaching
     * zero, finishes the screen.
     */
    public final void alertIdleDialog(String tips) {
        if (isActivityGone()) {
            return;
        }
        // A prompt is already up, so nothing is shown again and the running countdown is left
        // untouched.
        if (dialogShowing.get()) {
            Log.d(logTag, "===== showing not handle=====");
            return;
        }
        // playerDialog holds only one prompt at a time, so any other prompt is dismissed before it
        // is replaced.
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        // The custom exit label from dialogUIConfig replaces the default only when it is
        // non-empty.
        String btnExitTips = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_back);
        if (dialogUIConfig != null && dialogUIConfig.alertTextDefine != null) {
            String btnExitText = DialogUtils.getDialogCustomizeDefineText(dialogUIConfig.alertTextDefine.btn_exit);
            if (!TextUtils.isEmpty(btnExitText)) {
                btnExitTips = btnExitText;
            }
        }

        playerDialog = new CloudPlayerDialog.Builder(this)
                .content(tips)
                .cancel(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_continue_play))
                .cancelListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        playerDialog = null;
                        // Continuing restarts idle timing from now. If the stream stopped while
                        // the prompt was up, the same launch method is used to connect again.
                        resetForegroundIdleState();
                        Log.i(logTag, "showIdleDialog isPlaying = " + CloudPluginSdk.getInstance().isPlaying());
                        if (!CloudPluginSdk.getInstance().isPlaying()) {
                            reconnect(CloudPlayerActivity.this);
                        }
                    }
                })
                .confirm(btnExitTips)
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        // The keep-alive time is set before finishing, and only in multiplexing
                        // mode, so the cloud side is told how long to hold the session.
                        if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
                            CloudAppClient.setKeepingTime(hangUpTime);
                        }
                        finish();
                    }
                })
                .orientation(orientation)
                .cancelable(true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This listener runs however the prompt closes, including back, because
                        // the prompt is cancelable. It resumes the fragment paused at show time
                        // unless the screen is going away, puts the countdown back to 10 and stops
                        // any queued ticks.
                        dialogShowing.set(false);
                        if (!isFinishing() && !isDestroyed()) {
                            if (playerFragment != null) {
                                playerFragment.onResume();
                            }
                        }
                        idleCountdown.set(10);
                        if (uiHandler != null) {
                            uiHandler.removeMessages(5242881);
                        }
                    }
                })
                .build();
        playerDialog.show();
        if (playerFragment != null) {
            // Paused here and resumed by the dismiss listener above, so the stream does not play
            // behind the prompt.
            playerFragment.onPause();
        }
        // Set after show(), and the dismiss listener clears it. The first tick is posted one
        // second later.
        dialogShowing.set(true);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(5242881, 1000L);
        }
    }

    public static void resetSActive() {
        if (sActive.get()) {
            Log.i("CloudPlayerActivity", "=== reset === ");
            sActive.set(false);
        }
    }

    public final void releaseAllResource() {
        Log.i(logTag, "=======> releaseAllResource sIsKeepNotToReleaseResource " + LaunchHelper.changingDevice);
        // LaunchHelper.changingDevice is raised by the switch-device click just before finish.
        // Consuming it here skips one release so the stream survives the device change, and
        // clearing it means the next finish releases normally.
        if (LaunchHelper.changingDevice) {
            LaunchHelper.changingDevice = false;
            return;
        }
        closeLoadingUI();
        Log.i(logTag, " unregisterListener ");
        // Listeners are detached so the fragment, the panel and the global float-menu dispatcher
        // stop calling into this screen. exitStreaming is called last, after the loading UI is
        // closed.
        if (playerFragment != null) {
            playerFragment.setCallback(null);
        }
        if (controlPanel != null) {
            controlPanel.menuClickListener = null;
            controlPanel.shownListener = null;
            Log.i(AbsControlPanel.TAG, " onDestroy ");
        }
        FloatMenuClickDispatcher.Holder.INSTANCE.onClickedListener(null);
        ((CloudSdk) CloudSdk.getInstance()).exitStreaming();
    }

    /**
     * Only a GONE float button is made visible; INVISIBLE or already visible buttons are left as
     * they are.
     */
    public final void showFloatButton() {
        if (controlPanel != null
                && controlPanel.getFloatButton() != null
                && controlPanel.getFloatButton().getVisibility() == View.GONE) {
            controlPanel.getFloatButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from every touch, key and shortcut dispatch. It has no effect while idleTimeout is
     * zero.
     */
    public void resetIdleTimer() {
        if (isIdleDetectEnabled()) {
            lastForegroundTime = System.currentTimeMillis();
        }
    }

    public final boolean isIdleDetectEnabled() {
        if (idleTimeout == 0) {
            Log.i(logTag, "mIdleForegroundTimeout = " + idleTimeout);
            return false;
        }
        Constants.isBoxRTSA();
        return true;
    }

    /**
     * Stored state -1 means the user has no saved choice; the bar then opens only when the start
     * config asks for it by default. State 0 means visible and any other value means hidden. After
     * the update, the state actually shown is saved, and with the floating bar enabled an
     * auto-close is scheduled, for example keep time 5 gives 5000 ms.
     */
    public final void openSysNavigatorBar() {
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (config == null) {
            return;
        }
        int userNavigatorBarState = SpConst.getUserNavigatorBarState(getApplicationContext(), config.getUserPhoneId());
        int visibility = View.VISIBLE;
        if (userNavigatorBarState != -1) {
            Log.i(logTag, "openSysNavigatorBar from local state " + userNavigatorBarState);
            if (userNavigatorBarState != 0) {
                visibility = View.GONE;
            }
            rotationWidget.setVisibility(visibility);
            navigatorBar.updateVisibility(visibility);
            // Posted so adjustSysBar measures the bar after its new visibility has gone through
            // layout.
            navigatorBar.post(() -> adjustSysBarOnOpen());
            if (navigatorBar != null) {
                SpConst.putUserNavBarState(getApplicationContext(), userPhoneId, navigatorBar.isShown() ? 0 : 1);
            }
            if (config.isEnableFloatNavigatorBar()) {
                // Any earlier auto-close is removed first, so only the newest delay applies.
                uiHandler.removeMessages(5242883);
                uiHandler.sendEmptyMessageDelayed(5242883, config.getFloatNavigatorBarKeepTime() * 1000L);
            }
        } else if (config.isOpenSysBarInDefault()) {
            Log.i(logTag, "openSysNavigatorBar In Default ");
            rotationWidget.setVisibility(View.VISIBLE);
            navigatorBar.updateVisibility(-1);
            navigatorBar.post(() -> adjustSysBarOnDefault());
            if (navigatorBar != null) {
                SpConst.putUserNavBarState(getApplicationContext(), userPhoneId, navigatorBar.isShown() ? 0 : 1);
            }
            if (config.isEnableFloatNavigatorBar()) {
                uiHandler.removeMessages(5242883);
                uiHandler.sendEmptyMessageDelayed(5242883, config.getFloatNavigatorBarKeepTime() * 1000L);
            }
        }
    }

    /**
     * Shows the idle prompt, using custom text when it is non-empty, then tells the start config's
     * listener with code 200 and the JSON {"action":"onUserIdle"}. Nothing happens once the screen
     * is gone.
     */
    public final void handleUserIdle() {
        if (isActivityGone()) {
            return;
        }
        String tips = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_idle_dialog_tips);
        if (dialogUIConfig != null && dialogUIConfig.alertTextDefine != null) {
            String finishTips = DialogUtils.getDialogCustomizeDefineText(dialogUIConfig.alertTextDefine.idle_foreground_tips);
            if (!TextUtils.isEmpty(finishTips)) {
                tips = finishTips;
            }
        }
        alertIdleDialog(tips);
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (config != null && config.getListener() != null) {
            JSONObject statusJson = new JSONObject();
            try {
                statusJson.putOpt("action", "onUserIdle");
            } catch (Exception e) {
                e.printStackTrace();
            }
            config.getListener().onMessage(200, statusJson.toString());
        } else {
            Log.d(logTag, " === onUserIdle startConfig is null or listener is null== ");
        }
    }

    /**
     * Clears the idle flag and restarts the inactivity clock. Used when the user continues, and by
     * both onResume and onPause.
     */
    public final void resetForegroundIdleState() {
        Log.i(logTag, "resetForegroundIdleState");
        foregroundIdle = false;
        resetIdleTimer();
    }

    public final boolean isActivityGone() {
        return this.isDestroyed() || this.isFinishing();
    }

    /**
     * Closes up to three layers: the start loading view if it is still loading, the
     * transfer-device loading view if it is showing, and the blur overlay, which is hidden 200 ms
     * later.
     */
    public final void closeLoadingUI() {
        Log.e(logTag, "----- closeLoadingUI ----- ");
        if (loadingView != null && loadingView.isLoading()) {
            loadingView.finishLoading();
        }
        if (ViewHelper.isShowingTransDeviceLoading()) {
            ViewHelper.removeTransferDeviceLoadingView();
        }
        showBlurLoading(this, false);
    }

    /**
     * Must run after uiHandler exists and before bindControlPanel, which uses controlPanel and
     * spaceView without null checks.
     */
    public final void initViews() {
        rootView = findViewById(R.id.cloud_player_root);
        spaceView = findViewById(R.id.cloud_player_space_view);
        controlPanel = findViewById(R.id.cloud_player_control_bar);
        miniControlBar = findViewById(R.id.cloud_game_control_bar_mini);
        loadingTextContainer = findViewById(R.id.loading_progress_text_container);
        tphdControlBar = findViewById(R.id.cloud_player_tphd_ctrl_bar);
        navigatorBar = findViewById(R.id.cloud_player_nav_widget);
        rotationWidget = findViewById(R.id.cloud_player_rotation_widget);
        blurView = findViewById(R.id.cloud_player_blur_view);

        // While the mini bar's menu is open, a tap on the space view closes it and consumes the
        // touch. Otherwise the touch passes on to the click listener that bindControlPanel
        // installs.
        spaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (miniControlBar.menuVisible.get()) {
                    miniControlBar.menuView.callOnClick();
                    return true;
                }
                return false;
            }
        });

        // createLoadingView may return a view instance supplied by the start config. It is added
        // after the other children, so it sits above them and covers the whole root.
        loadingView = createLoadingView(rootView);

        loadingView.setHandler(uiHandler);
        if (rootView != null) {
            rootView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * player fragment back key event dispatch
     *
     * @param event KeyEvent
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(logTag, "dispatchKeyEvent " + event.getKeyCode());
        // Any key counts as user activity for idle detection.
        resetIdleTimer();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
            // With the back key disabled in the start config, BACK is swallowed here and reaches
            // neither the fragment nor onBackPressed.
            if (config != null && config.isDisableBackKey()) {
                Log.d(logTag, "dispatchKeyEvent disable BACK key ");
                return true;
            }
        }

        // The fragment sees every key first, and super still dispatches it afterwards, so BACK
        // also reaches onBackPressed.
        PlayerFragment playerFragment = this.playerFragment;
        if (null != playerFragment) {
            playerFragment.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        resetIdleTimer();
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        resetIdleTimer();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // super.finish runs first, then the exiting flag is raised so later exit callbacks are not
        // reported. Passing 0, 0 turns off the closing animation.
        super.finish();
        isExiting = true;
        Log.d(logTag, "finish");
        overridePendingTransition(0, 0);
        Log.i(logTag, "finish isPlaying = " + CloudPluginSdk.getInstance().isPlaying());
        // Release runs only when the plugin SDK reports no active playback. The exit paths in this
        // class call stop() before finish.
        if (!CloudPluginSdk.getInstance().isPlaying()) {
            releaseAllResource();
        }
    }

    @Override
    public Resources getResources() {
        // On each call the Resources are reset to a default Configuration, so system settings such
        // as font scale, which defaults to 1, do not change text sizes on this screen.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK. For this request code the scan result is only logged.
        if ((-1 == resultCode) && (requestCode == 238)) {
            String result = data.getStringExtra("SCAN_RESULT");
            Log.d(logTag, "result ==" + result);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed ");
        // Back is ignored while the start loading view is still showing.
        if (loadingView != null && loadingView.isLoading()) {
            Log.d(logTag, "in-loading wait ...");
            return;
        }
        // With no stream playing, back behaves normally and closes the screen. During playback it
        // is sent to the cloud device as a BACK key, unless the start config disables it.
        if (!CloudPluginSdk.getInstance().isPlaying()) {
            super.onBackPressed();
        } else {
            StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
            if (config != null && config.isDisableBackKey()) {
                Log.d(logTag, "onBackPressed disable BACK key ");
                return;
            }
            // backKey to server
            CloudPluginSdk.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Handles every panel, navigator and float-menu button. The panel is told about the click
     * first, then the start config's listener may consume it, and only after that does the view id
     * pick a branch. Branches that return skip the custom-id check at the end.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        if (controlPanel != null) {
            controlPanel.notifyViewClicked(v);
        }

        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        boolean isConsumeEvent = false;
        if (config != null) {
            if (config.getListener() != null) {
                isConsumeEvent = config.getListener().onMenuClick(this, v);
            }
        }
        Log.d(logTag, "======== handleClickEvent =======" + isConsumeEvent);
        if (isConsumeEvent) {
            return;
        }

        int viewId = v.getId();
        Log.i(logTag, " onclick == " + viewId);
        // Exit: the keep-alive time is set in multiplexing mode, the loading UI is closed and the
        // stream stopped, and then the screen finishes.
        if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_exit) {
            Log.d(logTag, "click exit");
            if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
                CloudAppClient.setKeepingTime(hangUpTime);
            }
            closeLoadingUI();
            CloudPluginSdk.getInstance().stop();
            finish();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_holdstreaming) {
            Log.d(logTag, "click holdStreaming");
            String holdStreamingTips = HotFixHandler.getString(R.string.unisdk_dialog_holdstreaming_exit_tips);
            if (dialogUIConfig != null && dialogUIConfig.alertTextDefine != null) {
                String customTips = DialogUtils.getDialogCustomizeDefineText(dialogUIConfig.alertTextDefine.click_holdstreaming_sure_tips);
                if (!TextUtils.isEmpty(customTips)) {
                    holdStreamingTips = customTips;
                }
            }
            showHoldStreamingDialog(holdStreamingTips);
            hideFloatPanel();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_showrtt) {
            Log.d(logTag, "click show rtt");
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_reboot) {
            Log.d(logTag, "click show rtt");
            showRebootDialog(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_sure_reboot));
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_desktop) {
            // HOME is sent to the cloud device, not to this phone, then the panel gives way to the
            // float button.
            Log.d(logTag, "click back desktop");
            CloudPluginSdk.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME);
            hideFloatPanel();
            showFloatButton();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_switch_device_clicked) {
            Log.d(logTag, "click selected switch device ");
            // The flag makes the next releaseAllResource skip its release, so finishing here keeps
            // the stream for the device being switched to. sActive is cleared before finishing.
            LaunchHelper.changingDevice = true;
            resetSActive();
            finish();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_modifydevicename) {
            Log.d(logTag, "click modify device name");
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_samescreen) {
            Log.d(logTag, "click same screen");
            TphdControlBar.createShare(v.getContext());
            hideFloatPanel();
            showFloatButton();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_upload) {
            // In upload test mode a local app picker opens. Otherwise the start config's listener
            // receives code 200 with the action "onUploadLocalApps" and the user phone id.
            if (config == null) {
                return;
            }
            Log.d(logTag, "click upload app - isEnableUploadAppTest " + config.isEnableUploadAppTest());
            if (config.isEnableUploadAppTest()) {
                showAppListDialog(v);
            } else {
                if (config.getListener() != null) {
                    JSONObject statusJson = new JSONObject();
                    try {
                        statusJson.putOpt("action", "onUploadLocalApps");
                        statusJson.putOpt("userPhoneId", config.getUserPhoneId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    config.getListener().onMessage(200, statusJson.toString());
                } else {
                    Log.d(logTag, " onclick btn_upload onUploadLocalApps startConfig is null or listener is null");
                }
            }
            return;
        } else if (viewId == R.id.cloud_player_space_view) {
            Log.d(logTag, "click nothing then hide float pannel ");
            hideFloatPanel();
            showFloatButton();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar) {
            Log.d(logTag, "click btn sys_nav_bar ");
            // The button ends up selected only when the rotation widget was hidden before this
            // click, and that also shows the widget. The navigator bar is then updated and its
            // shown state saved, 0 for visible and 1 for hidden.
            if (rotationWidget != null && !rotationWidget.isShown()) {
                rotationWidget.setVisibility(View.VISIBLE);
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }

            if (navigatorBar != null) {
                navigatorBar.updateVisibility(-1);

                navigatorBar.post(() -> adjustSysBarOnClick());
                if (navigatorBar != null) {
                    SpConst.putUserNavBarState(getApplicationContext(), userPhoneId, navigatorBar.isShown() ? 0 : 1);
                }
            }

            // With the floating bar enabled, any pending auto-close is removed, and a new one is
            // scheduled only if the button ended up selected. Without it, the frame size is
            // recomputed instead.
            if (config != null && config.isEnableFloatNavigatorBar()) {
                uiHandler.removeMessages(5242883);
                if (v.isSelected()) {
                    uiHandler.sendEmptyMessageDelayed(5242883,
                            config.getFloatNavigatorBarKeepTime() * 1000L);
                }
            } else {
                int screenRatio = SpConst.getResolutionState(getApplicationContext(), userPhoneId);
                Log.i(logTag, "lastSelectedType " + screenRatio);
                // only the full screen state follows the real display size
                if (screenRatio != 1 && screenRatio != 2 && screenRatio != 3 && screenRatio != 4) {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);

                    int width = size.x;
                    int height = size.y;
                    Log.i(logTag, "Screen resolution: " + width + "x" + height);
                    if (navigatorBar != null && navigatorBar.getVisibility() == View.VISIBLE) {
                        int navbarHeight = navigatorBar.getHeight();
                        Log.i(logTag, "navbarHeight: " + navbarHeight);
                        // Twice the bar height is taken off. Example: a real size of 1080x2400
                        // with a visible bar 120 px high gives 1080x2160.
                        height = size.y - 2 * navbarHeight;
                        Log.i(logTag, "Screen resolution1: " + width + "x" + height);
                    }

                    CloudAppClient.setSpecifyFrameAspect(true, width, height);
                }
            }
            hideFloatPanel();
            showFloatButton();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_mute) {
            // The new mute state is the opposite of the button's current selection. It is sent to
            // the plugin SDK and saved for this device.
            boolean isMute = !v.isSelected();
            v.setSelected(isMute);
            Log.i(logTag, "mute voice " + isMute);
            CloudPluginSdk.getInstance().muteVoice(isMute);

            SpConst.putTelriBexMuteState(getApplicationContext(), userPhoneId, isMute);
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_sys_nav_bar_home) {
            CloudPluginSdk.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME);
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_sys_nav_bar_back) {
            CloudPluginSdk.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK);
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_sys_nav_bar_tasks) {
            CloudPluginSdk.getInstance().sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH);
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone) {
            // Assumes the panel is a CloudPlayControlPanel. App and game cloud types use the
            // no-argument device list, and every other type shows the panel's phone list anchored
            // to the button.
            CloudPlayControlPanel playControlPanel = (CloudPlayControlPanel) controlPanel;
            CloudType cloudType = ((CloudSdk) CloudSdk.getInstance()).getSdkConfig().getCloudType();
            if (cloudType != CloudType.CLOUD_TYPE_APP && cloudType != CloudType.CLOUD_TYPE_GAME) {
                playControlPanel.showDeviceList(v, playControlPanel.getDevicePhoneList());
            } else {
                playControlPanel.showDeviceList();
            }
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_sys_root) {
            boolean isSelected = v.isSelected();
            int lastRootStatus = SpConst.getPhoneRootStatus(getApplicationContext(), userPhoneId);
            // The status asked for is 1 (open) unless the button is selected and a status was
            // saved. Traces: not selected gives 1; selected with saved 0 or 1 gives 0; selected
            // with nothing saved (-1) gives 1.
            int curRootStatus = (!isSelected || lastRootStatus == -1) ? 1 : 0;
            Log.d(logTag, "clicked root isSelected " + isSelected + ", lastStatus " + lastRootStatus + ", curStatus " + curRootStatus);

            // The prompt text names the action asked for, open or close. RootSwitchListener
            // receives the new status, the button and its previous selection.
            playerDialog = new CloudPlayerDialog.Builder(this)
                    .content(String.format(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_dialog_control_root),
                            HotFixHandler.getString(curRootStatus == 1 ? R.string.unisdk_ui_cloudplay_ui_open : R.string.unisdk_ui_cloudplay_ui_close)))
                    .cancel(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_cancel))
                    .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_confirm))
                    .confirmListener(new RootSwitchListener(this, curRootStatus, v, isSelected))
                    .orientation(orientation)
                    .build();
            playerDialog.show();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_resolution) {

            // Resolution cannot be changed in share mode, so only a toast is shown.
            if ("share".equals(launchMethod)) {
                ToastHelper.showToastRes(this, R.string.unisdk_toast_share_mode_can_change_resolution);
                hideFloatPanel();
                return;
            }

            int defaultPhoneResolution = SpConst.getResolutionState(getApplicationContext(), userPhoneId);
            // The 720 option is preselected when the saved state is 1; any other saved value
            // preselects full screen.
            int selectedId = defaultPhoneResolution == 1 ? R.id.sq_cloudplay_ctrl_dialog_rs_type_720
                    : R.id.sq_cloudplay_ctrl_dialog_rs_type_full;

            int dialogLayoutId;
            try {
                dialogLayoutId = R.layout.unisdk_dialog_select_default;
            } catch (Throwable throwable) {
                Log.w(logTag, "SelectedDialog error " + throwable.getMessage());
                dialogLayoutId = R.layout.unisdk_dialog_select;
            }
            DialogUtils.showSelectedDialog(this, dialogLayoutId, selectedId, new RsTypeDialog.SelectionListener() {
                @Override
                public void onSelected(int which) {
                    // The 720 choice asks for frame aspect type 1, turns stretching off when the
                    // start config opens the system bar by stretching the screen, and saves state
                    // 1.
                    if (which == R.id.sq_cloudplay_ctrl_dialog_rs_type_720) {
                        if (config != null && config.isOpenSysBarByStretchScreen()) {
                            if (playerFragment != null) {
                                Log.d(logTag, "enableStretch false");
                                playerFragment.enableStretch(false);
                            }
                        }

                        int type = 1;
                        Log.i(logTag, "setSpecifyFrameAspect choose " + "720 " + type);
                        CloudAppClient.setSpecifyFrameAspect(true, type);

                        SpConst.putSetResolutionState(v.getContext(), userPhoneId, type);
                    } else {
                        // The full-screen choice lets enableStretch decide stretching from the
                        // navigator bar, sizes the frame to the real display minus twice the
                        // visible bar height, and saves state 0.
                        enableStretchOf(CloudPlayerActivity.this, FrameAspectType.FRAME_ASPECT_NON);

                        int navbarHeight = (navigatorBar != null && navigatorBar.getVisibility() == View.VISIBLE) ? navigatorBar.getHeight() : 0;
                        WindowManager wm = (WindowManager) CloudPlayerActivity.this.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getRealSize(size);

                        int width = size.x;
                        int height = size.y;
                        Log.i(logTag, "Screen resolution: " + width + "x" + height);
                        if (navigatorBar != null && navigatorBar.getVisibility() == View.VISIBLE) {
                            Log.i(logTag, "navbarHeight: " + navbarHeight);
                            height = size.y - 2 * navbarHeight;
                            Log.i(logTag, "Screen resolution1: " + width + "x" + height);
                        }

                        CloudAppClient.setSpecifyFrameAspect(true, width, height);
                        SpConst.putSetResolutionState(v.getContext(), userPhoneId, 0);
                    }

                    // A blurred snapshot covers the video for about 2 s while the new frame size
                    // takes effect.
                    showBlurLoadingOf(CloudPlayerActivity.this, CloudPlayerActivity.this, true);
                }
            });
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_picture_in_picture) {
            Log.i(logTag, "clicked picture_in_picture");
            //画中画
            if (!launched) {
                ToastHelper.showToast(this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_pip_failed_not_started_success));
                hideFloatPanel();
                showFloatButton();
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                int w;
                int h;
                // The window aspect follows the current orientation: 16:9 in landscape and 9:16 in
                // portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    w = 16;
                    h = 9;
                } else {
                    w = 9;
                    h = 16;
                }
                PictureInPictureParams mParams;
                mParams = new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(w, h))
                        .build();
                enterPictureInPictureMode(mParams);

                // The listener is started after entering PiP and is stopped when PiP ends or in
                // onDestroy.
                orientationListener = new PipOrientationListener(CloudPlayerActivity.this, getApplicationContext());
                orientationListener.enable();
            } else {
                ToastHelper.showToast(this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_pip_failed));
            }
            hideFloatPanel();
            showFloatButton();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify) {
            // The toggle turns a saved "tablet" into "mobile", and anything else, including no
            // saved value, into "tablet". The prompt names the target mode.
            String telriBexClassify = SpConst.getTelriBexClassify(getApplicationContext(), userPhoneId);
            Log.d(logTag, "clicked set phone mode, currMode: " + telriBexClassify);

            boolean isSelected = "tablet".equals(telriBexClassify);
            playerDialog = new CloudPlayerDialog.Builder(this)
                    .content(String.format(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_dialog_control_switch_phone_mode),
                            HotFixHandler.getString(isSelected ? R.string.unisdk_ui_cloudplay_ui_mobile : R.string.unisdk_ui_cloudplay_ui_tablet)))
                    .cancel(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_cancel))
                    .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_confirm))
                    .confirmListener(new CloudPlayerDialog.DialogListener() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            Log.d(logTag, "Clicked switchTelriBexClassify go ");
                            showFloatButton();
                            // This local Bundle is separate from the extras field and carries only
                            // the switch request.
                            Bundle extras = new Bundle();

                            if (config == null) {
                                Log.d(logTag, "startConfig is null");
                                return;
                            }

                            String deviceId = Utils.getDeviceId(userPhoneId);
                            if (TextUtils.isEmpty(deviceId)) {
                                Log.d(logTag, "deviceId is empty");
                                return;
                            }

                            String targetClassify = "tablet";
                            if ("tablet".equals(telriBexClassify)) {
                                targetClassify = "mobile";
                            }

                            extras.putString("deviceId", deviceId);
                            extras.putString("userPhoneId", userPhoneId);
                            String finalTargetClassify = targetClassify;
                            extras.putString("classify", finalTargetClassify);

                            // Success needs non-empty data, a code of "1" or "200" and a true
                            // "data" flag. The new classify is then saved and the screen finishes;
                            // every other outcome, parse errors aside, shows a failure toast.
                            // showToastOf moves the toast to the UI thread whatever thread the
                            // listener runs on.
                            CloudAppClient.switchTelriBexClassify(extras, new IRequestListener() {
                                @Override
                                public void onSuccess(String data) {
                                    if (!TextUtils.isEmpty(data)) {
                                        try {
                                            Log.i(logTag, "switchTelriBexClassify onSuccess " + data);
                                            JSONObject resultData = new JSONObject(data);
                                            String returnCode = resultData.optString("code");
                                            if ("1".equals(returnCode) || "200".equals(returnCode)) {
                                                if (resultData.optBoolean("data")) {
                                                    Log.i(logTag, "switchTelriBexClassify to " + finalTargetClassify
                                                            + "  successfully");
                                                    SpConst.putTelriBexClassify(getApplicationContext(), userPhoneId, finalTargetClassify);
                                                    finish();
                                                } else {
                                                    showToastOf(CloudPlayerActivity.this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_switch_cloud_phone_classify_fail));
                                                }
                                            } else {
                                                showToastOf(CloudPlayerActivity.this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_switch_cloud_phone_classify_fail));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        showToastOf(CloudPlayerActivity.this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_switch_cloud_phone_classify_fail));
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    Log.d(logTag, "clicked switchTelriBexClassify onError  " + error);
                                    showToastOf(CloudPlayerActivity.this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_switch_cloud_phone_classify_fail));
                                }
                            });
                        }
                    })
                    .orientation(orientation)
                    .build();
            playerDialog.show();
            hideFloatPanel();
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_shake) {
            // When shake control is enabled, the new selection maps to 1 (on) or 0 (off). When it
            // is not enabled, -1 is sent instead.
            FloatUIConfig floatUIConfig = config.getFloatUIConfig();
            if (floatUIConfig != null && floatUIConfig.enableSharkingCtrl) {
                boolean isShaking = !v.isSelected();
                v.setSelected(isShaking);
                Log.i(logTag, "shaking switch to " + isShaking);
                CloudSdk.getInstance().sensorShaking(isShaking ? 1 : 0);
            } else {
                CloudSdk.getInstance().sensorShaking(-1);
            }
            return;
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_group_ctrl) {
            // Group control toggles the button and passes the extras and user phone id. This
            // branch has no return, so it continues to the custom-id check below.
            boolean isGroupControl = !v.isSelected();
            v.setSelected(isGroupControl);

            if (isGroupControl) {
                CloudSdk.getInstance().groupControl(true, extras, userPhoneId);
            } else {
                CloudSdk.getInstance().groupControl(false, extras, userPhoneId);
            }
        }

        // Ids listed in the float config's customizeViewIds close the panel after their click.
        // Only ids not handled above, plus group control, get this far.
        FloatUIConfig floatUIConfig = config.getFloatUIConfig();
        if (floatUIConfig != null && floatUIConfig.customizeViewIds != null && floatUIConfig.customizeViewIds.length > 0) {
            for (int customViewId : floatUIConfig.customizeViewIds) {
                if (customViewId == viewId) {
                    hideFloatPanel();
                    showFloatButton();
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "[trace] ========= onCreate ========= ");
        // The screen needs an initialised SDK and a start config. Without them the app's launch
        // activity is started again and this screen finishes.
        if (((CloudSdk) CloudSdk.getInstance()).isInited() && ((CloudSdk) CloudSdk.getInstance()).getStartConfig() != null) {
            sActive.set(true);
            setContentView(R.layout.unisdk_activity_cloud_player);
            NotchScreenManager.getInstance().setDisplayInNotch(this);
            extras = getIntent().getExtras();

            // These reads expect the intent to carry extras. The orientation extra is applied
            // right away with setRequestedOrientation.
            pkgName = extras.getString("pkgName");
            launchMethod = getIntent().getStringExtra("method");
            hangUpTime = extras.getInt("hangUpTime");
            userPhoneId = extras.getString("userPhoneId");
            cloudTypeName = extras.getString("cloud_type", "telribex");
            shortcutLaunch = extras.getBoolean("shortcutLaunchApp", false);
            groupControl = extras.getBoolean("groupControl", false);
            orientation = getIntent().getExtras().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            idleTimeout = getIntent().getExtras().getInt("idleTime", 0);

            Log.d(logTag, "onCreate orientation = " + orientation + " getRequestedOrientation() " + getRequestedOrientation() + ", " + shortcutLaunch);
            setRequestedOrientation(orientation);

            com.zallevan.client.utils.Utils.initBSLog();

            // The order matters: the handler has to exist for initViews, initViews finds the panel
            // and space view that bindControlPanel uses, and the fragment is set up last.
            uiHandler = new Handler(messageCallback);
            initViews();
            bindControlPanel();
            initPlayerFragment();
            if (loadingView != null) {
                loadingView.startLoading();
            }

            // The listener removes itself on its first call, so the connection is made only once,
            // after the first layout pass, when the views have been measured.
            final View decorRoot = getWindow().getDecorView().getRootView();
            decorRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.d(logTag, "[trace] onGlobalLayout entry ");
                    LaunchCost.traceCostInPartKey(extras, "UI_call_activity_end");

                    decorRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    openFloatButtonOf(CloudPlayerActivity.this, false);
                    if (mLifecycleListener != null) {
                        mLifecycleListener.onCreate(controlPanel);
                    }
                    // Connects with the launch method from the intent. The float button is opened
                    // just before, and the lifecycle listener is told about the panel.
                    reconnect(CloudPlayerActivity.this);
                }
            });
            // These fields are set after the layout listener is registered, but before that
            // listener can fire, so its onCreate call sees them.
            StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
            if (config != null) {
                mLifecycleListener = config.getLifecycleListener();
                dialogUIConfig = config.getDialogUIConfig();
            }
        } else {
            android.util.Log.e(logTag, "Has not initial, finish and restart app ");
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy isShortcutLaunch " + shortcutLaunch);

        // When the SDK is not initialised, or after a shortcut launch, the whole process is killed
        // and the rest of the cleanup is skipped.
        if (!((CloudSdk) CloudSdk.getInstance()).isInited()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        if (shortcutLaunch) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        if (uiHandler != null) {
            // Clearing the whole queue stops the idle polling, the countdown ticks and any pending
            // loading or navigator-bar messages.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        // The loading view is always detached, but it is removed and dropped only when the root
        // view exists.
        if (loadingView != null) {
            loadingView.onDetached();
            if (rootView != null) {
                loadingView.setHandler(null);
                rootView.removeView(loadingView);
                loadingView = null;
            }
        }
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        if (mLifecycleListener != null) {
            mLifecycleListener.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(logTag, " onNewIntent begin ");
        // A new intent for a different user phone id starts a device change with the "position"
        // extra as the instance. An empty id, or the id already shown, is ignored.
        if (((CloudSdk) CloudSdk.getInstance()).isInited() && ((CloudSdk) CloudSdk.getInstance()).getStartConfig() != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                Log.i(logTag, " onNewIntent begin " + extras.toString());
                String targetPhoneId = extras.getString("userPhoneId");
                int instanceId = extras.getInt("position");
                if (TextUtils.isEmpty(targetPhoneId)) {
                    return;
                }
                if (!targetPhoneId.equals(userPhoneId)) {
                    Log.i(logTag, "********** onNewIntent need change device ************* position = " + instanceId);
                    StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
                    if (config != null) {
                        LaunchHelper.actionChangeDevice(this, config, instanceId, this);
                    }
                }
            }
        } else {
            Log.i(logTag, "Has not initial, finish and return ");
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
        if (!((CloudSdk) CloudSdk.getInstance()).isInited()) {
            return;
        }

        // Idle detection stops while the screen is paused; onResume starts it again.
        if (isIdleDetectEnabled()) {
            Log.i(logTag, "stopForegroundIdleDetect");
            resetForegroundIdleState();
            uiHandler.removeCallbacks(idleCheckTask);
        }

        Log.i(logTag, "isFinishing " + isFinishing() + ", isShowingTransDeviceLoading " + ViewHelper.isShowingTransDeviceLoading());
        // Unless the screen is finishing, a transfer-device loading cover is put up, and it stays
        // until closeLoadingUI removes it.
        if (!isFinishing() && !ViewHelper.isShowingTransDeviceLoading()) {
            ViewHelper.showTransferDeviceLoadingView(this, (((CloudSdk) CloudSdk.getInstance()).getStartConfig()), true);
        }
        if (mLifecycleListener != null) {
            mLifecycleListener.onPause();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Entering PiP pauses the activity, so the fragment is resumed to keep the video playing.
        // The float button is hidden and a shown navigator bar is updated for the small window.
        if (isInPictureInPictureMode) {
            Log.i(logTag, "onPictureInPictureModeChanged: into pip");
            if (playerFragment != null) {
                playerFragment.onResume();
            }
            if (controlPanel != null && controlPanel.getFloatButton() != null
                    && controlPanel.getFloatButton().getVisibility() == View.VISIBLE) {
                controlPanel.getFloatButton().setVisibility(View.GONE);
            }
            if (navigatorBar != null && navigatorBar.isShown()) {
                navigatorBar.updateVisibility(-1);
            }
        } else {
            // Leaving PiP brings back the float button unless the screen is finishing, updates the
            // bar when the saved state is 0 (visible), and stops the orientation listener.
            Log.i(logTag, "onPictureInPictureModeChanged: exit pip");
            if (!isFinishing()) {
                showFloatButton();
            }

            if (navigatorBar != null && SpConst.getUserNavigatorBarState(getApplicationContext(), userPhoneId) == 0) {
                navigatorBar.updateVisibility(-1);
            }
            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        if (((CloudSdk) CloudSdk.getInstance()).isInited() && ((CloudSdk) CloudSdk.getInstance()).getStartConfig() != null) {
            // Each resume hides the system navigation and registers the SDK callback again, then
            // starts idle detection with a fresh clock.
            ViewHelper.hideNavigation(getWindow());

            CloudPluginSdk.getInstance().setSdkCallback(sdkCallback);

            if (isIdleDetectEnabled()) {
                Log.i(logTag, "startForegroundIdleDetect");
                resetIdleTimer();
                resetForegroundIdleState();
                uiHandler.postAtTime(idleCheckTask, idleTimeout * 1000);
            }

            if (controlPanel != null) {
                Log.i(AbsControlPanel.TAG, "onResume");
            }

            if (mLifecycleListener != null) {
                mLifecycleListener.onResume();
            }
        } else {
            Log.i(logTag, "Has not initial, finish and return ");
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        boolean isInPipMode = false;
        // isInPictureInPictureMode exists from API 26. Being stopped while in PiP, for example
        // when the PiP window is closed, finishes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInPipMode = isInPictureInPictureMode();
        }
        Log.i(logTag, "onStop: isInPictureInPictureMode = " + isInPipMode);
        if (isInPipMode) {
            Log.i(logTag, "onStop: exit pip ，finish");
            finish();
        }
    }

    /**
     * Used for the first connection and for every retry. It registers the callback and rebinds the
     * panel before calling the client launch that matches launchMethod, passing the player
     * fragment and the original extras.
     */
    public static void reconnect(CloudPlayerActivity activity) {
        Log.d(activity.logTag, "[trace] handleConnect method " + activity.launchMethod);

        Log.d(activity.logTag, "[trace] reInitForRetry ");
        CloudPluginSdk.getInstance().setSdkCallback(activity.sdkCallback);
        activity.bindControlPanel();

        String type = activity.launchMethod;

        switch (type) {
            case "join":
                CloudAppClient.join(activity.playerFragment, activity.extras);
                break;
            case "share":
                CloudAppClient.openSharedDevice(activity.playerFragment, activity.extras);
                break;
            case "direct":
                CloudAppClient.directLaunch(activity.playerFragment, activity.extras);
                break;
            default:
                CloudAppClient.start(activity.playerFragment, activity.extras);
        }
    }

    public final void initPlayerFragment() {
        // The fragment comes from the layout. It receives messageCallback, is bound to the client
        // and is made visible before its progress bar is configured.
        playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.cloud_player_fragment_player);
        playerFragment.setCallback(messageCallback);
        CloudAppClient.bindFragment(playerFragment, null);

        getSupportFragmentManager().beginTransaction().show(playerFragment).commit();
        playerFragment.setProgressBar(HotFixHandler.getString(R.string.unisdk_ui_loading_text), new PlayerFragment.OnProgressBarListener() {
            @Override
            public void onProgressBarVisible(int visibility) {
                // Progress changes are ignored until launched is set, so the start loading view
                // alone covers the first connection.
                if (!launched) {
                    Log.i(logTag, " OnProgressBarVisible has not launched return " + visibility);
                    return;
                }
                // While a prompt is showing, no loading cover is added. Otherwise a pending close
                // is cancelled and the transfer-device loading cover is shown if it is not already
                // up.
                if (visibility == View.VISIBLE) {
                    if (playerDialog != null && playerDialog.isShowing()) {
                        Log.i(logTag, " OnProgressBarVisible has alert dialog return ");
                        return;
                    }

                    if (uiHandler != null && uiHandler.hasMessages(5242882)) {
                        uiHandler.removeMessages(5242882);
                    }
                    if (!ViewHelper.isShowingTransDeviceLoading()) {
                        Log.i(logTag, " show loading view ");
                        ViewHelper.showTransferDeviceLoadingView(CloudPlayerActivity.this, (((CloudSdk) CloudSdk.getInstance()).getStartConfig()), true);
                    }
                } else {
                    // When the progress bar hides, any pending close is replaced by one sent now,
                    // so only a single close message is queued.
                    if (uiHandler != null) {
                        uiHandler.removeMessages(5242882);
                        uiHandler.sendEmptyMessage(5242882);
                    }
                }
            }
        });
    }

    public final void bindControlPanel() {
        // Called from onCreate and again on each reconnect. It resets callbackBound, hands the
        // start config and this screen to the panel's menu listeners, and registers this screen as
        // the click target of the space view and of the global float-menu dispatcher, which
        // releaseAllResource clears.
        callbackBound = false;
        controlPanel.bindMenuListeners(((CloudSdk) CloudSdk.getInstance()).getStartConfig(), this);
        controlPanel.setShownListener(shownListener);

        spaceView.setOnClickListener(this);
        FloatMenuClickDispatcher.Holder.INSTANCE.onClickedListener(this);
    }

    private BaseStartLoadingView createLoadingView(ViewGroup container) {
        Log.d(logTag, "createLoadingView");
        // A view supplied by the loading config always wins. Otherwise a CloudPlayLoadingView gets
        // each customisation that is non-zero or non-empty. A config with no loading config uses
        // LoadingView when the default type is 1, and no start config at all gives a plain
        // CloudPlayLoadingView.
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (config != null) {
            LoadingUIConfig loadingUIConfig = config.getLoadingUIConfig();
            if (null != loadingUIConfig) {
                if (null != loadingUIConfig.startLoadingView) {
                    return loadingUIConfig.startLoadingView;
                } else {
                    BaseStartLoadingView v;
                    v = new CloudPlayLoadingView(this);
                    if (loadingUIConfig.loadingLayoutBackgroundResId != 0) {
                        ((CloudPlayLoadingView) v).setBackgroundResource(loadingUIConfig.loadingLayoutBackgroundResId);
                    }
                    if (loadingUIConfig.tipsGifIconResId != 0) {
                        ((CloudPlayLoadingView) v).setLoadingGifIcon(loadingUIConfig.tipsGifIconResId);
                    }

                    if (loadingUIConfig.tipsPngIconResId != 0) {
                        ((CloudPlayLoadingView) v).setLoadingPngIcon(loadingUIConfig.tipsPngIconResId);
                    }

                    if (!TextUtils.isEmpty(loadingUIConfig.tipsText)) {
                        ((CloudPlayLoadingView) v).setLoadingText(loadingUIConfig.tipsText);
                    }
                    if (loadingUIConfig.progressGifThumbResId != 0) {
                        ((CloudPlayLoadingView) v).setLoadingProgressGifThumb(loadingUIConfig.progressGifThumbResId);
                    }
                    if (loadingUIConfig.progressPngThumbResId != 0) {
                        ((CloudPlayLoadingView) v).setLoadingProgressPngThumb(loadingUIConfig.progressPngThumbResId);
                    }

                    if (0 != loadingUIConfig.tipsTextColor) {
                        ((CloudPlayLoadingView) v).setLoadingTextColor(loadingUIConfig.tipsTextColor);
                    }
                    if (0 != loadingUIConfig.tipsTextSize) {
                        ((CloudPlayLoadingView) v).setLoadingTextSize(loadingUIConfig.tipsTextSize);
                    }
                    return v;
                }
            } else {
                return 1 == Constants.getDefaultLoadingViewType() ? new LoadingView(this) : new CloudPlayLoadingView(this);
            }
        }

        return new CloudPlayLoadingView(this);
    }

    public final void enableStretch(FrameAspectType type) {
        // FRAME_ASPECT_16_9 always turns stretching off. For other types, stretching follows the
        // navigator bar, on when it is visible and off otherwise, but only when the start config
        // opens the system bar by stretching and the bar exists; in any other case it is left as
        // it is.
        if (FrameAspectType.FRAME_ASPECT_16_9 == type) {
            Log.d(logTag, "enableStretch false");
            playerFragment.enableStretch(false);
        } else {
            StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
            if (config != null && config.isOpenSysBarByStretchScreen()) {
                if (navigatorBar != null) {
                    int vis = navigatorBar.getVisibility();
                    if (vis == View.VISIBLE) {
                        Log.d(logTag, "enableStretch true");
                        playerFragment.enableStretch(true);
                    } else {
                        Log.d(logTag, "enableStretch false");
                        playerFragment.enableStretch(false);
                    }
                }
            }
        }
    }

    public final void adjustSysBar() {
        // Re-fits the video to the navigator bar. It is skipped for the "cloudapp" type and when
        // the fragment or its view is missing.
        if ("cloudapp".equals(cloudTypeName)) {
            return;
        }

        PlayerFragment frg = playerFragment;
        if (frg == null) {
            return;
        }
        View bar = frg.getView();
        if (bar == null) {
            return;
        }
        Log.i(logTag, "adjust sysbar");
        int isResolutionState = SpConst.getResolutionState(getApplicationContext(), userPhoneId);

        // Saved state 1 uses the FrameAspectType constant at ordinal 1 and sends 1 as the frame
        // aspect.
        if (isResolutionState == 1) {
            enableStretch(FrameAspectType.values()[isResolutionState]);
            CloudAppClient.setSpecifyFrameAspect(true, isResolutionState);
        } else {
            enableStretch(FrameAspectType.FRAME_ASPECT_NON);

            // For the full-screen state, the bar height counts when the bar is visible. When it is
            // hidden but saved as visible (state 0), the nav bar dimension is used instead;
            // otherwise the height is 0. The aspect value is then worked out from the orientation
            // and this height.
            int isUserNavigatorBarVisible = 0;
            if (navigatorBar != null && navigatorBar.getVisibility() == View.VISIBLE) {
                isUserNavigatorBarVisible = navigatorBar.getHeight();
            } else if (SpConst.getUserNavigatorBarState(getApplicationContext(), userPhoneId) == 0) {
                isUserNavigatorBarVisible = (int) getResources().getDimension(R.dimen.unisdk_nav_bar_height);
            }
            int realSupportAspectNonValue = com.zallevan.client.utils.Utils.calRealSupportAspect(orientation, isUserNavigatorBarVisible);
            Log.i(logTag, " adjustPlayer full " + realSupportAspectNonValue + ", navbarHeight " + isUserNavigatorBarVisible);
            CloudAppClient.setSpecifyFrameAspect(true, realSupportAspectNonValue);
        }

        ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // In portrait the bar sits below the video, so it takes a bottom margin. In landscape
            // it takes a right margin. Either margin equals the bar height while the bar is shown,
            // and 0 otherwise.
            if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) {
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) layoutParams;
                layoutParams1.bottomMargin = navigatorBar.isShown() ? navigatorBar.getHeight() : 0;
                layoutParams1.rightMargin = 0;
            } else {
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) layoutParams;
                //横屏
                layoutParams1.bottomMargin = 0;
                layoutParams1.rightMargin = navigatorBar.isShown() ? navigatorBar.getHeight() : 0;
            }
        }
        playerFragment.getView().setLayoutParams(layoutParams);

        // A blurred snapshot hides the video while it re-lays out at the new size.
        showBlurLoading(this, true);
    }

    public final void notifyFloatMenuDefault(StartConfig config) {
        if (config == null) {
            return;
        }
        // The float UI listener is always called on the main thread: directly when already there,
        // otherwise through runOnUiThread. It receives the default menu values built for this user
        // phone id.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (config.getFloatUIConfig() != null && config.getFloatUIConfig().floatUIEventListener != null) {
                config.getFloatUIConfig().floatUIEventListener.notifyMenuValueInDefault(
                        SpConst.createFloatMenuDefaultValue(getApplicationContext(),
                                userPhoneId));
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (config.getFloatUIConfig() != null && config.getFloatUIConfig().floatUIEventListener != null) {
                        config.getFloatUIConfig().floatUIEventListener.notifyMenuValueInDefault(
                                SpConst.createFloatMenuDefaultValue(getApplicationContext(),
                                        userPhoneId));
                    }
                }
            });
        }
    }

    /**
     * Reports an event to the start config's listener with code 200, as JSON carrying action,
     * status, message and bundle. Any failure is only printed.
     */
    public final void notifyAction(String action, int status, String message, Bundle bundle) {
        try {
            StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
            if (config != null && config.getListener() != null) {
                JSONObject statusJson = new JSONObject();
                statusJson.put("action", action);
                statusJson.put("status", status);
                statusJson.put("message", message);
                statusJson.put("bundle", bundle);
                config.getListener().onMessage(200, statusJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the apps whose uninstall was rejected. A "paramsJson" key is used when its entry is
     * missing, has a null name or has an empty name, and its name is used otherwise. Example:
     * {"a.b":{"name":"Foo"},"c.d":{}} becomes "Foo、c.d". A missing or empty paramsJson shows
     * nothing.
     */
    public final void showUninstallRejectedDialog(JSONObject obj) {
        if (obj == null) return;
        JSONObject paramsJson = obj.optJSONObject("paramsJson");
        StringBuilder packageString = new StringBuilder();
        if (paramsJson != null && paramsJson.length() != 0) {
            try {
                Iterator<String> keyIter = paramsJson.keys();
                while (keyIter.hasNext()) {
                    String pkg = keyIter.next();
                    JSONObject itemObj = paramsJson.optJSONObject(pkg);
                    if (itemObj == null || itemObj.isNull("name")) {
                        packageString.append(pkg);
                    } else {
                        String name = itemObj.optString("name");
                        packageString.append(TextUtils.isEmpty(name) ? pkg : name);
                    }
                    if (keyIter.hasNext()) {
                        packageString.append("、");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String dialogMsg = getString(R.string.unisdk_dialog_un_install_rejected_apps, "\n" + packageString);
            // The prompt is shown only while the screen is alive, and it replaces any prompt
            // already showing.
            if (!isFinishing() && !isDestroyed()) {
                if (playerDialog != null && playerDialog.isShowing()) {
                    playerDialog.dismiss();
                }
                playerDialog = new CloudPlayerDialog.Builder(CloudPlayerActivity.this)
                        .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_got_it))
                        .content(dialogMsg).build();
                playerDialog.show();
            }
        }
    }

    /**
     * Does nothing without a blur view. Showing takes a blurred screenshot of the video view and
     * displays it for 2 s. A null bitmap leaves the overlay untouched. Hiding waits 200 ms before
     * setting it to GONE.
     */
    public final void showBlurLoading(final Activity context, boolean isShow) {
        Log.d(logTag, "showBlurLoading isShow = " + isShow);
        if (blurView == null) {
            return;
        }
        if (isShow) {
            com.zallevan.client.utils.Utils.getBlurScreenshot(context, playerFragment.getVideoView(), 15f, 0.2f, new BlurHelper.BlurScreenshotListener() {

                @Override
                public void onScreenshot(Bitmap bitmap) {
                    Log.d(logTag, "showBlurBackgroundImage onScreenshot " + bitmap);
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        blurView.setVisibility(View.VISIBLE);
                        blurView.setBackground(drawable);

                        blurView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blurView.setVisibility(View.GONE);
                            }
                        }, 2 * 1000);
                    }
                }
            });
        } else {
            blurView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    blurView.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    public final void showAppListDialog(View v) {

        // The installed-app list is built once and then reused. Each entry is
        // "package,label,sourceDir", and system apps are skipped.
        if (appList == null || appList.isEmpty()) {
            try {
                List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
                for (PackageInfo packageInfo : packageInfos) {

                    String finalPkgName = String.format("%s,%s,%s",
                            packageInfo.packageName,
                            packageInfo.applicationInfo.loadLabel(getPackageManager()).toString(),
                            packageInfo.applicationInfo.sourceDir);
                    boolean isSystemPkg = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
                    boolean hasBeenUpdate = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1);
                    boolean excludePkg = (isSystemPkg || hasBeenUpdate);
                    if (excludePkg) {
                        continue;
                    }
                    appList.add(finalPkgName);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        final List<String> strings = appList;

        // When no app is found, a toast is shown instead of the picker.
        if (strings == null || strings.isEmpty()) {
            Toast.makeText(this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_not_exist_app_list), Toast.LENGTH_SHORT).show();
            return;
        }

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(0x4FCED1CE);

        Log.d(logTag, "=======strings=======" + strings.toString());
        ListView listView = new ListView(this);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return strings.size();
            }

            @Override
            public Object getItem(int position) {
                return strings.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView temp = (TextView) View.inflate(CloudPlayerActivity.this, android.R.layout.simple_list_item_1, null);
                String pkgInfo = strings.get(position);
                // Shows the label, the second comma-separated field of the entry.
                String shortName = pkgInfo.split(",")[1];
                temp.setText(shortName);
                return temp;
            }
        });
        frameLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button close = new Button(this);
        close.setBackgroundResource(R.mipmap.unisdk_ic_input_close_dark);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dip2px(this, 60), Utils.dip2px(this, 60));
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        close.setPadding(0, 0, Utils.dip2px(this, 100), Utils.dip2px(this, 100));
        close.setLayoutParams(layoutParams);
        frameLayout.addView(close);

        // The popup is full width with wrap-content height and is centred on the clicked button.
        // It closes on an item pick or on the close button.
        final PopupWindow popup = new PopupWindow(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked app is sent as a package-to-sourceDir map with the "INSTALL" action,
                // then the popup closes and a toast names the app.
                HashMap<String, String> failPackages = new HashMap<>();
                String appInfo = strings.get(position);
                String[] tempInfo = appInfo.split(",");
                failPackages.put(tempInfo[0], tempInfo[2]);
                CloudSdk.getInstance().requestUploadApps("INSTALL", failPackages);

                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                Toast.makeText(CloudPlayerActivity.this, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_upload_app_begin) + tempInfo[1], Toast.LENGTH_SHORT).show();
            }
        });

        popup.showAtLocation(v, Gravity.CENTER, 0, 0);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Closes the panel by clicking the float button, so it relies on that button's click toggling
     * the panel.
     */
    public final void hideFloatPanel() {
        if (controlPanel != null && controlPanel.getFloatButton() != null) {
            Log.d(logTag, " hideFloatPanel click float ball ");
            controlPanel.getFloatButton().callOnClick();
        }
    }

    /**
     * Builds a share link from the share value, the package name and the start config's key and
     * token, as the query parameters s, p, k and t. Returns null when there is no start config.
     */
    public static String buildShareUrl(CloudPlayerActivity activity) {
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (config == null) {
            return null;
        }
        String url = "https://cloud.example/fastcloud_h5/game.html?sqcloudsample://open/params?";

        return String.format("%ss=%s&p=%s&k=%s&t=%s",
                url,
                CloudAppClient.share(),
                activity.pkgName,
                config.getuKey(),
                config.getuToken());
    }

    public static void showBlurBackgroundOf(CloudPlayerActivity cloudPlayerActivity, Activity context, boolean isShow) {
        Log.d(cloudPlayerActivity.logTag, "showBlurBackgroundImage " + isShow);

        // Showing blurs a screenshot of the video view and hands it to BlurScreenshotCallback.
        // Hiding passes null to the panel's background blur.
        if (isShow) {
            com.zallevan.client.utils.Utils.getBlurScreenshot(context, cloudPlayerActivity.playerFragment.getVideoView(), 5f, 0.1f, new BlurScreenshotCallback(cloudPlayerActivity, context));
        } else {
            cloudPlayerActivity.controlPanel.showFloatBackgroundBlur(context, null);
        }
    }

    /**
     * Always posts the toast to the UI thread, so request callbacks can call it from any thread.
     */
    public static void showToastOf(CloudPlayerActivity cloudPlayerActivity, String msg) {
        cloudPlayerActivity.runOnUiThread(new ToastRunnable(cloudPlayerActivity, msg));
    }

    /**
     * In GAME float style the full panel is hidden and the mini bar brought to the front. In any
     * other style the mini bar is hidden, the panel is shown if needed, and it gets the base
     * config and afterOrientationChanged, which also enables the in-streaming menu button.
     */
    public static void openFloatButtonOf(CloudPlayerActivity cloudPlayerActivity, boolean afterOrientationChanged) {
        Log.i(cloudPlayerActivity.logTag, " openFloatButton Begin ");
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (config != null && config.getFloatUIConfig() != null
                && config.getFloatUIConfig().floatStyle == FloatUIConfig.FloatStyle.GAME) {
            if (cloudPlayerActivity.controlPanel != null) {
                cloudPlayerActivity.controlPanel.setVisibility(View.GONE);
            }

            if (cloudPlayerActivity.miniControlBar != null && !cloudPlayerActivity.miniControlBar.isShown()) {
                Log.i(cloudPlayerActivity.logTag, " openFloatButton for GAME");
                cloudPlayerActivity.miniControlBar.bringToFront();
                cloudPlayerActivity.miniControlBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (cloudPlayerActivity.miniControlBar != null) {
                cloudPlayerActivity.miniControlBar.setVisibility(View.GONE);
            }
            if (cloudPlayerActivity.controlPanel != null) {
                if (!cloudPlayerActivity.controlPanel.isShown()) {
                    Log.i(cloudPlayerActivity.logTag, " openFloatButton for PHONE");
                    cloudPlayerActivity.controlPanel.bringToFront();
                    cloudPlayerActivity.controlPanel.setVisibility(View.VISIBLE);
                }
                cloudPlayerActivity.controlPanel.setBaseConfig(config, afterOrientationChanged);
                cloudPlayerActivity.controlPanel.setEnableInStreamingMenuButton(afterOrientationChanged);
            }
        }
    }

    public final void showExitDialog(String tips) {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        // Cancel only closes the prompt. Confirm sets the keep-alive time in multiplexing mode,
        // stops the stream and finishes.
        playerDialog = new CloudPlayerDialog.Builder(this)
                .content(tips)
                .cancel(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_cancel))
                .cancelListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        playerDialog = null;
                    }
                })
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_confirm))
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
                            CloudAppClient.setKeepingTime(hangUpTime);
                        }
                        CloudPluginSdk.getInstance().stop();
                        finish();
                    }
                })
                .orientation(orientation)
                .build();
        playerDialog.show();
    }

    public final void showHoldStreamingDialog(String tips) {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        // Same flow as the exit prompt, except that cancelling also brings back the float button.
        playerDialog = new CloudPlayerDialog.Builder(this)
                .content(tips)
                .cancel(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_cancel))
                .cancelListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        playerDialog = null;
                        showFloatButton();
                    }
                })
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_confirm))
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
                            CloudAppClient.setKeepingTime(hangUpTime);
                        }
                        CloudPluginSdk.getInstance().stop();
                        finish();
                    }
                })
                .orientation(orientation)
                .build();
        playerDialog.show();
    }

    public final void showRebootDialog(String tips) {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        // Confirm asks the plugin SDK to reboot the cloud device and keeps the screen open.
        // Cancelling brings back the float button.
        playerDialog = new CloudPlayerDialog.Builder(this)
                .content(tips)
                .cancel(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_cancel))
                .cancelListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        playerDialog = null;
                        showFloatButton();
                    }
                })
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_confirm))
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        CloudPluginSdk.getInstance().reboot(null);
                        showFloatButtonOf(CloudPlayerActivity.this);
                    }
                })
                .orientation(orientation)
                .build();
        playerDialog.show();
    }

    public final void showBackDialog(String target) {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        // Here the buttons are reversed in meaning: confirm reboots the cloud device and shows a
        // toast, while cancel, labelled with the custom exit text when it is set, closes the
        // prompt and finishes.
        String exitTips = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_back);
        if (dialogUIConfig != null && dialogUIConfig.alertTextDefine != null) {
            String customTips = DialogUtils.getDialogCustomizeDefineText(dialogUIConfig.alertTextDefine.btn_exit);
            if (!TextUtils.isEmpty(customTips)) {
                exitTips = customTips;
            }
        }
        playerDialog = new CloudPlayerDialog.Builder(this)
                .setDialogLayout(R.layout.unisdk_custom_view_dialog_tip_reboot_ok_button)
                .content(target)
                .confirm(HotFixHandler.getString(R.string.unisdk_ui_cloudplay_reboot))
                .cancel(exitTips)
                .cancelListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        Toast.makeText(dialog.getContext(), HotFixHandler.getString(R.string.unisdk_toast_rebooting), Toast.LENGTH_SHORT).show();
                        CloudPluginSdk.getInstance().reboot(null);
                    }
                })
                .orientation(orientation)
                .build();
        playerDialog.show();
    }

    public final void showFinishDialog(String target) {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        // A single button that finishes the screen. There is no cancel action.
        playerDialog = new CloudPlayerDialog.Builder(this)
                .content(target)
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_ok))
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        finish();
                    }
                }).orientation(orientation)
                .build();
        playerDialog.show();
    }

    public final void showReconnectDialog(String tips, String confirm, String cancel) {
        System.currentTimeMillis();
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        // The loading UI is closed first, so the prompt is not hidden behind a loading cover.
        closeLoadingUI();
        // Empty custom labels fall back to the default cancel and reopen text. Cancel releases
        // resources and finishes. Reopen calls reconnect with the same launch method and shows the
        // transfer-device loading cover if it is not already up.
        playerDialog = new CloudPlayerDialog.Builder(this)
                .content(tips)
                .cancel(TextUtils.isEmpty(cancel) ? HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_cancel) : cancel)
                .cancelListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        dialog.dismiss();
                        playerDialog = null;
                        releaseAllResource();
                        CloudPlayerActivity.this.finish();
                    }
                })
                .confirm(TextUtils.isEmpty(confirm) ? HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_reopen) : confirm)
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        Log.i(logTag, "click reopen");
                        dialog.dismiss();
                        playerDialog = null;
                        reconnect(CloudPlayerActivity.this);
                        if (!ViewHelper.isShowingTransDeviceLoading()) {
                            Log.i(logTag, "alertReconnectDialog  show loadingUi  ");
                            ViewHelper.showTransferDeviceLoadingView(CloudPlayerActivity.this, (((CloudSdk) CloudSdk.getInstance()).getStartConfig()), true);
                        }
                    }
                })
                .orientation(orientation)
                .build();
        playerDialog.show();
    }
}
