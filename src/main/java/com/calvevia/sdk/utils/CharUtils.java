/*
 * Static string helpers used by the request code: empty-text checks, reading a stream into a
 * string, turning a map into key=value&... text, sorting parameters for signing, reading map
 * entries with fallbacks, and lowercase MD5 hashing. They keep no state. getSortString, and
 * getSignString through it, write time and nonce entries into the map they are given, and
 * safelyPut writes into its target map.
 */
package com.calvevia.sdk.utils;

import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CharUtils {

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty, so values that were turned into text from
        // null are treated as missing.
        return str == null || str.length() == 0 || str.equals("null");
    }


    public static String inputStream2String(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // readLine drops line breaks, so multi-line input is joined with no separator; the stream
        // is left open.
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }


    public static String map2Form(Map<String, Object> data) {
        StringBuilder paramStr = new StringBuilder("");
        if (data != null) {
            Set<Map.Entry<String, Object>> entrys = data.entrySet();
            //entryset遍历
            for (Map.Entry<String, Object> entry : entrys) {
                paramStr.append(entry.getKey());
                paramStr.append("=");
                // A null value throws here. Entries follow the map's own iteration order and are
                // not sorted.
                paramStr.append(entry.getValue().toString());
                paramStr.append("&");
            }
        }
        // A null or empty map gives an empty string; otherwise the trailing & is cut off.
        if (paramStr.length() == 0) {
            return paramStr.toString();
        }
        return paramStr.substring(0, paramStr.length() - 1);
    }

    public static String getSortString(Map<String, Object> map) {
        // The seconds timestamp and a random nonce are written into the caller's map and replace
        // any earlier _time or _nonce, so each call gives a different string.
        map.put("_time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("_nonce", UUIDUtils.getUUID(ChannelSdkManager.getInstance().getTopContext()));
        List<String> param = new ArrayList<>();
        for (String key : map.keySet()) {
            param.add(key + "=" + map.get(key));
        }
        // Whole key=value strings are sorted, so {b=2, a=1} comes out as
        // _nonce=...&_time=...&a=1&b=2, because '_' sorts before lowercase letters but after
        // uppercase ones.
        Collections.sort(param);
        StringBuilder paramString = new StringBuilder();
        for (String s : param) {
            paramString.append(s + "&");
        }
        // The map always holds at least the two added entries, so there is always a trailing & to
        // remove.
        return paramString.substring(0, paramString.length() - 1);
    }


    /**
     * 安全的put
     */
    public static void safelyPut(Map<String, Object> inputMap, String key, Map<String, Object> targetMap) {
        if (notNull(inputMap, key)) {
            targetMap.put(key, inputMap.get(key));
        }
    }


    public static Object safelyGet(Map<String, Object> map, String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            // A missing key gives an empty string, but a key mapped to null gives null.
            return "";
        }
    }


    public static boolean notNull(Map<String, Object> map, String key) {
        try {
            // A null value, a value that is blank after trimming, or any exception thrown while
            // reading counts as absent.
            if (map.get(key) != null && map.get(key).toString().trim() != null && !map.get(key).toString().trim().equals("")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    public static String getSignString(Map map) {
        return Utils.sign(getSortString(map));
    }


    /**
     * md5加密 小写
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input may hash differently
            // on other platforms.
            messageDigest.update(string.getBytes());
            hash = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("can get md5 algorithm");
        }

        // BigInteger drops leading zero digits, and the loop pads them back to 32 characters; a
        // digest whose first byte is 0x00 prints at most 30 digits and gets two zeros added.
        String result = new BigInteger(1, hash).toString(16);
        while (result.length() < 32) {
            result = "0" + result;
        }
        return result;
    }
}
