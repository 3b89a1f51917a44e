/*
 * Adds signature headers to a request, changing the payload only in one case. sign parses the body
 * as JSON and puts a t field into an empty object. It then builds headers carrying license, time,
 * token, API version and a SIGN digest. The digest key is the secret key, unless the URL ends with
 * an excluded path; then the license id is used. Subclasses hook in through addExtras, buildQuery,
 * resolveKey, buildSignSource and digest, which buildHeaders calls in that order.
 */
package com.sq.api.sign;

import android.text.TextUtils;

import com.sq.api.ApiConfig;
import com.sq.api.core.ByteArrayBody;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.util.LogUtils;
import com.sq.api.util.SignUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核心签名处理类
 */
public class BaseSigner implements Signer {

    /**
     * Path suffixes whose requests are signed with the license id instead of the secret key; empty
     * entries are skipped.
     */
    public HashSet<String> excludedPaths = new HashSet<>();

    /**
     * 当前请求是否使用 secretKey 签名（地址不以 excludedPaths 中的路径结尾）
     *
     * @param path 请求地址
     * @return 是否使用 secretKey 签名
     */
    public boolean shouldSign(ApiConfig appConfig, String path) {
        // An empty path returns false, so the license id becomes the key.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Both sides get a trailing slash so "user/login" and "user/login/" compare alike, e.g.
        // "/api/user/login" becomes "/api/user/login/" and matches an excluded "user/login".
        if (!path.endsWith("/")) {
            path += "/";
        }
        Iterator<String> iterator = excludedPaths.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (TextUtils.isEmpty(next)) {
                continue;
            }
            if (!next.endsWith("/")) {
                next += "/";
            }
            if (path.endsWith(next)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 核心签名处理
     *
     * @param request   请求数据
     * @param appConfig 应用配置数据
     */
    @Override
    public void sign(HttpRequest request, ApiConfig appConfig, SignConfig config) {
        String bodyStr = request.getBody().asString();
        if (TextUtils.isEmpty(bodyStr)) {
            bodyStr = "{}";
        }
        Object bodyObject = null;
        try {
            if (bodyStr.trim().startsWith("[")) {
                bodyObject = new JSONArray(bodyStr);
            } else {
                bodyObject = new JSONObject(bodyStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One value feeds both the t field and APP_TIME, so an added t always equals the header
        // time.
        long now = System.currentTimeMillis();
        String t = now + "";
        // body 为空时补充参数 t，避免签名失败
        if (addTimestampIfEmpty(bodyObject, t)) {
            LogUtils.d("auto add t param for avoid sign fail");
            String newBody = bodyObject.toString();
            // The body is rewritten only when t was added; getBytes here uses the platform default
            // charset.
            request.setBody(new ByteArrayBody(newBody.getBytes()));
        }
        Map<String, String> baseHeaders = null;
        {
            String url = request.getUrl();
            // shouldSign gets the full URL, so a URL with a query string doesn't end with any
            // excluded suffix and uses the secret key.
            baseHeaders = buildHeaders(request, appConfig, config, bodyObject, shouldSign(appConfig, url), now);
            request.putHeaders(baseHeaders);
        }
    }

    private Map<String, String> buildHeaders(HttpRequest request, ApiConfig appConfig, SignConfig config, Object bodyObject, boolean useSecretKey,
                                             long t) {
        String license = appConfig.getLicenseId();
        appConfig.getSecretKey();
        String ts = t + "";
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_LICENSE_ID", license);
        headers.put("APP_TIME", ts);
        // Put even when the token is null.
        headers.put("USER_TOKEN", appConfig.getToken());
        headers.put("OS", "android");
        headers.put("API_VERSION", appConfig.getApiVersion());

        if (!TextUtils.isEmpty(appConfig.getMobilePhoneUid())) {
            headers.put("MOBILE_PHONE_UID", appConfig.getMobilePhoneUid());
        }
        // Extras are added before signing, but the signature covers only time, license, key and
        // body query, not header values.
        addExtras(headers, appConfig);
        String query = buildQuery(bodyObject);

        String key = resolveKey(request, appConfig, config, useSecretKey);
        SignData data = new SignData(license, key, query, t);
        String signData = buildSignSource(request, appConfig, data);
        // The digest is keyed with the same key that is embedded in the sign source.
        String sign = digest(data.key, signData);
        headers.put("SIGN", sign);

        return headers;
    }

    /**
     * 选择签名使用的 key，为空时使用 license
     */
    public String resolveKey(HttpRequest request, ApiConfig appConfig, SignConfig config, boolean useSecretKey) {
        String key;
        if (useSecretKey) {
            // 使用 license.secretKey 作为签名key
            key = appConfig.getSecretKey();
        } else {
            // 使用 license 作为签名key
            key = appConfig.getLicenseId();
        }
        // Falls back to the license id when the chosen key is empty, e.g. a missing secret key
        // means both branches sign with the license id.
        return TextUtils.isEmpty(key) ? appConfig.getLicenseId() : key;
    }

    /**
     * Only an empty JSONObject or Map gets t; arrays, non-empty bodies and null are left as they
     * are and return false.
     */
    public static boolean addTimestampIfEmpty(Object bodyObject, String t) {
        if (bodyObject == null) {
            return false;
        }
        try {
            if (bodyObject instanceof JSONObject) {
                if (((JSONObject) bodyObject).length() == 0) {
                    ((JSONObject) bodyObject).put("t", t);
                    return true;
                }
            } else if (bodyObject instanceof Map) {
                if (((Map) bodyObject).isEmpty()) {
                    ((Map) bodyObject).put("t", t);
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Failures from put surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
        return false;
    }

    public String buildQuery(Object bodyObject) {
        String query = QueryBuilder.toQueryString(bodyObject);
        return query;
    }

    public String buildSignSource(HttpRequest request, ApiConfig appConfig, SignData data) {
        // Order is timestamp, license id, key, query, e.g. 123, L1, K1 and "1&a&" give
        // "123L1K11&a&".
        String signData = data.timestamp + data.licenseId + data.key + data.query;
        return signData;
    }

    public String digest(String key, String signData) {
        String sign = SignUtils.sign(key, signData);
        return sign;
    }

    /**
     * 默认不添加额外的header参数， 重载此方法即可对 extras内的内容进行替换
     */
    public void addExtras(Map<String, String> headers, ApiConfig appConfig) {

    }

}
