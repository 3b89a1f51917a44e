package com.galravex.lib.util;

import android.content.Context;

/**
 * 按名称取资源id
 */
public class ProxyUtils {

    public static int getString(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getControl(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
