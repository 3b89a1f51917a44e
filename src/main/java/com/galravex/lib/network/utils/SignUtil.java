/*
 * Signs a request: sign() adds protocol headers to the caller's map and builds a canonical string
 * from the verb, body MD5, a fixed protobuf content type, the date, the sorted x-log-/x-acs-
 * headers and the resource. That string is HMAC-SHA1 signed with the access key secret from
 * SDKConstant, and the result goes into an Authorization header. md5 and getDateString supply
 * parts of the string, and sortMapByKey orders the headers.
 */
package com.galravex.lib.network.utils;

import android.util.Base64;

import com.galravex.lib.constant.SDKConstant;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {
    /**
     * 对字节进行MD5运算
     */
    public static String md5(byte[] b) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(b);
        byte[] hash = digest.digest();
        // BigInteger with signum 1 reads the hash as unsigned, and %032x restores leading zeros,
        // so the result is always 32 uppercase hex digits.
        return String.format("%032x", new BigInteger(1, hash)).toUpperCase();
    }

    /**
     * 获取GMT时间字符串
     */
    public static String getDateString() {
        // Locale.US keeps day and month names in English whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date());
    }

    /**
     * Modifies and returns the caller's headers map, so it must be non-null and writable.
     */
    public static Map<String, String> sign(String verb, String resource, Map<String, String> headers, byte[] body) throws Exception {
        headers.put("x-log-apiversion", "0.6.0");

        int contentLength = 0;
        String contentMd5 = "";
        // With no body, contentMd5 stays empty and no Content-MD5 header is added, but its empty
        // line is still part of the string to sign.
        if (body != null && body.length > 0) {
            contentLength = body.length;
            contentMd5 = md5(body);
            headers.put("Content-MD5", contentMd5);
        }

        headers.put("x-log-bodyrawsize", contentLength + "");
        headers.put("x-log-signaturemethod", "hmac-sha1");
        headers.put("x-acs-security-token", SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN());
        headers.put("x-sls-expiration", SDKConstant.INSTANCE.getALIYUN_EXPIRATION());

        String header_date = getDateString();
        headers.put("Date", header_date);
        headers.put("Content-Length", String.valueOf(contentLength));

        String contentType = "application/x-protobuf";

        String sign = verb + "\n"
                + contentMd5 + "\n"
                + contentType + "\n"
                + header_date + "\n";

        String sign_canlic_header = "";
        // Only keys starting with x-log- or x-acs- are signed, in String order; sortMapByKey
        // cannot return null here because headers has just been filled.
        Map<String, String> sortedHeaders = sortMapByKey(headers);
        Iterator<Map.Entry<String, String>> iter = sortedHeaders.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            if (entry.getKey().toString().startsWith("x-log-") || entry.getKey().toString().startsWith("x-acs-")) {
                sign_canlic_header += entry.getKey() + ":" + entry.getValue() + "\n";
            }
        }
        sign += sign_canlic_header;

        sign += resource;

        Mac mac = Mac.getInstance("HmacSHA1");
        SecretKeySpec keyspec = new SecretKeySpec(SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_SECRET().getBytes(StandardCharsets.UTF_8), "HmacSHA1");
        mac.init(keyspec);
        // Base64.DEFAULT wraps long output, so newlines are stripped to keep the signature on one
        // header line.
        sign = Base64.encodeToString(mac.doFinal(sign.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT).replace("\n", "");

        String authorization = "LOG " + SDKConstant.INSTANCE.getALIYUN_ACCESS_KEY_ID() + ":" + sign;
        headers.put("Authorization", authorization);
        return headers;
    }

    /**
     * 使用 Map按key进行排序
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns null, not an empty map, for null or empty input.
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String, String> sortMap = new TreeMap<String, String>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }


}
