/*
 * Stands in the recent-apps list as a task for one cloud phone: it shows a screenshot, titles the
 * task, records its task id under the phone id, and launches CloudPlayerActivity in a new task on
 * first layout and on restart. onCreate copies intent extras into fields, registers the task in
 * MultiTaskCollector.taskMap, sets the task description and installs a one-shot layout listener
 * and a recent-apps watcher. updateScreenshot redraws from the screenshot file or the desktop
 * bitmap. onDestroy unregisters the watcher's receiver, removes the map entry and unregisters
 * lifecycleCallbacks.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.sq.base.MultiTaskCollector;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.callback.RecentClickWatcher;
import com.sq.sdk.cloudgame.ui.help.UIHelper;
import com.galravex.telribex.R;

import java.io.File;

public class MultiTaskActivity extends FragmentActivity {
    private static final String TAG = "MultiTaskActivity";
    public ImageView screenshotView;
    public String screenshotPath;
    public RecentClickWatcher recentCallback;
    public String userPhoneId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.sq.sdk.cloudgame.widget.helper.ViewHelper.hideNavigation(this.getWindow());
        super.onCreate(savedInstanceState);
        android.util.Log.i(TAG, "onCreate");
        setContentView(R.layout.unisdk_activity_multitask);
        com.zallevan.client.utils.notch.NotchScreenManager.getInstance().setDisplayInNotch(this);
        screenshotView = findViewById(R.id.sq_multitask_cloud_phone_screen_shot);
        // userPhoneId keys the task map, taskName titles the task, screenshotPath names an image
        // file, and method with the whole extras bundle is forwarded to CloudPlayerActivity.
        userPhoneId = getIntent().getStringExtra("userPhoneId");
        String taskName = getIntent().getStringExtra("taskName");
        screenshotPath = getIntent().getStringExtra("screenshotPath");
        method = getIntent().getStringExtra("method");
        extras = getIntent().getExtras();
        // Icon and desktop images arrive as encoded byte arrays; a missing or empty array leaves
        // the field null, and any exception is printed so creation continues.
        try {
            {
                byte[] byteArray = getIntent().getByteArrayExtra("taskIcon");
                if (null != byteArray && byteArray.length > 0) {
                    taskIcon = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Log.i(TAG, " get byteBitmapTaskIcon ");
                }
                byteArray = getIntent().getByteArrayExtra("screenshotPhoneDesktopBP");
                if (null != byteArray && byteArray.length > 0) {
                    desktopBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Log.i(TAG, " get byteBitmap ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // register this task for the phone id
        MultiTaskCollector.getInstance();
        String taskId = String.valueOf(getTaskId());
        com.sq.base.pub.Log.log("MultiTaskCollector",
                "addNewTask before " + userPhoneId + ", " + taskId + MultiTaskCollector.taskMap.size());
        // An empty phone id skips registration; a repeated phone id overwrites the earlier task id
        // in the map.
        if (!TextUtils.isEmpty(userPhoneId)) {
            MultiTaskCollector.taskMap.put(userPhoneId, taskId);
            com.sq.base.pub.Log.log("MultiTaskCollector",
                    "addNewTask after " + MultiTaskCollector.taskMap.size());
        }
        {
            // Task descriptions need API 21; below that the task keeps its default label and icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.i(TAG, "onCreate TaskDescription ");
                {
                    // Fallbacks: the phone id becomes the title and the rocket mipmap the icon
                    // when the intent gave none.
                    if (TextUtils.isEmpty(taskName)) {
                        taskName = userPhoneId;
                    }
                    if (null == taskIcon) {
                        taskIcon = UIHelper.getBitmapFromResId(this, R.mipmap.unisdk_ic_rocket);
                    }
                }
                ActivityManager.TaskDescription tDTemp = new ActivityManager.TaskDescription(taskName);
                setTaskDescription(tDTemp);
                ActivityManager.TaskDescription tD = new ActivityManager.TaskDescription(taskName, taskIcon);
                setTaskDescription(tD);
            }
        }
        // The image is set now, before the layout listener makes the view visible.
        updateScreenshot();
        // The listener removes itself on the first global layout, so the player is launched once
        // per create, only after the view has been laid out.
        screenshotView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.i(TAG, "onGlobalLayout done");
                        screenshotView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        launchTelriBex(method, extras);
                        screenshotView.setVisibility(View.VISIBLE);
                    }
                }
        );
        // Pressing the recent-apps button reloads the screenshot so the view shows the file's
        // current content; other clicks are ignored.
        recentCallback = new RecentClickWatcher(MultiTaskActivity.this, new RecentClickWatcher.Listener() {
            @Override
            public void onOtherClick() {
            }

            @Override
            public void onRecentClick() {
                Log.i(TAG, " onRecentClick notify to updateScreenshot ");
                refreshScreenshot(MultiTaskActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.i(TAG, "onDestroy");
        // The receiver is unregistered through the watcher's own context and then set to null, so
        // it is never unregistered twice.
        if (null != recentCallback) {
            BroadcastReceiver receiver = recentCallback.receiver;
            if (receiver != null) {
                recentCallback.context.unregisterReceiver(receiver);
                recentCallback.receiver = null;
            }
        }
        if (!TextUtils.isEmpty(userPhoneId)) {
            com.sq.sdk.cloudgame.Log.i(TAG, "onDestroy remove task ");
            MultiTaskCollector.getInstance();
            String phoneId = userPhoneId;
            com.sq.base.pub.Log.log("MultiTaskCollector",
                    "removeTask before " + MultiTaskCollector.taskMap.size() + ", " + phoneId);
            // Only this phone id's entry is removed; an empty map or a missing key leaves the map
            // unchanged.
            if (!TextUtils.isEmpty(phoneId) && MultiTaskCollector.taskMap.size() != 0
                    && MultiTaskCollector.taskMap.containsKey(phoneId)) {
                MultiTaskCollector.taskMap.remove(phoneId);
            }
        }
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onMultiWindowModeChanged(boolean appInMultiMode) {
        super.onMultiWindowModeChanged(appInMultiMode);
        com.sq.sdk.cloudgame.Log.i(TAG, "---- onMultiWindowModeChanged -----" + appInMultiMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.sq.sdk.cloudgame.Log.i(TAG, "onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        com.sq.sdk.cloudgame.Log.i(TAG, "onRestart");
        // With no method to forward, a restart does nothing; otherwise the screenshot is shown and
        // the player relaunched, so returning to this task brings the player back.
        if (TextUtils.isEmpty(method) || null == method) {
            com.sq.sdk.cloudgame.Log.i(TAG, "onRestart return line 133");
            return;
        }
        screenshotView.setVisibility(View.VISIBLE);
        launchTelriBex(method, extras);
    }

    @Override
    public void onStart() {
        super.onStart();
        com.sq.sdk.cloudgame.Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        com.sq.sdk.cloudgame.Log.i(TAG, "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        com.sq.sdk.cloudgame.Log.i(TAG, "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        com.sq.sdk.cloudgame.Log.i(TAG, "onWindowFocusChanged hasFocus " + hasWindowFocus);
    }

    /**
     * method and extras are taken from the intent in onCreate and reused for every launch.
     */
    public String method;
    public Bundle extras;
    /**
     * Decoded from intent bytes in onCreate; taskIcon may be replaced by the default rocket icon,
     * and desktopBitmap is the fallback image in updateScreenshot.
     */
    public Bitmap taskIcon;
    public Bitmap desktopBitmap;

    /**
     * Only onActivityPaused acts: when a CloudPlayerActivity pauses, the screenshot is reloaded;
     * onActivityCreated just logs and the other events are ignored.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            com.sq.sdk.cloudgame.Log.i(TAG, "onActivityCreated " + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            com.sq.sdk.cloudgame.Log.i(TAG, "onActivityPaused " + activity);
            if (activity instanceof CloudPlayerActivity) {
                refreshScreenshot(MultiTaskActivity.this);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Static entry used by the anonymous listeners to reload the screenshot on this activity.
     */
    public static void refreshScreenshot(MultiTaskActivity multiTaskActivity) {
        multiTaskActivity.updateScreenshot();
    }

    /**
     * extras must not be null, since toString is called on it first. The phoneAddress argument
     * goes under the method key, but putExtras runs afterwards, so a method key inside extras
     * overwrites it; the intent's own extras already hold the same method value.
     */
    public final void launchTelriBex(String phoneAddress, Bundle extras) {
        com.sq.sdk.cloudgame.Log.i(TAG, "launchTelriBex begin " + extras.toString());
        com.zallevan.client.launch.LaunchCost.traceCostInPartKey(extras, "UI_call_activity_begin");
        Intent intent = new Intent(MultiTaskActivity.this, CloudPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("method", phoneAddress);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Picks the image: the file at screenshotPath when it exists as a regular file, otherwise
     * desktopBitmap, otherwise the current image is kept.
     */
    public final void updateScreenshot() {
        if (null == screenshotView) {
            return;
        }
        File localScreenshot;
        android.util.Log.i(TAG, "updateScreenshot " + hashCode());
        try {
            // A null screenshotPath makes new File throw NullPointerException, which lands in the
            // catch and takes the same desktopBitmap fallback.
            localScreenshot = new File(screenshotPath);
            if (localScreenshot.exists() && localScreenshot.isFile()) {
                Log.i(TAG, " --- set localScreenshot path ---" + localScreenshot.getAbsolutePath());
                // setImageURI 首先置空
                screenshotView.setImageURI(null);
                // Clearing first matters because ImageView skips reloading when given an equal
                // URI, so a rewritten file at the same path would not show.
                screenshotView.setImageURI(Uri.fromFile(localScreenshot));
            } else {
                if (null != desktopBitmap) {
                    Log.i(TAG, " --- setImageBitmap bitmap def---" + desktopBitmap);
                    screenshotView.setImageBitmap(desktopBitmap);
                } else {
                    Log.i(TAG, " --- setImageResource without config ---");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " --- setImageResource my default ---");
            if (null != desktopBitmap) {
                Log.i(TAG, " --- setImageBitmap bitmap def---" + desktopBitmap);
                screenshotView.setImageBitmap(desktopBitmap);
            } else {
                Log.i(TAG, " --- setImageResource without config ---");
            }
        }
        // A redraw is requested on every path, including when no image was set.
        screenshotView.invalidate();
    }
}
