/*
 * Plain mutable holder for the launch loading overlay's resource ids, tip text styling and an
 * optional prebuilt view; unset ints stay 0 and unset references stay null, and LaunchHelper reads
 * startLoadingView for a blurred preview bitmap.
 */
package com.sq.sdk.cloudgame;

import com.zallevan.client.widget.BaseStartLoadingView;

public class LoadingUIConfig {
    /**
     * 启动过程蒙版背景图
     */
    public int loadingLayoutBackgroundResId;
    /**
     * 正常滚动PNG进度图
     */
    public int progressPngThumbResId;
    /**
     * 正常滚动GIF进度图
     */
    public int progressGifThumbResId;
    /**
     * 卡顿状态提示png图标
     */
    public int tipsPngIconResId;
    /**
     * 卡顿状态提示gif进度
     */
    public int tipsGifIconResId;

    /**
     * 卡顿状态提示字体颜色
     */
    public int tipsTextColor;

    /**
     * 卡顿状态提示字体大小
     */
    public int tipsTextSize;


    /**
     * 卡顿状态提示语
     */
    public String tipsText;

    /**
     * 遗留的直接设置参考BaseLoadingView的接口，仅提供内部调用参数模版
     */
    public BaseStartLoadingView startLoadingView;
}
