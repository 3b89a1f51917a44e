package com.sq.sdk.cloudgame.widget;

/**
 * 云游戏画面方向变化
 */
public interface OrientationChangeListener {
    void onOrientationChange(int orientation);
}
