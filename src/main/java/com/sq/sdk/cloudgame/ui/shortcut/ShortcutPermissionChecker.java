package com.sq.sdk.cloudgame.ui.shortcut;

import android.content.Context;
import android.os.Build;

import com.sq.base.pub.SUnionSdkUtils;
import com.sq.sdk.cloudgame.Log;

import java.util.Locale;

/**
 * 桌面快捷方式权限检查：按 ROM 选用 SUnionSdkUtils 的检查，返回 IShortcutPermissionListener.PERMISSION_*。
 * 其他 ROM 的桌面没有这项权限，按已允许处理。
 */
public final class ShortcutPermissionChecker {

    private ShortcutPermissionChecker() {
    }

    public static int checkPermission(Context context) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        int result;
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            result = SUnionSdkUtils.checkShortcutPermissionMiui(context);
        } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            result = SUnionSdkUtils.checkShortcutPermissionEmui(context);
        } else if (manufacturer.contains("vivo")) {
            result = SUnionSdkUtils.checkShortcutPermissionVivo(context);
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) {
            result = SUnionSdkUtils.checkShortcutPermissionOppo(context);
        } else {
            result = IShortcutPermissionListener.PERMISSION_GRANTED;
        }
        Log.d("ShortcutPermissionChecker", "checkPermission " + manufacturer + " -> " + result);
        return result;
    }
}
