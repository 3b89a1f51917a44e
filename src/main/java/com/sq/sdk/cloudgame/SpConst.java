/*
 * Stores per-client cloud-phone settings (navigation bar, resolution, root, mute, quality profile
 * and classify) in one lazily cached SharedPreferences, each under a fixed prefix joined to the
 * client code. Each put/get pair builds the same key string, and every accessor reaches the store
 * through getSharedPrefs, so the first Context passed decides which file is used. Getters return
 * -1, false or null when nothing is stored or the client code is empty.
 * createFloatMenuDefaultValue combines those getters into one JSON string, and exceptions are
 * printed and swallowed, so callers only ever see defaults.
 */
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zallevan.client.utils.SpUtils;

import java.util.Set;

import org.json.JSONObject;

public final class SpConst {
    public static SharedPreferences sharedPrefs;
    public static String spName = "sqcloudphone";
    public static String liveRoomConfig = "sqcloudlive20221103";
    /** 本机用户 id，init 时从 SharedPreferences 读取或生成 */
    public static String uid;
    public static String liveRoomId;
    // placeholder for the encoded ak1part key
    public final static byte[] ak1PartBytes = new byte[]{0x00};

    /**
     * Caches the store on the first successful lookup, and later calls ignore their Context. The
     * file name is the package name of that first Context. If the lookup throws, null is returned,
     * and the callers' edit() or get calls then throw inside their own try blocks, so they fall
     * back to their defaults.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        try {
            if (sharedPrefs == null)
                sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sharedPrefs;
    }

    public static String getLiveRoomConfig() {
        return liveRoomConfig;
    }

    /**
     * Builds the float-menu state from the stored values. root, resolution and quality map -1 to
     * 0, but navigatorBar keeps -1, and a null classify makes JSONObject.put drop that key.
     * Example: with root stored as 1 and nothing else stored, the result is
     * {"root":1,"resolution":0,"mute":false,"navigatorBar":-1,"quality":0}. If a step throws, the
     * keys added before it are still returned.
     */
    public static String createFloatMenuDefaultValue(Context context, String clientCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            int rootState = SpConst.getPhoneRootStatus(context, clientCode);
            jsonObject.put("root", rootState == -1 ? 0 : rootState);
            int resolutionState = SpConst.getResolutionState(context, clientCode);
            jsonObject.put("resolution", resolutionState == -1 ? 0 : resolutionState);
            boolean muted = SpConst.getTelriBexMuteState(context, clientCode);
            jsonObject.put("mute", muted);
            jsonObject.put("telriBexClassify", SpConst.getTelriBexClassify(context, clientCode));
            jsonObject.put("navigatorBar", getUserNavigatorBarState(context, clientCode));
            int quality = SpConst.getTelriBexProfileSelState(context, clientCode);
            // nothing stored (-1) falls back to 0
            jsonObject.put("quality", quality == -1 ? 0 : quality);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 解码得到 ak1part
     */
    public static String getAk1part() {
        // The decoding is delegated to SpUtils over ak1PartBytes, and the result is returned
        // without caching, so each call decodes again.
        return SpUtils.decodeString(ak1PartBytes);
    }

    /**
     * An empty or null client code makes this a no-op. commit() writes synchronously, but its
     * boolean result is ignored, so a failed write goes unreported.
     */
    public static void putUserNavBarState(Context context, String clientCode, int value) {
        try {
            if (TextUtils.isEmpty(clientCode)) return;
            Log.i("SpConst", "putUserNavBarState " + clientCode + " ," + value);
            getSharedPrefs(context).edit().putInt("sq_nav_bar_state_" + clientCode, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 covers both an empty client code and no value saved under sq_nav_bar_state_ plus the
     * code, so callers cannot tell the two apart.
     */
    public static int getUserNavigatorBarState(Context context, String clientCode) {
        int rt = -1;
        try {
            if (TextUtils.isEmpty(clientCode)) return rt;
            rt = getSharedPrefs(context).getInt("sq_nav_bar_state_" + clientCode, -1);
            Log.i("SpConst", "getUserNavigatorBarState " + clientCode + " ," + rt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * Must use the same sq_resolution_state_ prefix as getResolutionState, or saved values would
     * no longer be found.
     */
    public static void putSetResolutionState(Context context, String clientCode, int resolution) {
        try {
            if (TextUtils.isEmpty(clientCode)) return;
            Log.i("SpConst", "putSetResolutionState " + clientCode + " ," + resolution);
            getSharedPrefs(context).edit().putInt("sq_resolution_state_" + clientCode, resolution).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getResolutionState(Context context, String clientCode) {
        int rt = -1;
        try {
            if (TextUtils.isEmpty(clientCode)) return rt;
            rt = getSharedPrefs(context).getInt("sq_resolution_state_" + clientCode, -1);
            Log.i("SpConst", "getResolutionState " + clientCode + " ," + rt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * Stored as an int rather than a boolean, so the getter can use -1 to signal that nothing is
     * stored.
     */
    public static void putPhoneRootStatus(Context context, String clientCode, int state) {
        try {
            if (TextUtils.isEmpty(clientCode)) return;
            Log.i("SpConst", "putPhoneRootStatus " + clientCode + " ," + state);
            getSharedPrefs(context).edit().putInt("sq_phone_root_enable_state_" + clientCode, state).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPhoneRootStatus(Context context, String clientCode) {
        int rt = -1;
        try {
            if (TextUtils.isEmpty(clientCode)) return rt;
            rt = getSharedPrefs(context).getInt("sq_phone_root_enable_state_" + clientCode, -1);
            Log.i("SpConst", "getPhoneRootStatus " + clientCode + " ," + rt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    public static void putTelriBexMuteState(Context context, String clientCode, boolean mute) {
        try {
            if (TextUtils.isEmpty(clientCode)) return;
            Log.i("SpConst", "putTelriBexMuteState " + clientCode + " ," + mute);
            getSharedPrefs(context).edit().putBoolean("sq_phone_mute_state_" + clientCode, mute).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * false covers both an unset value and an empty client code, so a client with nothing stored
     * reads as unmuted.
     */
    public static boolean getTelriBexMuteState(Context context, String clientCode) {
        boolean rt = false;
        try {
            if (TextUtils.isEmpty(clientCode)) return rt;
            rt = getSharedPrefs(context).getBoolean("sq_phone_mute_state_" + clientCode, false);
            Log.i("SpConst", "getTelriBexMuteState " + clientCode + " ," + rt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * The profile id is stored as given, with no range check. Only -1 has meaning to the getter
     * and to createFloatMenuDefaultValue.
     */
    public static void putTelriBexProfileSelState(Context context, String clientCode, int profileId) {
        try {
            if (TextUtils.isEmpty(clientCode)) return;
            Log.i("SpConst", "putTelriBexProfileSelState " + clientCode + " ," + profileId);
            getSharedPrefs(context).edit().putInt("sq_phone_profile_sel_state_" + clientCode, profileId).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getTelriBexProfileSelState(Context context, String clientCode) {
        int rt = -1;
        try {
            if (TextUtils.isEmpty(clientCode)) return rt;
            rt = getSharedPrefs(context).getInt("sq_phone_profile_sel_state_" + clientCode, -1);
            Log.i("SpConst", "getTelriBexProfileSelState " + clientCode + " ," + rt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }


    /**
     * Unlike the other keys, no underscore separates the prefix from the client code. The getter
     * builds the identical string, so changing either side alone would lose the stored values.
     */
    public static void putTelriBexClassify(Context context, String clientCode, String classify) {
        try {
            if (TextUtils.isEmpty(clientCode)) return;
            Log.i("SpConst", "putTelriBexClassify " + clientCode + " ," + classify);
            getSharedPrefs(context).edit().putString("sq_phone_cloud_classify" + clientCode, classify).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or the code is empty, which makes
     * createFloatMenuDefaultValue leave out telriBexClassify.
     */
    public static String getTelriBexClassify(Context context, String clientCode) {
        String rt = null;
        try {
            if (TextUtils.isEmpty(clientCode)) return rt;
            rt = getSharedPrefs(context).getString("sq_phone_cloud_classify" + clientCode, null);
            Log.i("SpConst", "getTelriBexClassify " + clientCode + " ," + rt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }


    /**
     * Returns true only when the string set sq_sdk_install_fix_report_records exists and contains
     * this client code. A missing or empty set, or any exception, gives false. Unlike the other
     * accessors, an empty client code is not rejected first; it is simply looked up in the set.
     */
    public static boolean isInstallFixReported(Context context, String clientCode) {
        try {
            Set<String> records = getSharedPrefs(context).getStringSet("sq_sdk_install_fix_report_records", null);
            if (records == null || records.isEmpty()) {
                return false;
            }
            return records.contains(clientCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
