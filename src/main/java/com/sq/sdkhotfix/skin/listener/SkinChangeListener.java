package com.sq.sdkhotfix.skin.listener;

/**
 * 皮肤变化通知
 */
public interface SkinChangeListener {

    void onSkinChanged();
}
