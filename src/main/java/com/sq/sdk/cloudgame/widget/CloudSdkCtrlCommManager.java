package com.sq.sdk.cloudgame.widget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 控件间的公共通知：方向变化的监听者
 */
public final class CloudSdkCtrlCommManager {

    public final List<OrientationChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static final class Holder {
        public static final CloudSdkCtrlCommManager INSTANCE = new CloudSdkCtrlCommManager();
    }
}
