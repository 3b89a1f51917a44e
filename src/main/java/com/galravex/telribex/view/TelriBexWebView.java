package com.galravex.telribex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 云手机H5面板的WebView：开启JS与DOM存储，mContext 为当前显示它的游戏Activity
 */
public class TelriBexWebView extends WebView {

    public Context mContext;

    public TelriBexWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public TelriBexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void setMContext(Context context) {
        mContext = context;
    }
}
