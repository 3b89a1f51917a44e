package com.sq.sdk.cloudgame.widget.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.widget.CloudPlayLoadingView;

import java.lang.ref.WeakReference;

/**
 * 切换云手机时盖在界面上的加载蒙版，以及隐藏系统导航栏
 */
public final class ViewHelper {

    public static WeakReference<View> transferLoadingView;

    /**
     * @param keepScreen true 时蒙版透明，保留当前画面；false 时为黑底
     */
    public static void showTransferDeviceLoadingView(Activity activity, StartConfig startConfig, boolean keepScreen) {
        if (activity == null || activity.isFinishing() || isShowingTransDeviceLoading()) {
            return;
        }
        CloudPlayLoadingView loadingView = new CloudPlayLoadingView(activity);
        loadingView.setBackgroundColor(keepScreen ? Color.TRANSPARENT : Color.BLACK);
        loadingView.setClickable(true);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView.startLoading();
        transferLoadingView = new WeakReference<>(loadingView);
    }

    public static void removeTransferDeviceLoadingView() {
        View view = transferLoadingView == null ? null : transferLoadingView.get();
        transferLoadingView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((CloudPlayLoadingView) view).onDetached();
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isShowingTransDeviceLoading() {
        View view = transferLoadingView == null ? null : transferLoadingView.get();
        return view != null && view.getParent() != null;
    }

    public static void hideNavigation(Window window) {
        Utils.hideNavigationBar(window);
    }
}
