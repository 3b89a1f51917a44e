/*
 * Static helpers shared by the request code: blank-string checks, logging gated by a flag, null
 * and runtime exception throwing, query-string building with UTF-8 encoding of string values,
 * timeout conversion to milliseconds, multi-valued header storage, deep copying through Java
 * serialization, and the 2xx test that decides between success and failure paths. The methods keep
 * no state of their own. Logging depends only on the isOpenLog flag of HttpConstant.
 */
package com.mitenia;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class HttpUtil {

    /**
     * True for null, for "" and for text that trim reduces to nothing, so "  " counts as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("") || str.trim().equals("");
    }

    /**
     * Blank content is dropped before the flag is checked. Other content goes to Log.i under the
     * tag "httpLog".
     */
    public static void printLog(String content) {
        if (isEmpty(content)) {
            return;
        }

        if (HttpConstant.isOpenLog) {
            Log.i("httpLog", content);
        }
    }

    protected static void throwNullPointException(String message) {
        throw new NullPointerException(message);
    }

    public static void throwRuntimeException(String message) {
        throw new RuntimeException(message);
    }

    public static void checkThrowNullPointException(Object object, String message) {
        Objects.requireNonNull(object, message);
    }

    protected static String appendUrlAndParams(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }

        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        stringBuilder.append("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!isFirst) {
                stringBuilder.append("&");
            }

            stringBuilder.append(entry.getKey()).append("=");
            if (entry.getValue() instanceof String) {
                stringBuilder.append(urlEncode(((String) entry.getValue())));
            } else {
                stringBuilder.append(entry.getValue());
            }

            if (isFirst) {
                isFirst = false;
            }
        }

        url += stringBuilder.toString();

        return url;
    }

    protected static String urlEncode(String urlString) {
        String result = urlString;

        try {
            result = URLEncoder.encode(result, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns 0 when duration is not positive or unit is null, and Request later reads 0 as "use
     * the client default". For example, 5 with SECONDS gives 5000.
     */
    protected static int toMillis(int duration, TimeUnit unit) {
        int timeMillis = 0;

        if (duration > 0 && unit != null) {
            timeMillis = (int) unit.toMillis(duration);
        }

        return timeMillis;
    }

    /**
     * Appends value to the list stored under key and creates that list on first use. With
     * isReplace the existing list is cleared first, so ["a"] plus "b" becomes ["b"] instead of
     * ["a","b"].
     */
    protected static void saveHeader(Map<String, List<String>> headerMap, String key, String value, boolean isReplace) {
        if (headerMap == null) {
            return;
        }

        List<String> valueList = headerMap.get(key);
        if (valueList == null) {
            List<String> list = new ArrayList<>();
            list.add(value);
            headerMap.put(key, list);
        } else {
            if (isReplace) {
                valueList.clear();
            }

            valueList.add(value);
        }
    }

    /**
     * Copies object by writing it to an in-memory serialization stream and reading it back, so the
     * object graph must be Serializable. Any IOException or ClassNotFoundException yields null.
     */
    protected static Object deepClone(Object object) {
        ObjectOutputStream objectOutputStream = null;
        ObjectInputStream objectInputStream = null;
        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            objectInputStream = new ObjectInputStream(byteArrayInputStream);

            return objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }

                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Codes 200 to 299 inclusive count as success, so the default 0 of a fresh Response counts as
     * failure.
     */
    public static boolean isSucceedRequestWithCode(int code) {
        return code >= 200 && code <= 299;
    }
}
