/*
 * A static facade over the hot-fix library that groups log settings, version info, skin resources,
 * patch download and unzip, fix info, hot-fix error records and crash handling behind one class.
 * Each method writes a Log.i line and then hands the call to a library singleton (HotFixLogger,
 * SkinManager, SUnionSdkUU, HotFixHandler or CrashHotFixHandler) or to SUnionSdkUtils, often
 * logging the result again before returning it. The class keeps no state of its own beyond TAG.
 * The skin methods depend on SkinManager having been set up first: addSkinActivity checks for a
 * context and only logs an error when it is missing.
 */
package com.sq.sdk.cloudgame.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.bean.PatchTaskParam;
import com.sq.sdkhotfix.handler.CrashHotFixHandler;
import com.sq.sdkhotfix.handler.HotFixHandler;
import com.sq.sdkhotfix.handler.SUnionSdkUU;
import com.sq.sdkhotfix.listener.OnCrashListener;
import com.sq.sdkhotfix.listener.OnGetPatchTaskListener;
import com.sq.sdkhotfix.listener.OnUnZipTaskListener;
import com.sq.sdkhotfix.log.HotFixLogger;
import com.sq.sdkhotfix.skin.SkinManager;
import com.sq.sdkhotfix.skin.SkinViewManager;
import com.sq.sdkhotfix.skin.entity.DynamicAttr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对HotFix进行的方法封装的统一入口
 */
public class SdkHotFixHandler {


    /**
     * Log tag shared by every Log.i call in this class.
     */
    public static final String TAG = "SdkHotFixHandler";

    /**
     * 设置日志开关
     *
     * @param isOpen true 开关打开，false 关闭
     */
    public static void enableLog(boolean isOpen) {
        Log.i(TAG, "enableLog " + isOpen);
        // Writes the field on the HotFixLogger singleton's config directly, so the switch applies
        // process-wide and not just to the caller.
        HotFixLogger.instance.config.enabled = isOpen;
    }

    /**
     * 设置日志等级。
     *
     * @param level 日志等级
     */
    public static void setLogLevel(int level) {
        Log.i(TAG, "setLogLevel " + level);
        // The level is stored as given, with no range check here.
        HotFixLogger.instance.config.level = level;
    }


    /**
     * 获取版本名
     */
    public static String getVersion() {
        Log.i(TAG, "getVersion");
        // A hard-coded literal, not read from package metadata; getVersionCode returns the
        // matching number 2, so the two values need to change together.
        String version = "1.0.2";
        Log.i(TAG, "getVersion: " + version);
        return version;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        Log.i(TAG, "getVersionCode");
        int versionCode = 2;
        Log.i(TAG, "getVersionCode: " + versionCode);
        return versionCode;
    }

    //换肤相关

    /**
     * 将 Activity 加入换肤管理
     *
     * @param activity 当前activity
     */
    public static void addSkinActivity(Activity activity) {
        Log.i(TAG, "addSkinActivity: " + activity);
        SkinManager skinManager = SkinManager.getInstance();
        // A null context on SkinManager is treated as "not initialised": the activity is not
        // registered and only an error is logged.
        if (skinManager.context == null) {
            SUnionSdkUtils.logError(new Object[]{"SkinManager is not init"});
        } else {
            skinManager.skinViewManager.addActivity(activity);
        }
    }

    /**
     * 获取drawable资源
     *
     * @return 对应的 Drawable实例
     */
    public static Drawable getDrawable(int resId) {
        Log.i(TAG, "getDrawable: " + resId);
        // The second argument names the resource type for the same SkinManager lookup; getMipmap
        // differs from this method only by passing "mipmap".
        return SkinManager.getInstance().getDrawable(resId, "drawable");
    }

    /**
     * 获取mipmap资源
     *
     * @return 对应的 Drawable实例
     */
    public static Drawable getMipmap(int resId) {
        Log.i(TAG, "getMipmap: " + resId);
        return SkinManager.getInstance().getDrawable(resId, "mipmap");
    }

    /**
     * 获取color资源
     *
     * @return color对应的int值。
     */

