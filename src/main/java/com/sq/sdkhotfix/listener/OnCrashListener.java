package com.sq.sdkhotfix.listener;

/**
 * 崩溃回调（由 CrashHotFixHandler 分发）
 */
public interface OnCrashListener {

    void onCrash(String logPath, String emergency, Throwable e);
}
