/*
 * Wraps native readers and writers of integer and string settings addressed by port and path, plus
 * native info lookups. getRootPath and getSdkVersion read fixed string keys on port 0, and
 * sortByLocalPort reorders a JSON array of objects by their localPort field.
 */
package com.cylara.acsdk.core;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcsConfig {
    public static native int nativeReadInt(int port, String path);
    public static native void nativeWriteInt(int port, String path, int value);
    public static native String nativeReadString(int port, String path);
    public static native void nativeWriteString(int port, String path, String value);
    public static native String nativeGetInfo(String path);
    public static native void nativePutInfo(String path, String value);
    public static native void nativePrintInfo();
    public static String getRootPath() {
        return nativeReadString(0, "rootpath");
    }
    public static String getSdkVersion() {
        return nativeReadString(0, "sdkVersion");
    }
    /**
     * An array of zero or one element comes back as the same instance; a longer one is copied into
     * a new sorted array and the input keeps its order. An object without localPort counts as 0,
     * so ports 9000, none, 80 come out as none, 80, 9000. Arrays.sort on objects is stable, so
     * equal ports keep their input order. A non-object element makes getJSONObject throw.
     */
    public static JSONArray sortByLocalPort(JSONArray array) {
        try {
            int count = array.length();
            if(count > 1) {
                JSONObject[] list = new JSONObject[count];
                for (int i = 0; i < count; ++i) {
                    list[i] = array.getJSONObject(i);
                }
                Arrays.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        return o1.optInt("localPort") - o2.optInt("localPort");
                    }
                });
                array = new JSONArray();
                for (int i = 0; i < count; ++i) {
                    array.put(list[i]);
                }
            }
            return array;
        } catch (JSONException e) {
            // The JSONException escapes unwrapped; the throw keyword is there only to satisfy the
            // compiler that the method exits.
            throw rethrow(e);
        }
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