    public static int getColor(int resId) {
        Log.i(TAG, "getColor: " + resId);
        return SkinManager.getInstance().getColor(resId);
    }

    /**
     * 获取ColorStateList 资源
     *
     * @return 对应的ColorStateList。
     */
    public static ColorStateList getColorStateList(int resId) {
        Log.i(TAG, "getColorStateList: " + resId);
        return SkinManager.getInstance().getColorStateList(resId);
    }

    /**
     * 获取字符串资源
     *
     * @return 对应的字符串。
     */
    public static String getString(int resId) {
        Log.i(TAG, "getString: " + resId);
        String string = SkinManager.getInstance().getString(resId);
        Log.i(TAG, "getString: " + string);
        return string;
    }


    /**
     * 动态修改目标对象所加载的view.
     *
     * @param context    当前activity.
     * @param target     加载的view.
     * @param attributes 动态的属性的列表  为 DynamicAttr 对象的集合。
     */
    public static void dynamicAddView(Activity context,
                               View target,List<DynamicAttr> attributes) {
        Log.i(TAG, "dynamicAddView: " + context + " " + target + " " + attributes);
        SkinViewManager skinInflaterHelper = SkinManager.getInstance().skinViewManager;
        // If no SkinViewManager exists, the call is dropped without any log, unlike
        // addSkinActivity, which reports a missing context.
        if (skinInflaterHelper != null) {
            skinInflaterHelper.dynamicAddView(context, target, attributes);
        }
    }

    /**
     * 动态修改目标对象所加载的view.
     *
     * @param context     当前activity.
     * @param target      加载的view.
     * @param attribute 动态的属性。
     */
    public static void dynamicAddView(Activity context,
                               View target,DynamicAttr attribute) {
        Log.i(TAG, "dynamicAddView: " + context + " " + target + " " + attribute);
        SkinManager skinManager = SkinManager.getInstance();
        if (skinManager.skinViewManager != null) {
            // Wraps the single attribute in a one-element list so it takes the same
            // SkinViewManager.dynamicAddView path as the list overload.
            List<DynamicAttr> attributes = new ArrayList<>();
            attributes.add(attribute);
            skinManager.skinViewManager.dynamicAddView(context, target, attributes);
        }
    }


    //热更新相关
    /**
     * 开始更新方法。
     *
     * @param context  Activity
     * @param url      服务器地址
     * @param param    请求服务器的参数
     * @param listener 监听器。
     */
    public static void startUpdate(Context context, String url, PatchTaskParam param, OnGetPatchTaskListener listener) {
        // param.toString() is called directly here, so a null param throws NullPointerException
        // before the patch task is started.
        Log.i(TAG, "startUpdate: " + context + " " + url + " " + param.toString() + " " + listener);
        // The caller's listener is wrapped in SUnionSdkUU.PatchTaskListenerProxy rather than being
        // passed straight to the patch task.
        SUnionSdkUU.getInstance().startPatchTask(context, url, param, new SUnionSdkUU.PatchTaskListenerProxy(listener));
    }

    /**
     * 解压目标文件。
     *
     * @param context  当前Activity对象
     * @param zipDir   待解压的zip文件路径
     * @param newDir   解压完成之后保存的路径
     */
    public static void executeUnZipPatchPkgTask(Context context, String zipDir, String newDir, OnUnZipTaskListener listener) {
        Log.i(TAG, "executeUnZipPatchPkgTask: " + context + " " + zipDir + " " + newDir + " " + listener);
        // Arguments are passed through unchanged; the library receives the zip path and the target
        // directory as given.
        SUnionSdkUU.getInstance().executeUnZipPatchPkgTask(context, zipDir, newDir, listener);
    }

    public static FixInfo getFixInfo(String key) {
        Log.i(TAG, "getFixInfo: " + key);
        // The log line below calls toString on the result, so a null FixInfo for this key throws
        // NullPointerException instead of being returned.
        FixInfo fixInfo = HotFixHandler.getInstance().getFixInfo(key);
        Log.i(TAG, "getFixInfo: " + fixInfo.toString());
        return fixInfo;
    }

