/*
 * Stand-in, not the product: the NetEase Yidun HTProtect anti-cheat SDK (native, not served).
 * It keeps the state the SDK's Java API sets: init answers 400 with its own sdkData until the
 * server's config data comes through ioctl(Cmd_SetConfigData), then 200; role info, touch
 * registration and tokens for the business id. No protection is done.
 */
package com.netease.htprotect;

import android.content.Context;
import android.util.Base64;

import com.netease.htprotect.result.AntiCheatResult;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HTProtect {

    public interface InitCallback {
        void onReceive(int code, String info);
    }

    public interface GetTokenCallback {
        void onResult(AntiCheatResult result);
    }

    private static final int CMD_SET_CONFIG_DATA = 1;

    private static String productId;
    public static String configData;
    public static String roleId;
    public static boolean touchRegistered;

    private HTProtect() {
    }

    public static void init(Context context, String productId, InitCallback callback, HTProtectConfig config) {
        HTProtect.productId = productId;
        if (productId == null || productId.isEmpty()) {
            callback.onReceive(-1, "empty product id");
        } else if (configData == null) {
            String sdkData = "{\"productId\":\"" + productId + "\",\"channel\":\"" + config.channel
                    + "\",\"package\":\"" + context.getPackageName() + "\"}";
            callback.onReceive(400, Base64.encodeToString(sdkData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } else {
            callback.onReceive(200, "ok");
        }
    }

    public static int ioctl(int cmd, String data) {
        if (cmd != CMD_SET_CONFIG_DATA) return -1;
        configData = data;
        return 0;
    }

    public static int setRoleInfo(String businessId, String roleId, String roleName, String roleAccount,
                                  String roleServer, int serverId, String gameJson) {
        HTProtect.roleId = roleId;
        return 0;
    }

    public static void registerTouchEvent(int gamePlayerId, int sceneId) {
        touchRegistered = true;
    }

    public static void unregisterTouchEvent() {
        touchRegistered = false;
    }

    public static void logOut() {
        roleId = null;
    }

    public static void getTokenAsync(int timeoutMs, String businessId, GetTokenCallback callback) {
        new Thread(() -> {
            AntiCheatResult result = new AntiCheatResult();
            if (productId == null || roleId == null) {
                result.code = 400;
                result.token = "";
            } else {
                result.code = 200;
                result.token = businessId + "." + roleId + "." + UUID.randomUUID();
            }
            callback.onResult(result);
        }).start();
    }
}
