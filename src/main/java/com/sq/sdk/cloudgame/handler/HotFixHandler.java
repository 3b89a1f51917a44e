/*
 * Static facade binding the hot-fix library to the configuration named by UNION_SDK_CONFIG_NAME.
 * Version getters read that configuration's FixInfo, and resource getters go through the
 * SkinManager singleton so patched skin resources can take the place of the app's own. Crash
 * helpers gather crash reports into zip archives under the app's files directory. Failure handling
 * centers on uploadHotFixError, which reports the current fix versions, records the error with
 * CrashHotFixHandler and then clears the pending update. The class keeps no state of its own
 * beyond two constants; everything else lives in the library singletons it calls.
 */
package com.sq.sdk.cloudgame.handler;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdk.cloudgame.CloudSdkSuper;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SdkPatchUpgradeHelper;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.bean.PatchTaskParam;
import com.sq.sdkhotfix.handler.HotFixContextHolder;
import com.sq.sdkhotfix.handler.FixInfoManager;
import com.sq.sdkhotfix.handler.CrashHotFixHandler;
import com.sq.sdkhotfix.handler.SUnionSdkUU;
import com.sq.sdkhotfix.listener.OnCrashListener;
import com.sq.sdkhotfix.listener.OnGetPatchTaskListener;
import com.sq.sdkhotfix.skin.SkinManager;
import com.sq.sdkhotfix.skin.SkinViewManager;
import com.sq.sdkhotfix.skin.entity.DynamicAttr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HotFixHandler {

    /**
     * Key under which the hot-fix library keeps this SDK's fix info, patch task and error flags;
     * every version, update and error call in this class passes it.
     */
    public static final String UNION_SDK_CONFIG_NAME = "libUnionCloud";
    /**
     * Package name used both to pick patched Resources out of SkinManager.resourcesMap and as the
     * package for identifier lookups in them.
     */
    public static final String UNION_SDK_RES_PACKAGE_NAME = "com.sq.sdk.cloudgame";

    /**
     * The getters below share one pattern: fetch the FixInfo for the config key and, when none is
     * loaded, return "" for strings, -1 for int codes and null for arrays.
     */
    public static String getSdkFixVersion() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? "" : fixInfo.getSdkFixVersion();
    }

    public static int getSdkFixVersionCode() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? -1 : fixInfo.getSdkFixVersionCode();
    }

    public static String[] getSdkFixJniLibs() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? null : fixInfo.getSdkFixJniLibs();
    }

    public static String[] getSdkSkinActivityList() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? null : fixInfo.getSdkSkinActivityList();
    }

    public static String getSdkVersion() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? "" : fixInfo.getSdkVersion();
    }

    public static int getSdkVersionCode() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? -1 : fixInfo.getSdkVersionCode();
    }

    public static String getHotFixSign() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? "" : fixInfo.getHotFixSign();
    }

    public static String getSdkFixJar() {
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        return fixInfo == null ? "" : fixInfo.getSdkFixJar();
    }

    /**
     * Resolves the id through the skin manager with type "drawable"; getMipmap(int) below differs
     * only in passing "mipmap".
     */
    public static Drawable getDrawable(int id) {
        return SkinManager.getInstance().getDrawable(id, "drawable");
    }

    public static Drawable getMipmap(int id) {
        return SkinManager.getInstance().getDrawable(id, "mipmap");
    }

    public static int getColor(int id) {
        return SkinManager.getInstance().getColor(id);
    }

    public static ColorStateList getColorStateList(int id) {
        return SkinManager.getInstance().getColorStateList(id);
    }

    /**
     * Returns a mipmap identifier by name rather than a Drawable. The host package's id is used
     * unless patched Resources for UNION_SDK_RES_PACKAGE_NAME are registered, in which case their
     * lookup replaces it even when it yields 0; for example, a name present in the host but absent
     * from the patch gives 0. Any Throwable is logged and also gives 0.
     */
    public static int getMipmap(Context context, String name) {
        try {
            int defResId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            SkinManager skinManager = SkinManager.getInstance();
            Resources hotFixResources = null;
            if(!skinManager.resourcesMap.isEmpty()) {
                hotFixResources = skinManager.resourcesMap.get(UNION_SDK_RES_PACKAGE_NAME);
            }
            if (hotFixResources != null) {
                defResId = hotFixResources.getIdentifier(name, "mipmap", UNION_SDK_RES_PACKAGE_NAME);
            }
            return defResId;
        } catch (Throwable e) {
            Log.w("HotFixHandler", "getMipmap error " + e.getMessage());
        }
        return 0;
    }

    public static String getString(int id) {
        return SkinManager.getInstance().getString(id);
    }

    /**
     * Inflates a layout, taking it from the skin package when an external skin is active and
     * falling back to the host layout whenever the skin copy cannot be found or parsed. Returns
     * null only when SkinManager has no context yet.
     */
    public static View getLayoutView(int layoutResID) {
        View localView = null;
        SkinManager skinManager = SkinManager.getInstance();
        Context mContext = skinManager.context;
        if (mContext == null) {
            SUnionSdkUtils.logInfo(new Object[]{"context is null, skin is not init!"});
        } else {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
            // Skin lookup is keyed by the entry name, not the numeric id; resId starts as the host
            // package's id for that name.
            String resName = skinManager.context.getResources().getResourceEntryName(layoutResID);
            String resType = "layout";
            int resId = skinManager.context.getResources().getIdentifier(resName, resType, skinManager.context.getPackageName());
            boolean isDefaultSkin = !skinManager.isExternalSkin();
            if (isDefaultSkin) {
                localView = mInflater.inflate(layoutResID, null, false);
            } else {
                // When the skin package has no Resources, resId keeps the host id, so the skin
                // branch below still runs with that id.
                Pair<Resources, Integer> pair = skinManager.findSkinResource(resName, resType);
                Resources skinPackageResources = pair.first;
                int id = pair.second;
                if (skinPackageResources != null) {
                    resId = id;
                }
                // resId is 0 when the chosen lookup did not find the name, and the original id is
                // then inflated directly.
                if (resId == 0) {
                    SUnionSdkUtils.logInfo(new Object[]{"Failed to obtain the layout in the skin package. The default layout was loaded"});
                    localView = mInflater.inflate(layoutResID, null, false);
                } else {
                    try {
                        // Tries each registered Resources in map iteration order and inflates from
                        // the first whose getLayout accepts resId; a lookup error just moves on to
                        // the next entry.
                        for (String key : skinManager.resourcesMap.keySet()) {
                            Resources resources = skinManager.resourcesMap.get(key);
                            if (resources != null) {
                                XmlResourceParser layout;
                                try {
                                    layout = resources.getLayout(resId);
                                } catch (Exception ec) {
                                    ec.printStackTrace();
                                    continue;
                                }
                                // try-with-resources closes the parser once inflation finishes,
                                // whether or not it succeeded.
                                try (XmlResourceParser parser = layout) {
                                    localView = mInflater.inflate(parser, null, false);
                                }
                                break;
                            }
                        }
                        // Thrown so that finding no usable Resources is logged through the same
                        // catch as a parse failure.
                        if (null == localView) {
                            throw new Resources.NotFoundException();
                        }
                    } catch (Exception c) {
                        c.printStackTrace();
                        SUnionSdkUtils.logInfo(new Object[]{"Failed to parse the layout in the skin package. The default layout was loaded"});
                    }
                    // a view inflated from the skin package is kept even if closing its parser failed
                    if (localView == null) {
                        // Every failure in the skin branch ends here, with the host layout
                        // inflated from the original id.
                        localView = mInflater.inflate(layoutResID, null, false);
                    }
                }
            }
        }
        return localView;
    }

    public static void dynamicAddView(Activity activity, View view, List<DynamicAttr> dynamicAttrs) {
        // Registers the view's dynamic attributes with the skin view manager; nothing happens if
        // SkinManager has not created one.
        SkinViewManager skin = SkinManager.getInstance().skinViewManager;
        if (skin != null) {
            skin.dynamicAddView(activity, view, dynamicAttrs);
        }
    }

    /**
     * Single-attribute form: wraps the attribute in a one-element list and delegates just as the
     * list overload does.
     */
    public static void dynamicAddView(Activity activity, View view, DynamicAttr dynamicAttr) {
        SkinManager skinManager = SkinManager.getInstance();
        if (skinManager.skinViewManager != null) {
            List<DynamicAttr> AttrList = new ArrayList<>();
            AttrList.add(dynamicAttr);
            skinManager.skinViewManager.dynamicAddView(activity, view, AttrList);
        }
    }

    public static String[] getCrashReportFiles() {
        return SUnionSdkUtils.getCrashReportFiles();
    }

    /**
     * Collects crash report paths that are non-empty and not already .zip, packs them into one
     * archive under filesDir/Crash, and deletes the originals only when zipping reports success,
     * so a failed zip leaves them for the next call. For example, reports a.txt and b.zip give one
     * archive holding only a.txt. Nothing is done when no such report exists.
     */
    public static void zipCrashLogs(Context context) {
        if (context == null) {
            Log.e("HotFixHandler", "zipCrashLogs error context = null");
            return;
        }

        ArrayList<String> workFiles = new ArrayList<>();
        String[] crashFiles = getCrashReportFiles();
        if (crashFiles != null) {
            for (String crashFile : crashFiles) {
                if (!TextUtils.isEmpty(crashFile) && !crashFile.endsWith(".zip")) {
                    workFiles.add(crashFile);
                }
            }
        }

        if (!workFiles.isEmpty()) {
            try {
                File localPath = new File(context.getFilesDir() + "/Crash/");
                if (!localPath.exists()) {
                    localPath.mkdirs();
                }
                // The suffix is local time to the second, so archive names are squnion_crash_
                // followed by 14 digits.
                String suffix = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                String zipFilePath = context.getFilesDir() + "/Crash/squnion_crash_" + suffix + ".zip";
                if (Utils.zipFiles(workFiles, zipFilePath)) {
                    Log.d("HotFixHandler", "zipCrashLogs zip success " + zipFilePath);
                    for (String crashFile : workFiles) {
                        File delFile = TextUtils.isEmpty(crashFile) ? null : new File(crashFile);
                        if (delFile != null && delFile.exists() && delFile.isFile()) {
                            delFile.delete();
                        }
                    }
                } else {
                    Log.e("HotFixHandler", "zipCrashLogs zip fail " + zipFilePath);
                }
            } catch (Exception e) {
                Log.e("HotFixHandler", "zipCrashLogs error " + e.getMessage());
            }
        }
    }

    /**
     * Zips any loose reports first, then returns the absolute paths of every .zip in
     * filesDir/Crash. Returns null when the directory is missing, holds no .zip files, or any
     * exception occurs, a null context included. File.listFiles guarantees no order, so callers
     * cannot rely on which archive comes first.
     */
    public static String[] getCrashZipFiles(Context context) {
        try {
            zipCrashLogs(context);
            File localPath = new File(context.getFilesDir() + "/Crash/");
            if (localPath.exists() && localPath.isDirectory()) {
                File[] files = localPath.listFiles((dir, name) -> name.endsWith(".zip"));
                if (files != null && files.length != 0) {
                    String[] filePaths = new String[files.length];
                    for (int i = 0; i < files.length; i++) {
                        filePaths[i] = localPath.getAbsolutePath() + "/" + files[i].getName();
                    }
                    return filePaths;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports a failed hot fix: logs and saves a trace of the message together with both
     * signatures, the fix and SDK versions and device details, records the failed fix version with
     * CrashHotFixHandler, then clears the pending update for the config key. All version values
     * are read before clearUpdate runs.
     */
    public static void uploadHotFixError(Context context, String message) {
        Bundle bg = new Bundle();
        bg.putString("fixInfoSign", getHotFixSign());
        // Fixed signature value, the same string HotFixSign returns, sent next to the one taken
        // from FixInfo.
        bg.putString("SDK_HOT_FIX_SIGN", "7b442740-b455-4989-975a-109848208aea-20250424172958");
        bg.putString("sdkFixVersion", getSdkFixVersion());
        bg.putInt("sdkFixVersionCode", getSdkFixVersionCode());
        bg.putString("sdkVersion", getSdkVersion());
        bg.putInt("sdkVersionCode", getSdkVersionCode());
        bg.putString("hotFixVersion", getVersion());
        bg.putString("androidApi", String.valueOf(Build.VERSION.SDK_INT));
        bg.putString("androidVersion", Build.VERSION.RELEASE);
        bg.putString("manufacturer", Build.MANUFACTURER);
        bg.putString("model", Build.MODEL);
        Log.e("HotFixHandler", "uploadHotFixError bundle: " + message + "\n" + bg);

        CloudSdkSuper.saveTraceLog(context, "fail", message + "\n" + bg);

        String sdkFixVersion = getSdkFixVersion();
        int sdkFixVersionCode = getSdkFixVersionCode();
        CrashHotFixHandler.getInstance().recordHotFixError(
                UNION_SDK_CONFIG_NAME, true, sdkFixVersion, sdkFixVersionCode
        );
        clearUpdate();
    }

    /**
     * Starts the hot-fix library's patch task for the config key; the caller's listener is wrapped
     * in PatchTaskListenerProxy before being handed over.
     */
    public static void startUpdate(Context context, PatchTaskParam pptParam, OnGetPatchTaskListener pptListener) {
        SUnionSdkUU hotFixManager = SUnionSdkUU.getInstance();
        hotFixManager.startPatchTask(context, UNION_SDK_CONFIG_NAME, pptParam, new SUnionSdkUU.PatchTaskListenerProxy(pptListener));
    }

    public static void clearUpdate() {
        com.sq.sdkhotfix.handler.HotFixHandler.getInstance().cleanUpdate(UNION_SDK_CONFIG_NAME);
    }

    /**
     * The three shared-preference readers below catch any Throwable and return a default of false,
     * "" or 0; the int default here is 0, while the FixInfo getters above use -1.
     */
    public static boolean getSpIsHotFixError() {
        try {
            return SUnionSdkUtils.getSpIsHotFixError(UNION_SDK_CONFIG_NAME);
        } catch (Throwable e) {
            Log.w("HotFixHandler", "getSpIsHotFixError error " + e.getMessage());
        }
        return false;
    }

    public static String getSpHotFixErrorVersion() {
        try {
            return SUnionSdkUtils.getSpHotFixErrorVersion(UNION_SDK_CONFIG_NAME);
        } catch (Throwable e) {
            Log.w("HotFixHandler", "getSpHotFixErrorVersion error " + e.getMessage());
        }
        return "";
    }

    public static int getSpHotFixErrorVersionCode() {
        try {
            return SUnionSdkUtils.getSpHotFixErrorVersionCode(UNION_SDK_CONFIG_NAME);
        } catch (Throwable e) {
            Log.w("HotFixHandler", "getSpHotFixErrorVersionCode error " + e.getMessage());
        }
        return 0;
    }

    /**
     * Clears the stored hot-fix error entries for the config key; a failure is only logged.
     */
    public static void cleanHotFixErrorSp() {
        try {
            SUnionSdkUtils.clearHotFixSp(UNION_SDK_CONFIG_NAME);
        } catch (Throwable e) {
            Log.w("HotFixHandler", "cleanHotFixErrorSp error " + e.getMessage());
        }
    }

    /**
     * True only when FixInfo exists, both its sign and HotFixSign's constant are non-empty, and
     * the two are equal; a missing FixInfo returns false before any comparison.
     */
    public static boolean checkHotFixSign() {
        Log.i("HotFixHandler", " ContextHolder.getContext()2 " + HotFixContextHolder.getInstance().appContext);
        FixInfo fixInfo = com.sq.sdkhotfix.handler.HotFixHandler.getInstance().getFixInfo(UNION_SDK_CONFIG_NAME);
        if (fixInfo == null) {
            return false;
        }
        String fixInfoSign = fixInfo.getHotFixSign();
        String sign = new HotFixSign().getHotFixSign();
        Log.i("HotFixHandler", "checkHotFixSign fixInfoSign:" + fixInfoSign + " sign:" + sign);
        if (TextUtils.isEmpty(fixInfoSign) || TextUtils.isEmpty(sign)) {
            return false;
        }
        return fixInfoSign.equals(sign);
    }

    /**
     * The contains check keeps the same listener from being registered twice; any Throwable from
     * the library is logged and the listener is then not added.
     */
    public static void addCrashHandlerListener(OnCrashListener listener) {
        try {
            CrashHotFixHandler crashHandler = CrashHotFixHandler.getInstance();
            if (!crashHandler.listeners.contains(listener)) {
                crashHandler.listeners.add(listener);
            }
        } catch (Throwable e) {
            Log.w("HotFixHandler", "addCrashHandlerListener error " + e.getMessage());
        }
    }

    /**
     * Version of this wrapper, sent as hotFixVersion by uploadHotFixError.
     */
    public static String getVersion() {
        return "1.0.2";
    }

    /**
     * Passes the same four arguments straight to SdkPatchUpgradeHelper.
     */
    public static void checkSdkHotFixUpdate(Context context, String hotFixUrl, String version, String versionCode) {
        SdkPatchUpgradeHelper.checkSdkHotFixUpdate(
                context,
                hotFixUrl,
                version,
                versionCode
        );
    }

}
