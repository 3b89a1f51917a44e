/*
 * Reports a skin-load result back to the hot-fix flow. A failure is forwarded as HOT_FIX_SKIN_FAIL
 * through the owning HotFixHandler. A success is first reported, then published into SkinManager's
 * shared state: the skin Resources are cached by package name, the descriptor's skin activities
 * are registered, and each SkinChangeListener is told to refresh.
 */
package com.sq.sdkhotfix.handler;

import com.sq.base.pub.SUnionSdkUtils;
import android.content.res.Resources;

import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.listener.IHotFixListener;
import com.sq.sdkhotfix.skin.SkinManager;
import com.sq.sdkhotfix.skin.listener.SkinChangeListener;
import com.sq.sdkhotfix.skin.listener.SkinLoadListener;

import java.util.Collections;
import java.util.List;

public class SkinLoadCallback implements SkinLoadListener {

    public final HotFixHandler owner;
    public final IHotFixListener listener;
    public final FixInfo info;

    public SkinLoadCallback(HotFixHandler owner, IHotFixListener listener, FixInfo info) {
        this.owner = owner;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onSuccess(String currentPackageName, Resources resources) {
        owner.notifyListener(listener, SdkHotFixEventCode.HOT_FIX_SKIN_SUCCESS,
                "skin load success");
        SkinManager skinManager = SkinManager.getInstance();
        SUnionSdkUtils.logInfo(new Object[]{"putSkinCache packageName = " + currentPackageName
                + " resources = " + resources});
        skinManager.resourcesMap.put(currentPackageName, resources);
        String[] skinActivityArr = info.getSdkSkinActivityList();
        // An empty or null activity list adds nothing. If the SkinViewManager is missing, the
        // names are dropped after an error log.
        if (skinActivityArr != null && skinActivityArr.length != 0) {
            com.sq.sdkhotfix.skin.SkinViewManager skinActivityHolder = SkinManager.getInstance().skinViewManager;
            if (skinActivityHolder == null) {
                SUnionSdkUtils.logError(new Object[]{"SkinManager is not init"});
            } else {
                Collections.addAll(skinActivityHolder.skinActivities, skinActivityArr);
            }
        }
        final List<SkinChangeListener> skinChangeListeners = SkinManager.getInstance().changeListeners;
        // Listeners run synchronously on the calling thread, after the cache and activity list are
        // updated, so they see the new skin.
        if (skinChangeListeners != null) {
            for (SkinChangeListener listener : skinChangeListeners) {
                listener.onSkinChanged();
            }
        }
    }

    @Override
    public void onFailed(String error) {
        owner.notifyListener(listener, SdkHotFixEventCode.HOT_FIX_SKIN_FAIL, error);
    }
}
