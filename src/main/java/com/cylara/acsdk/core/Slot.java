/*
 * Holds one slot's session data: user, room and trace identifiers, token, version, device type, an
 * auth feature string, and a bit mask of permissions. Public set/clr/has methods flip and test
 * single bits of the permissions int through three private helpers. from() fills the fields from a
 * JSON object, and to() writes them back into a caller's object. Static prefix checks classify a
 * feature string, and the instance versions apply them to authFeature. from() reads neither
 * authArgs nor padmin.
 */
package com.cylara.acsdk.core;

import android.text.TextUtils;

import org.json.JSONObject;

public class Slot {
    /**
     * Each permission is its own bit (admin 1, ctrl 2, camera 4, microphone 8, sensor 16), so a
     * mask is their OR; admin plus camera is 5.
     */
    public static final int PERM_MASK_ADMIN = (1 << 0); // 管理权限
    public static final int PERM_MASK_CTRL = (1 << 1);  // 控制权限
    public static final int PERM_MASK_CAMERA = (1 << 2);  // 摄像头权限
    public static final int PERM_MASK_MICROPHONE = (1 << 3);  // 麦克风权限
    public static final int PERM_MASK_SENSOR = (1 << 4);  // 传感器权限

    public int id;
    public String userId;
    public String userPhoneId;
    public String roomId;
    public String traceId;
    public String version;
    public String devType;
    public String token;
    public String authFeature;
    public String authArgs;

    /**
     * These booleans are separate from the ADMIN bit: from() sets the bit when admin is true, but
     * clrAdmin and setAdmin leave the boolean unchanged.
     */
    public boolean padmin;
    public boolean admin;
    public int permissions;

    /**
     * True when any bit of perm is set, so a combined mask such as 3 passes if either admin or
     * ctrl is held.
     */
    private boolean hasPermission(int perm) {
        return (permissions & perm) != 0;
    }

    private void addPermission(int perm) {
        permissions |= perm;
    }

    private void removePermission(int perm) {
        // Clears only the given bits; with permissions 7, removing ctrl (2) leaves 5.
        permissions &= ~perm;
    }

    public boolean hasAdmin() {
        return hasPermission(PERM_MASK_ADMIN);
    }

    public boolean hasCtrl() {
        return hasPermission(PERM_MASK_CTRL);
    }

    public boolean hasCamera() {
        return hasPermission(PERM_MASK_CAMERA);
    }

    public boolean hasMicrophone() {
        return hasPermission(PERM_MASK_MICROPHONE);
    }

    public boolean hasSensor() {
        return hasPermission(PERM_MASK_SENSOR);
    }

    /**
     * 判断 authFeature 是否以 cloudapp 开头
     */
    public boolean isCloudApp() {
        return isCloudApp(authFeature);
    }

    /**
     * 判断 authFeature 是否以 cloudapp 或 cloudgame 开头
     */
    public boolean isCloudAppGame() {
        return isCloudAppGame(authFeature);
    }

    /**
     * 判断 authFeature 是否以 cloudgame 开头
     */
    public boolean isCloudGame() {
        return isCloudGame(authFeature);
    }

    /**
     * 判断 authFeature 是否以 telribex 开头
     */
    public boolean isTelriBex() {
        return isTelriBex(authFeature);
    }

    public void setAdmin() {
        addPermission(PERM_MASK_ADMIN);
    }

    public void setCtrl() {
        addPermission(PERM_MASK_CTRL);
    }

    public void setSensor() {
        addPermission(PERM_MASK_SENSOR);
    }

    public void setMicrophone() {
        addPermission(PERM_MASK_MICROPHONE);
    }

    public void setCamera() {
        addPermission(PERM_MASK_CAMERA);
    }

    public void clrAdmin() {
        removePermission(PERM_MASK_ADMIN);
    }

    public void clrCtrl() {
        removePermission(PERM_MASK_CTRL);
    }

    public void clrMicrophone() {
        removePermission(PERM_MASK_MICROPHONE);
    }

    public void clrCamera() {
        removePermission(PERM_MASK_CAMERA);
    }

    public void clrSensor() {
        removePermission(PERM_MASK_SENSOR);
    }

    @Override
    public String toString() {
        // Fields are joined with commas in a fixed order, and a null string prints as "null";
        // authArgs is not included.
        return id + "," + userId + "," + token + "," + version + "," + devType
                + "," + userPhoneId + "," + roomId + "," + authFeature
                + "," + padmin + "," + admin + "," + permissions
                + "," + traceId;
    }

