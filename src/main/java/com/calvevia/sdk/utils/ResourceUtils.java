/*
 * Looks up resource ids by name and stores strings in shared preferences, using objects held by
 * ChannelSdk. The id lookups use the application object and its package name. The preference
 * methods go through the main activity, so it must be set before they are called.
 */
package com.calvevia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.calvevia.sdk.ChannelSdk;

/**
 * 和资源获取相关的一些工具类
 */
public class ResourceUtils {

    public static int getWidgetRes(String idName) {
        Resources resources = ChannelSdk.getInstance().getMyApplication().getResources();
        String packageName = ChannelSdk.getInstance().getMyApplication().getPackageName();
        // getIdentifier returns 0 when no resource with that name and type exists.
        return resources.getIdentifier(idName, "id", packageName);
    }


    public static int getStringRes(String idName){
        Resources resources = ChannelSdk.getInstance().getMyApplication().getResources();
        String packageName = ChannelSdk.getInstance().getMyApplication().getPackageName();
        return resources.getIdentifier(idName, "string", packageName);
    }


    public static void setStringSP(String sign, String data){
        SharedPreferences preferences = ChannelSdk.getInstance().getMainActivity()
                .getSharedPreferences("calvevia_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(sign, data);
        // apply writes to disk in the background, while the in-memory value is visible to
        // getStringSP at once.
        editor.apply();
    }


    public static String getStringSP(String sign, String defaultValue){
        SharedPreferences preferences = ChannelSdk.getInstance().getMainActivity()
                .getSharedPreferences("calvevia_file", Context.MODE_PRIVATE);
        return  preferences.getString(sign, defaultValue);
    }
}
