package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sq.base.ActivityCollector;

import com.zallevan.client.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * 云游戏 sdk 的工具方法
 */
public final class Utils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? -1 : getDisplayMetrics(context).heightPixels;
    }

    /** 沉浸式全屏：隐藏状态栏与导航栏 */
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** 最后打开、尚未关闭的 sdk 界面（ActivityCollector 记录的 BaseActivity） */
    public static Context getCurrentContext() {
        Activity current = null;
        for (Activity activity : ActivityCollector.activities.values()) {
            if (!activity.isFinishing()) {
                current = activity;
            }
        }
        return current;
    }

    /** 错误提示后附上错误码 */
    public static String formatErrorMessage(int code, String message) {
        return (message == null ? "" : message) + "(" + code + ")";
    }

    public static String formatCodeMessage(int code, String message) {
        return formatErrorMessage(code, message);
    }

    /** 回调给上层的 json 消息，与 CloudPlayerActivity.notifyAction 同样的字段 */
    public static String buildCallbackMessage(String action, int code, String message, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("status", code);
            json.put("message", message);
            if (bundle != null) {
                json.put("bundle", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getDeviceId(String userPhoneId) {
        return SpUtils.getBoxId(userPhoneId);
    }

    /** 本机的客户端标识（ANDROID_ID） */
    public static String getClientCode(Context context) {
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "" : id;
    }

    /** 把文件打成一个 zip，成功返回 true */
    public static boolean zipFiles(List<String> filePaths, String zipFilePath) {
        File zipFile = new File(zipFilePath);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8 * 1024];
            for (String path : filePaths) {
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream is = new FileInputStream(file)) {
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
            return true;
        } catch (Exception e) {
            Log.e("Utils", "zipFiles error " + e.getMessage());
            zipFile.delete();
            return false;
        }
    }
}
