package com.cylara.utils;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 进程保活 Service，显示为前台服务，并重启本 Service
 * 额外使用 WindowManager 显示透明的 View
 */
public class DaemonService extends Service {
    static final String TAG = "DaemonService";

    // UI
    public int smallIconId;
    public String contentTitle = "";
    public String contentText = "";

    /**
     * 额外通过 WindowManager 添加 View
     */
    public static void addWindowView(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Translucent;
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;

        // View
        View view = new View(context);
        view.setAlpha(0.0f);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Add View by WindowManager
        ((WindowManager)context.getSystemService(WINDOW_SERVICE)).addView(view, params);
    }

    /**
     * @return Whether or not the app can add View to other app.
     * @noinspection JavaReflectionInvocation
     */
    public static boolean hasOverlayPermission(Context context) {
        // Overlay permission
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        else if (Build.VERSION.SDK_INT < 23 /* android M */) {
            try {
                AppOpsManager manager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = (Integer) Reflect.invoke(manager, "checkOp", 24 /* AppOpsManager.OP_SYSTEM_ALERT_WINDOW */, Binder.getCallingUid(), context.getPackageName());
                return mode == 0 /* MODE_ALLOWED */;
            }
            catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        else if (Build.VERSION.SDK_INT >= 26) {
            return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow("android:system_alert_window",
                    android.os.Process.myUid(), context.getPackageName()) == 0;
        }
        else {
            try {
                return (Boolean)Reflect.invokeStatic(Settings.class, "canDrawOverlays", context);
            }
            catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Start the daemon service
     */
    public static void startDaemon(Context context, int smallIconId, String title, String text) {
        Intent intent = new Intent(context, DaemonService.class);
        intent.putExtra("smallIconId", smallIconId);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("contentTitle", title);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("contentText", text);
        }
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(intent);
        }
        else {
            context.startForegroundService(intent);
        }
    }

    /**
     * @return App name (last word of package name)
     */
    private String appName() {
        String[] names = getPackageName().split("\\.");
        return names[names.length-1];
    }

    private void startForegroundNotification() throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= 29 /* Build.VERSION_CODES.Q */) {
            ServiceInfo info;
            info = getPackageManager().getServiceInfo(new ComponentName(this, DaemonService.class), 0);
            int foregroundType = Reflect.invoke(info, "getForegroundServiceType");
            String name = getPackageName();
            NotificationChannel channel = new NotificationChannel(name, appName(), NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager().createNotificationChannel(channel);
            // startForeground(int, Notification, int) is called by reflection
            Reflect.invoke(this, "startForeground", 100, buildNotification(name), foregroundType);
            android.util.Log.i(TAG, "startForeground("+foregroundType+")");
        }
        else if (Build.VERSION.SDK_INT >= 26 /* Build.VERSION_CODES.O */) {
            String name = getPackageName();
            NotificationChannel channel = new NotificationChannel(name, appName(), NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager().createNotificationChannel(channel);
            startForeground(100, buildNotification(name));
        }
        else if (Build.VERSION.SDK_INT >= 21 /* Build.VERSION_CODES.LOLLIPOP */) {
            startForeground(100, buildNotification(getPackageName()));
        }
        else {
            startForeground(100, new Notification());
        }
    }

    private Notification buildNotification(String channel) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(this, channel);
        }
        else {
            builder = new Notification.Builder(this);
        }
        if (!TextUtils.isEmpty(contentTitle)) {
            builder.setContentTitle(contentTitle);
        }
        if (!TextUtils.isEmpty(contentText)) {
            builder.setContentText(contentText);
        }
        else {
            builder.setContentText(appName() + " is running...");
        }
        return builder.setCategory(Notification.CATEGORY_SERVICE).setSmallIcon(smallIconId).build();
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreate() {
        android.util.Log.i(TAG, "-- onCreate --");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        android.util.Log.i(TAG, "-- onDestroy --");
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 18) {
            getNotificationManager().cancel(100);
        }
        startDaemon(this, smallIconId, contentTitle, contentText); /* 重启 */
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.util.Log.i(TAG, "-- onStartCommand --");
        if (intent != null) {
            smallIconId = intent.getIntExtra("smallIconId", 0);
            contentTitle = intent.getStringExtra("contentTitle");
            contentText = intent.getStringExtra("contentText");
        }
        try {
            startForegroundNotification(); /* foreground */
            if (hasOverlayPermission(this)) {
                addWindowView(this); /* view */
            }
        }
        catch (Throwable e) {
            android.util.Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
