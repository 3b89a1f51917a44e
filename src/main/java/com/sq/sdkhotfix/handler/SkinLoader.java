/*
 * Loads a skin APK stored at filesDir/skinDir/skinName into a standalone Resources object. The
 * outcome is reported both through a SkinLoadListener and as a returned SdkHotFixEventCode.
 * loadSkin first checks that the file exists, then uses SkinManager's context to read the
 * archive's package name and to supply display metrics and configuration for the new Resources. An
 * inner callback wraps the caller's listener so each outcome is logged and failure texts share a
 * common prefix.
 */
package com.sq.sdkhotfix.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;

import java.io.File;
import java.util.List;

public class SkinLoader {

    public final String filesDir;
    public final String skinDir;
    public final String skinName;

    /**
     * filesDir is resolved once here, so the skin path stays fixed for the life of this loader;
     * appContext must be non-null.
     */
    public SkinLoader(Context appContext, String skinDir, String skinName) {
        this.filesDir = appContext.getFilesDir().getAbsolutePath();
        this.skinDir = skinDir;
        this.skinName = skinName;
    }

    public SdkHotFixEventCode loadSkin(com.sq.sdkhotfix.skin.listener.SkinLoadListener listener){
        // For example, filesDir /data/x/files, skinDir skin and skinName a.apk give
        // /data/x/files/skin/a.apk.
        final String currentPath = filesDir + "/" + skinDir + "/" + skinName;
        boolean isSkinFileExist = checkSkinInFileExist();
        // A missing file goes straight to the caller's listener without the inner prefix and
        // yields HOT_FIX_SKIN_NOT_FOUND rather than HOT_FIX_SKIN_FAIL.
        if (!isSkinFileExist) {
            SUnionSdkUtils.logDebug(new Object[]{"There are no skin pack " + currentPath});
            if (listener != null) {
                listener.onFailed("There are no skin pack ");
            }
            return SdkHotFixEventCode.HOT_FIX_SKIN_NOT_FOUND;
        }

        com.sq.sdkhotfix.skin.SkinManager skinManager = com.sq.sdkhotfix.skin.SkinManager.getInstance();
        com.sq.sdkhotfix.skin.listener.SkinLoadListener callback = new com.sq.sdkhotfix.skin.listener.SkinLoadListener() {
                    @Override
                    public void onSuccess(String packageName, Resources skinResources) {
                        SUnionSdkUtils.logDebug(new Object[]{"Skin pack loaded successfully"});
                        if (listener != null) {
                            listener.onSuccess(packageName, skinResources);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        SUnionSdkUtils.logDebug(new Object[]{"Failed to load skin pack " + error});
                        if (listener != null) {
                            listener.onFailed("Failed to load skin pack " + error);
                        }
                    }
                };
        // Set to false on each failure branch so the returned code matches what the callback
        // reported.
        boolean loadSkin = true;
        try {
            if (skinManager.context == null) {
                SUnionSdkUtils.logError(new Object[]{"context is null"});
                callback.onFailed("context is null, skin is not init!");
                loadSkin = false;
            } else if (!new File(currentPath).exists()) {
                callback.onFailed("There are no skin pack");
                loadSkin = false;
            } else {
                PackageInfo packageInfo = skinManager.context.getPackageManager().getPackageArchiveInfo(currentPath, 1);
                if (packageInfo != null) {
                    // 通过反射 addAssetPath 构建皮肤包的 Resources
                    AssetManager assetManager = AssetManager.class.newInstance();
                    // addAssetPath is hidden from the public SDK, so it is looked up reflectively.
                    // Failures from newInstance or invoke fall into the catch below and count as
                    // SKIN_FAIL.
                    assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, currentPath);
                    Resources appResources = skinManager.context.getResources();
                    // Reusing the host's display metrics and configuration makes skin resources
                    // resolve qualifiers such as density the same way as the app's own resources.
                    Resources skinResources = new Resources(assetManager, appResources.getDisplayMetrics(),
                            appResources.getConfiguration());
                    callback.onSuccess(packageInfo.packageName, skinResources);
                    // Change listeners are notified after the callback, on the calling thread.
                    List<com.sq.sdkhotfix.skin.listener.SkinChangeListener> skinChangeListeners = skinManager.changeListeners;
                    if (skinChangeListeners != null) {
                        for (com.sq.sdkhotfix.skin.listener.SkinChangeListener changeListener : skinChangeListeners) {
                            changeListener.onSkinChanged();
                        }
                    }
                } else {
                    callback.onFailed("Failed to obtain skin bag name");
                    loadSkin = false;
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown from the caller's onSuccess, is reported through
            // onFailed with its message.
            e.printStackTrace();
            callback.onFailed(e.getMessage());
            loadSkin = false;
        }
        return loadSkin ?
                SdkHotFixEventCode.HOT_FIX_SKIN_SUCCESS :
                SdkHotFixEventCode.HOT_FIX_SKIN_FAIL;
    }

    /**
     * Only tests that the file exists; getPackageArchiveInfo decides later whether it is a
     * readable archive.
     */
    private boolean checkSkinInFileExist() {
        SUnionSdkUtils.logDebug(new Object[]{"checkSkinInFileExist"});
        File file = new File(filesDir + "/" + skinDir + "/" + skinName);
        if (file.exists()) {
            SUnionSdkUtils.logDebug(new Object[]{"Skin File exists:" + file.getAbsolutePath()});
            return true;
        } else {
            SUnionSdkUtils.logDebug(new Object[]{"Skin File not found"});
            return false;
        }
    }
}
