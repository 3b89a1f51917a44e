package com.sq.sdkhotfix.handler;

import android.content.res.Resources;

import com.sq.sdkhotfix.bean.FixInfo;
import com.sq.sdkhotfix.consts.SdkHotFixEventCode;
import com.sq.sdkhotfix.listener.IHotFixListener;
import com.sq.sdkhotfix.skin.SUnionSdkEE;
import com.sq.sdkhotfix.skin.listener.SUnionSdkQQ;
import com.sq.sdkhotfix.skin.listener.SUnionSdkWW;

import java.util.Collections;
import java.util.List;

public class SkinLoadCallback implements SUnionSdkQQ {

    public final SUnionSdkTT owner;
    public final IHotFixListener listener;
    public final FixInfo info;

    public SkinLoadCallback(SUnionSdkTT owner, IHotFixListener listener, FixInfo info) {
        this.owner = owner;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void SUnionSdkQQ(String currentPackageName, Resources resources) {
        com.sq.sdkhotfix.handler.SUnionSdkQQ(listener, SdkHotFixEventCode.HOT_FIX_SKIN_SUCCESS,
                "skin load success");
        SUnionSdkEE skinManager = SUnionSdkEE.SUnionSdkWW();
        com.sq.base.pub.SUnionSdkQQ.SUnionSdkQQ(new Object[]{"putSkinCache packageName = " + currentPackageName
                + " resources = " + resources});
        com.sq.sdkhotfix.handler.SUnionSdkEE.put(currentPackageName, resources);
        String[] skinActivityArr = info.getSdkSkinActivityList();
        if (skinActivityArr != null && skinActivityArr.length != 0) {
            com.sq.sdkhotfix.skin.SUnionSdkQQ skinActivityHolder = SUnionSdkEE.SUnionSdkWW().SUnionSdkRR;
            if (skinActivityHolder == null) {
                com.sq.base.pub.SUnionSdkQQ.SUnionSdkWW(new Object[]{"SkinManager is not init"});
            } else {
                Collections.addAll(com.sq.sdkhotfix.handler.SUnionSdkEE, skinActivityArr);
            }
        }
        final List<SUnionSdkWW> skinChangeListeners = SUnionSdkEE.SUnionSdkWW().SUnionSdkQQ_3;
        if (skinChangeListeners != null) {
            for (SUnionSdkWW listener : skinChangeListeners) {
                listener.SUnionSdkQQ();
            }
        }
    }

    @Override
    public void SUnionSdkQQ(String error) {
        com.sq.sdkhotfix.handler.SUnionSdkQQ(listener, SdkHotFixEventCode.HOT_FIX_SKIN_FAIL, error);
    }
}
