package com.sq.sdkhotfix.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.sq.base.pub.SUnionSdkQQ;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;

import java.io.File;
import java.util.List;

public class SkinLoader {

    public final String filesDir;
    public final String skinDir;
    public final String skinName;

    public SkinLoader(Context appContext, String skinDir, String skinName) {
        this.filesDir = appContext.getFilesDir().getAbsolutePath();
        this.skinDir = skinDir;
        this.skinName = skinName;
    }

    public SdkHotFixEventCode loadSkin(com.sq.sdkhotfix.skin.listener.SUnionSdkQQ listener){
        final String currentPath = filesDir + "/" + skinDir + "/" + skinName;
        boolean isSkinFileExist = checkSkinInFileExist();
        if (!isSkinFileExist) {
            SUnionSdkQQ.SUnionSdkEE(new Object[]{"There are no skin pack " + currentPath});
            if (listener != null) {
                listener.SUnionSdkQQ("There are no skin pack ");
            }
            return SdkHotFixEventCode.HOT_FIX_SKIN_NOT_FOUND;
        }

        com.sq.sdkhotfix.skin.SUnionSdkEE skinManager = com.sq.sdkhotfix.skin.SUnionSdkEE.SUnionSdkWW();
        com.sq.sdkhotfix.skin.listener.SUnionSdkQQ callback = new com.sq.sdkhotfix.skin.listener.SUnionSdkQQ() {
                    @Override
                    public void SUnionSdkQQ(String packageName, Resources skinResources) {
                        SUnionSdkQQ.SUnionSdkEE(new Object[]{"Skin pack loaded successfully"});
                        if (listener != null) {
                            listener.SUnionSdkQQ(packageName, skinResources);
                        }
                    }

                    @Override
                    public void SUnionSdkQQ(String error) {
                        SUnionSdkQQ.SUnionSdkEE(new Object[]{"Failed to load skin pack " + error});
                        if (listener != null) {
                            listener.SUnionSdkQQ("Failed to load skin pack " + error);
                        }
                    }
                };
        boolean loadSkin = true;
        try {
            if (skinManager.SUnionSdkWW == null) {
                SUnionSdkQQ.SUnionSdkWW(new Object[]{"context is null"});
                com.sq.sdkhotfix.handler.SUnionSdkQQ("context is null, skin is not init!");
                loadSkin = false;
            } else if (!new File(currentPath).exists()) {
                com.sq.sdkhotfix.handler.SUnionSdkQQ("There are no skin pack");
                loadSkin = false;
            } else {
                PackageInfo packageInfo = skinManager.SUnionSdkWW.getPackageManager().getPackageArchiveInfo(currentPath, 1);
                if (packageInfo != null) {
                    // 通过反射 addAssetPath 构建皮肤包的 Resources
                    AssetManager assetManager = AssetManager.class.newInstance();
                    assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, currentPath);
                    Resources appResources = skinManager.SUnionSdkWW.getResources();
                    Resources skinResources = new Resources(assetManager, appResources.getDisplayMetrics(),
                            appResources.getConfiguration());
                    com.sq.sdkhotfix.handler.SUnionSdkQQ(packageInfo.packageName, skinResources);
                    List<com.sq.sdkhotfix.skin.listener.SUnionSdkWW> skinChangeListeners = skinManager.SUnionSdkQQ_3;
                    if (skinChangeListeners != null) {
                        for (com.sq.sdkhotfix.skin.listener.SUnionSdkWW changeListener : skinChangeListeners) {
                            com.sq.sdkhotfix.handler.SUnionSdkQQ();
                        }
                    }
                } else {
                    com.sq.sdkhotfix.handler.SUnionSdkQQ("Failed to obtain skin bag name");
                    loadSkin = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.sq.sdkhotfix.handler.SUnionSdkQQ(e.getMessage());
            loadSkin = false;
        }
        return loadSkin ?
                SdkHotFixEventCode.HOT_FIX_SKIN_SUCCESS :
                SdkHotFixEventCode.HOT_FIX_SKIN_FAIL;
    }

    private boolean checkSkinInFileExist() {
        SUnionSdkQQ.SUnionSdkEE(new Object[]{"checkSkinInFileExist"});
        File file = new File(filesDir + "/" + skinDir + "/" + skinName);
        if (file.exists()) {
            SUnionSdkQQ.SUnionSdkEE(new Object[]{"Skin File exists:" + file.getAbsolutePath()});
            return true;
        } else {
            SUnionSdkQQ.SUnionSdkEE(new Object[]{"Skin File not found"});
            return false;
        }
    }
}
