/*
 * Signs requests, encrypts their bodies with AES and, if asked, decrypts the data field of
 * responses. sign parses the body as JSON and builds license, time, token and SIGN headers from
 * the plain parameters. It then replaces the body with a JSON object whose params field holds the
 * base64 ciphertext. process runs on the response: when decryption is on and data is a string, it
 * is decrypted and parsed back into JSON where it looks like JSON. The body is then rewritten.
 */
package com.sq.api.sign;

import android.text.TextUtils;

import com.sq.api.ApiConfig;
import com.sq.api.core.ByteArrayBody;
import com.sq.api.core.HttpBody;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.util.LogUtils;
import com.sq.api.util.CryptoUtil;
import com.sq.api.util.SignUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持AES加密的签名器
 */
public class AesSigner implements Signer, ResponseProcessor {
    public String aesKey;
    public boolean decryptResponse;

    /**
     * @param aesKey  请求和响应加密使用的KEY
     * @param decrypt 是否解密响应
     */
    public AesSigner(String aesKey, boolean decrypt) {
        this.aesKey = aesKey;
        this.decryptResponse = decrypt;
    }

    @Override
    public void sign(HttpRequest request, ApiConfig appConfig, SignConfig config) {
        // An empty body is treated as "{}", so both the signature and the ciphertext are built
        // from it.
        String bodyStr = request.getBody().asString();
        if (TextUtils.isEmpty(bodyStr)) {
            bodyStr = "{}";
        }
        Object bodyObject = null;
        // On a parse failure bodyObject stays null, so the signed query is empty while the raw
        // string is still encrypted.
        try {
            if (bodyStr.trim().startsWith("[")) {
                bodyObject = new JSONArray(bodyStr);
            } else {
                bodyObject = new JSONObject(bodyStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = buildHeaders(appConfig, bodyObject);
        request.putHeaders(headers);
        // Encryption comes after header building because the signature covers the plain
        // parameters, not the ciphertext.
        request.setBody(encryptBody(appConfig, bodyStr));
    }

    public HttpBody encryptBody(ApiConfig appConfig, String contentStr) {
        CryptoUtil.Transformer cipher = CryptoUtil.get("AES/ECB/PKCS5Padding");
        String encryptedData = cipher.encryptToBase64(contentStr, aesKey);
        Map<String, Object> params = new HashMap<>(1);
        params.put("params", encryptedData);
        // The ciphertext is wrapped as {"params":"<base64>"} and sent as UTF-8 bytes.
        HttpBody body = new ByteArrayBody(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
        return body;
    }

    public HashMap<String, String> buildHeaders(ApiConfig appConfig, Object bodyObject) {
        long t = System.currentTimeMillis();
        String timestamp = t + "";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("APP_LICENSE_ID", appConfig.getLicenseId());
        headers.put("APP_TIME", timestamp);
        headers.put("SERVER_TOKEN", appConfig.getToken());

        String token = appConfig.getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("SERVER_TOKEN", token);
        }

        headers.put("OS", "android");
        headers.put("CHECK_VERSION", "1");
        // Computed after the other headers because buildSignSource reads APP_TIME back from this
        // map.
        String sign = computeSign(appConfig, bodyObject, headers);
        headers.put("SIGN", sign);
        return headers;
    }

    public String computeSign(ApiConfig appConfig, Object bodyObject, Map<String, String> headers) {
        String query = QueryBuilder.toQueryString(bodyObject);
        String signSource = buildSignSource(appConfig, query, headers);

        String sign = SignUtils.sign(appConfig.getSecretKey(), signSource);
        return sign;
    }

    private String buildSignSource(ApiConfig appConfig, String query, Map<String, String> headers) {
        // Fixed order is time, license id, secret key, query, e.g. 123, L1, K1 and "a&b&" give
        // "123L1K1a&b&".
        String signSource = headers.get("APP_TIME") + appConfig.getLicenseId() + appConfig.getSecretKey() + query;
        return signSource;
    }

    @Override
    public void process(HttpRequest request, ApiConfig appConfig, HttpResponse response) {
        if (response == null) {
            return;
        }
        if (!decryptResponse) {
            // 放弃响应体解密
            return;
        }
        // 尝试对结果解密
        String responseBody = response.getBodyByteString();
        JSONObject rootObject = null;
        try {
            // A body that is not a JSON object, such as plain text, is left untouched.
            rootObject = new JSONObject(responseBody);
        } catch (JSONException e) {
            LogUtils.d("response body is not json str, ignore");
        }
        if (rootObject == null) {
            return;
        }
        Object data = rootObject.opt("data");
        // Only a string data field is treated as ciphertext; objects, arrays and numbers pass
        // through, and the body is not rewritten.
        if (data instanceof String) {
            try {
                String dataValue = (String) data;
                CryptoUtil.Transformer cipher = CryptoUtil.get("AES/ECB/PKCS5Padding");
                // Trimmed so surrounding whitespace doesn't defeat the brace and bracket checks
                // below.
                String decrypted = cipher.decryptFromBase64(dataValue, aesKey).trim();
                Object object = decrypted;
                // Text that looks like an object or array is nested as real JSON; anything else,
                // or text that fails to parse, stays a string.
                if (decrypted.startsWith("{") && decrypted.endsWith("}")) {
                    try {
                        object = new JSONObject(decrypted);
                    } catch (JSONException e) {
                        LogUtils.d("response data is not json str");
                    }
                } else if (decrypted.startsWith("[") && decrypted.endsWith("]")) {
                    try {
                        object = new JSONArray(decrypted);
                    } catch (JSONException e) {
                        LogUtils.d("response data is not json array str");
                    }
                }
                rootObject.put("data", object);
            } catch (Exception e) {
                // On decryption failure, code, subCode and errMsg are overwritten with a
                // client-side error while data keeps its encrypted value.
                try {
                    rootObject.put("code", 400);
                    rootObject.put("subCode", -101);
                    rootObject.put("errMsg", "decrypt data field fail");
                } catch (JSONException e1) {
                    e.printStackTrace();
                }
            }
            // The rewritten body replaces the original, so later readers see the result whether
            // decryption worked or failed.
            response.setBody(new ByteArrayBody(rootObject.toString().getBytes(StandardCharsets.UTF_8)));
        }

    }
}
