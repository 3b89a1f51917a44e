/*
 * Reads package metadata from PackageManager and returns fixed fallback values instead of
 * throwing.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtil {
	public static final int INVALID_VERSION_CODE = -1;

	public static String getPackageVersionName(Context context,
			String packageName) {
		// A null context or empty name returns "-1" as a string, the same result as when the
		// package is not installed or the lookup throws.
		if (context == null || TextUtils.isEmpty(packageName)) {
			return String.valueOf(INVALID_VERSION_CODE);
		}

		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				PackageInfo pi = pm.getPackageInfo(packageName, 0);
				if (pi != null) {
					// versionName can itself be null when the package declares none.
					return pi.versionName;
				}
			}
		} catch (Exception e) {
		}

		return String.valueOf(INVALID_VERSION_CODE);
	}

	/**
	 * 获取当前应用程序的package name
	 */
	public static String getPkgName(Context mContext) {
		String packageName;

		try {
			// Any exception, including one from a null context, yields "unKnown".
			packageName = mContext.getPackageName();
		} catch (Exception e) {
			packageName = "unKnown";
		}

		return packageName;

	}
}
