package com.weltania.android.core;

import android.content.Context;

/**
 * 应用上下文，插件Activity创建时设置
 */
public class AppContext {

    private static Context context;

    public static void set(Context ctx) {
        if (ctx != null) context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
