/*
 * Builds Content-Type values with a charset suffix, e.g. "application/json" becomes
 * "application/json;charset=utf-8".
 */
package com.sq.api.core.mimetype;

public class MimeTypes {
    public static String contentType(String type, String utf8) {
        return type + ";charset=" + utf8;
    }

    public static String contentType(String type) {
        return contentType(type, "utf-8");
    }
}
