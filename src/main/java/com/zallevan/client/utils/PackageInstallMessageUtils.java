package com.zallevan.client.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the cloud device's package-manager answers after an APK upload. */
public final class PackageInstallMessageUtils {
    private static final Pattern FAILED_CODE = Pattern.compile("INSTALL_(PARSE_)?FAILED_[A-Z_]+");

    private PackageInstallMessageUtils() {
    }

    public static boolean isSpaceNotEnough(String message) {
        return message != null && (message.contains("INSUFFICIENT_STORAGE") || message.contains("No space left"));
    }

    /** The INSTALL_FAILED_* / INSTALL_PARSE_FAILED_* code in the message, or "". */
    public static String getInstallFailedCode(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        Matcher m = FAILED_CODE.matcher(message);
        return m.find() ? m.group() : "";
    }

    /** A broken or unfit upload is of no further use on the device. */
    public static boolean needDeleteCacheFile(String code) {
        return code != null && (code.startsWith("INSTALL_PARSE_FAILED_") || code.equals("INSTALL_FAILED_INVALID_APK")
                || code.equals("INSTALL_FAILED_INSUFFICIENT_STORAGE"));
    }
}
