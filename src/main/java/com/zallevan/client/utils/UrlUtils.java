package com.zallevan.client.utils;

/** URL text helpers. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** Host and path joined by the callers may carry doubled slashes: keep the scheme's, fold the others. */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        return url.substring(0, start) + url.substring(start).replaceAll("/{2,}", "/");
    }
}
