package com.cylara.https;

import android.os.Build;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Builds request query strings: the given parameters plus the common ones, signed when asked. */
public final class UrlParams {

    private UrlParams() {
    }

    /** Parameters sent with every signed request: the device's model and Android version. */
    public static Map<String, String> common() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("model", String.valueOf(Build.MODEL));
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    public static String build(Map<String, String> params, Map<String, String> common, boolean sign) {
        Map<String, String> all = new LinkedHashMap<>();
        if (common != null) all.putAll(common);
        if (params != null) all.putAll(params);
        if (sign) {
            return HttpHelper.buildSignedQuery(all, null);
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> it : all.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                String v = it.getValue() == null ? "" : it.getValue();
                sb.append(it.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
