package com.sq.sdkhotfix.skin.listener;

import android.content.res.Resources;

/**
 * 皮肤包加载结果回调
 */
public interface SkinLoadListener {

    void onSuccess(String packageName, Resources skinResources);

    void onFailed(String error);
}
