package com.sq.sdk.cloudgame.widget;

import com.sq.sdk.cloudgame.ui.ctrl.AbsControlPanel;

/**
 * 上层关心的云游戏界面生命周期（StartConfig.Builder.setLifecycleListener）
 */
public interface ILifecycleListener {
    void onCreate(AbsControlPanel controlPanel);

    void onResume();

    void onPause();

    void onDestroy();
}
