/*
 * Joins a base URL and a path with a single joining slash, and returns absolute http or https URLs
 * unchanged.
 */
package com.sq.api.util;

import com.sq.api.core.util.LogUtils;

public class UrlUtil {
    public static String join(String baseUrl, String url) {
        if (baseUrl == null) {
            LogUtils.d("UrlUtil", "baseUrl is null");
            return url;
        }
        if (url == null) {
            return baseUrl;
        }
        if (url.startsWith("https://") || url.startsWith("http://")) {
            return url;
        }
        // Base "x/" with "/v1" drops one slash to give "x/v1"; base "x" with "v1" adds one to give
        // "x/v1".
        if (baseUrl.endsWith("/")) {
            if (url.startsWith("/")) {
                return baseUrl + url.substring(1);
            }
            return baseUrl + url;
        }
        if (url.startsWith("/")) {
            return baseUrl + url;
        }
        return baseUrl + "/" + url;
    }
}