    /**
     * Writes into the caller's object and returns it. id, admin and permissions are always
     * written; string fields are written only when non-null and non-empty, so a missing key stands
     * for an empty value.
     */
    public JSONObject to(JSONObject obj) {
        try {
            obj.put("id", id);
            if (!TextUtils.isEmpty(userId)) {
                obj.put("userId", userId);
            }
            if (!TextUtils.isEmpty(userPhoneId)) {
                obj.put("userPhoneId", userPhoneId);
            }
            if (!TextUtils.isEmpty(roomId)) {
                obj.put("roomId", roomId);
            }
            if (!TextUtils.isEmpty(traceId)) {
                obj.put("traceId", traceId);
            }
            if (!TextUtils.isEmpty(version)) {
                obj.put("version", version);
            }
            if (!TextUtils.isEmpty(devType)) {
                obj.put("devType", devType);
            }
            if (!TextUtils.isEmpty(token)) {
                obj.put("token", token);
            }
            if (!TextUtils.isEmpty(authFeature)) {
                obj.put("authFeature", authFeature);
            }
            if (!TextUtils.isEmpty(authArgs)) {
                obj.put("authArgs", authArgs);
            }
            obj.put("admin", admin);
            return obj.put("permissions", permissions);
        } catch (Throwable e) {
            // sneakyThrow never returns normally; the throw keyword only satisfies the compiler,
            // and the checked JSONException reaches the caller unwrapped.
            throw sneakyThrow(e);
        }
    }
    /**
     * optString returns an empty string for a missing key, so after this call the string fields
     * read here are never null. In the object form of permissions, bits are only added, so bits
     * already set on this instance stay set.
     */
    public Slot from(JSONObject obj) {
        id = obj.optInt("id");
        userId = obj.optString("userId");
        userPhoneId = obj.optString("userPhoneId");
        roomId = obj.optString("roomId");
        traceId = obj.optString("traceId");
        version = obj.optString("version");
        devType = obj.optString("devType");
        token = obj.optString("token");
        authFeature = obj.optString("authFeature");
        // An empty userId falls back to the "uid" key.
        if (TextUtils.isEmpty(userId)) {
            userId = obj.optString("uid");
        }

        // opt returns the raw value. A value that is neither an Integer nor a JSONObject, for
        // example a string, matches no branch and leaves permissions unchanged.
        final Object permissionsObjType = obj.opt("permissions");
        if (permissionsObjType instanceof Integer) {
            permissions = obj.optInt("permissions");
        } else if (permissionsObjType instanceof JSONObject) {
            // 权限为对象时，后面的 admin 也从该对象读取
            obj = (JSONObject) permissionsObjType;
            // A missing key yields -1 and a zero value is not above 0, so {"control":1,"camera":0}
            // sets only CTRL.
            if (obj.optInt("control", -1) > 0) {
                setCtrl();
            }
            if (obj.optInt("camera", -1) > 0) {
                setCamera();
            }
            if (obj.optInt("microphone", -1) > 0) {
                setMicrophone();
            }
            if (obj.optInt("sensor", -1) > 0) {
                setSensor();
            }
        }

        // obj may now be the nested permissions object. In the int form admin is read from the top
        // level: permissions 2 with admin true gives 3.
        admin = obj.optBoolean("admin");
        if (admin) {
            setAdmin();
        }
        return this;
    }

    /**
     * makePermissions(true, false) gives 1; (true, true) gives 3.
     */
    public static int makePermissions(final boolean admin, final boolean control) {
        return (admin ? PERM_MASK_ADMIN : 0) | (control ? PERM_MASK_CTRL : 0);
    }

    /**
     * 判断 feature 是否以 cloudapp 开头
     */
    public static boolean isCloudApp(String feature) {
        // Null or empty gives false, and the prefix match is case-sensitive.
        return !TextUtils.isEmpty(feature) && feature.startsWith("cloudapp");
    }

    /**
     * 判断 feature 是否以 cloudapp 或 cloudgame 开头
     */
    public static boolean isCloudAppGame(String feature) {
        return isCloudApp(feature) || isCloudGame(feature);
    }

    /**
     * 判断 feature 是否以 cloudgame 开头
     */
    public static boolean isCloudGame(String feature) {
        return !TextUtils.isEmpty(feature) && feature.startsWith("cloudgame");
    }

    /**
     * 判断 feature 是否以 telribex 开头
     */
    public static boolean isTelriBex(String feature) {
        return !TextUtils.isEmpty(feature) && feature.startsWith("telribex");
    }

    public static native void nativeClassInit();

    // 不经包装地重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is rethrown unwrapped. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
