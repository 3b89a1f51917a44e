/*
 * Plain holder of floating-ball settings that callers fill in: layout and drawable resources, icon
 * position and size, network-state icons and colors, a quality level and feature switches, plus a
 * FloatStyle choice and a listener for popup, click and exit-title events. Only floatStyle and
 * enableBlurBackground are given starting values, PHONE and false; every other field starts at the
 * Java default of null, 0 or false, so an unset field reads as one of those.
 */
package com.sq.sdk.cloudgame;

import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 悬浮球UI相关定制配置信息
 */
public class FloatUIConfig {

    /**
     * 悬浮球布局定制的风格。
     */
    public FloatStyle floatStyle = FloatStyle.PHONE;
    /**
     * 资源列表。
     * 列表长度为3，顺序依次如下：
     * 第1个元素为悬浮球点击后出现的浮窗界面布局资源的IDs；
     * 第2个元素为指定浮窗背景色资源ID；
     * 第3个元素为浮窗中-切换线路弹窗的线路列表item布局资源的IDs；
     */
    public int[] customizeViewIds;
    /**
     * 悬浮球图标的icon图（Android布局资源）。
     */
    public int floatIconResId;
    /**
     * 悬浮球图标（Android Drawable）
     */
    public Drawable floatIconDrawable;
    /**
     * 定制悬浮窗出现的UI位置。
     */
    public int floatMenuGravity;
    /**
     * 悬浮球图标位置。
     * 格式：int[]{int, int}; 顺序为left, top;
     */
    public int[] floatIconLocation;
    /**
     * 悬浮球图标触发的悬浮窗应用场景
     */
    public FloatUIEventListener floatUIEventListener;
    /**
     * 定制二级场景弹窗的位置。
     */
    public boolean customizeSecPopupWinLocation;
    /**
     * 定制悬浮球组件的主界面整体布局（自定义的Android布局）。
     */
    public int floatMenuLayoutResId;
    /**
     * 定制悬浮球组件的背景图布局资源ID（Android布局资源）。
     */
    public int floatMenuLayoutBackgroundResId;
    /**
     * 定制悬浮球组件中,发送弹幕布局资源ID（Android布局资源）。
     */
    public int danmukLayoutResId;
    /**
     * 定制悬浮球组件中,“画质”item布局资源ID（Android布局资源）。
     */
    public int qualityListLayoutResId;
    /**
     * 定制悬浮球组件中,切换线路弹窗的线路列表item布局资源ID（Android布局资源）。
     */
    public int deviceListItemLayoutResId;
    /**
     * 定制悬浮球组件中,切换线路弹窗-线路列表布局资源ID（Android布局资源）。
     */
    public int deviceListMainLayoutResId;
    /**
     * 定制悬浮球组件中,切换线路弹窗的背景布局资源ID（Android布局资源）。
     */
    public int deviceListLayoutBackgroundResId;
    /**
     * 悬浮球-网络状态UI图标资源IDs。
     * 元素个数必须5，按如下所示顺序依次排列:
     * 依次为：
     * 1、网络差的资源ID；（int）
     * 2、网络良的资源ID；（int）
     * 3、网络优的资源ID；（int）
     * 4、无网络状态图标；（int）
     * 5、网络状态-检测中图标资源ID。（int）
     */
    public int[] floatBtnNetRTTImgResId;
    /**
     * 悬浮球-网络状态UI图标Drawable。
     * 元素个数必须5，按如下所示顺序依次排列:
     * 依次为：
     * 1、网络差的Drawable；
     * 2、网络良的Drawable；
     * 3、网络优的Drawable；
     * 4、无网络状态图标；
     * 5、网络状态-检测中图标Drawable。
     */
    public Drawable[] floatBtnNetRTTImgDrawables;
    /**
     * 定时器检测自动隐藏-自动切换到纯图标悬浮球的功能。
     */
    public boolean isAutoOpenFloatWindow;
    /**
     * 悬浮球按钮-网络状态文案的颜色值（RGB格式）。
     * 元素个数必须3，按如下所示顺序依次排列:
     * 1、网络差的颜色值；（格式如："#A5AD90"）
     * 2、网络良的颜色值；
     * 3、网络优的颜色值；
     */
    public String[] menuNetRTTColors;
    /**
     * 画质配置
     */
    public ICloudSdkApi.QualityLevel qualityLevelCfg;
    /**
     * 定制悬浮球按钮的大小。
     */
    public Size floatBtnSize;
    /**
     * 是否开启震动感应功能。
     */
    public boolean enableSharkingCtrl;
    /**
     * 是否开启悬浮球MENU功能模糊背景特效。默认关闭。
     */
    public boolean enableBlurBackground = false;

    /**
     * Chooses the overall look of the floating ball; the floatStyle field starts at PHONE, not
     * DEFAULT, so DEFAULT applies only when a caller sets it.
     */
    public enum FloatStyle {
        /**
         * 默认的；
         */
        DEFAULT,
        /**
         * 手机风格；
         */
        PHONE,
        /**
         * 主机/游戏风格；
         */
        GAME;
    }

    /**
     * 悬浮球组件的某些回调事件
     */
    public interface FloatUIEventListener {
        /**
         * 悬浮窗功能的界面显示事件
         */
        void showPopupWindow(PopupWindow popupWindow, View anchor);

        /**
         * 悬浮窗聊天室界面展开(点击)事件
         */
        void clickedView(View view);

        /**
         * 悬浮窗退出游戏事件回调
         */
        void notifyMenuValueInDefault(String title);
    }
}