    public static void clearUpdate(String version) {
        Log.i(TAG, "clearUpdate: " + version);
        // Passes the version straight through to HotFixHandler.cleanUpdate.
        HotFixHandler.getInstance().cleanUpdate(version);
    }

    public static void cleanHotFixErrorSp(String gameId) {
        Log.i(TAG, "cleanHotFixErrorSp " + gameId);
        // The hot-fix error record is keyed by gameId, the same key the getSp* readers below use.
        SUnionSdkUtils.clearHotFixSp(gameId);
    }

    public static boolean getSpIsHotFixError(String gameId) {
        Log.i(TAG, "getSpIsHotFixError");
        // Reads the stored error flag for this gameId from SUnionSdkUtils and returns it unchanged
        // after logging.
        boolean isError = SUnionSdkUtils.getSpIsHotFixError(gameId);
        Log.i(TAG, "getSpIsHotFixError: " + gameId + " , " + isError);
        return isError;

    }

    public static String getSpHotFixErrorVersion(String gameId) {
        Log.i(TAG, "getSpHotFixErrorVersion");
        String version = SUnionSdkUtils.getSpHotFixErrorVersion(gameId);
        Log.i(TAG, "getSpHotFixErrorVersion: " + gameId + " , " + version);
        return version;
    }

    public static int getSpHotFixErrorVersionCode(String gameId) {
        Log.i(TAG, "getSpHotFixErrorVersionCode");
        int versionCode = SUnionSdkUtils.getSpHotFixErrorVersionCode(gameId);
        Log.i(TAG, "getSpHotFixErrorVersionCode: " + gameId + " , " + versionCode);
        return versionCode;
    }

    public static String getSpHotFixFailBaseApkPath(String gameId) {
        Log.i(TAG, "getSpHotFixFailBaseApkPath");
        // The empty string is the result in three cases: the crash handler has no preferences, the
        // key is absent, or the read throws.
        String hotFixFailBaseApkPath = "";
        SharedPreferences settings = CrashHotFixHandler.getInstance().preferences;
        if (settings != null) {
            try {
                // The key is the gameId with a suffix; for example, gameId "1001" reads
                // "1001_hotFixFailBaseApkPath".
                hotFixFailBaseApkPath = settings.getString(gameId + "_hotFixFailBaseApkPath", "");
            } catch (Exception e) {
                // SharedPreferences.getString throws ClassCastException when the stored value is
                // not a String; the error is logged and the empty default is kept.
                SUnionSdkUtils.logError(new Object[]{"getSpHotFixFailBaseApkPath Exception " + e.getMessage()});
            }
        }
        Log.i(TAG, "getSpHotFixFailBaseApkPath: " + gameId + " , " + hotFixFailBaseApkPath);
        return hotFixFailBaseApkPath;
    }

    public static boolean setHotFixError(String gameId, boolean isOpen, String errMsg, int errCode) {
        Log.i(TAG, "setHotFixError " + gameId + " , " + isOpen + " , " + errMsg + " , " + errCode);
        // Returns whatever recordHotFixError reports, logged together with the gameId.
        boolean res = CrashHotFixHandler.getInstance().recordHotFixError(gameId, isOpen, errMsg, errCode);
        Log.i(TAG, "setHotFixError: " + gameId + " , " + res);
        return res;
    }

    public static void addCrashHandlerListener(OnCrashListener listener) {
        Log.i(TAG, "addCrashHandlerListener");
        CrashHotFixHandler crashHandler = CrashHotFixHandler.getInstance();
        // The contains check, which uses equals, keeps the same listener from being registered
        // twice.
        if (!crashHandler.listeners.contains(listener)) {
            crashHandler.listeners.add(listener);
        }
    }

    public static String[] getCrashReportFiles() {
        Log.i(TAG, "getCrashReportFiles");
        String[] crashReportFiles = SUnionSdkUtils.getCrashReportFiles();
        // Arrays.toString prints "null" for a null array, so this log line does not throw when
        // there are no report files.
        Log.i(TAG, "getCrashReportFiles: " + Arrays.toString(crashReportFiles));
        return crashReportFiles;
    }

}
