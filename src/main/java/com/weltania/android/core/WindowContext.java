package com.weltania.android.core;

import android.app.Activity;
import android.content.Context;

/**
 * 当前窗口(Activity)上下文，插件Activity创建和恢复时设置
 */
public class WindowContext {

    private static Activity activity;

    public static void set(Activity act) {
        activity = act;
        AppContext.set(act);
    }

    public static Context get() {
        return activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
