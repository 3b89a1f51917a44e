/*
 * Abstract base for the sharing request classes. Each method builds a fresh Bundle holding only
 * the keys its endpoint uses, copies those values from the caller's bundle, and sends the result
 * through sendRequest with the endpoint path. The constructor also points the shared
 * RequestLog.tag at the concrete subclass name.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.sq.api.core.callbak.ResponseCallback;

@SuppressWarnings("unused")
public abstract class ShareMemberApi extends BaseCloudApi {

    public ShareMemberApi(String sdkType,
                          HttpConfig.CloudEnv cloudEnv,
                          String sdkTool) {
        super(sdkType, cloudEnv, sdkTool);

        // getClass() yields the runtime subclass; because tag is a static field, constructing
        // another instance of a different subclass overwrites it for everyone.
        RequestLog.tag = this.getClass().getSimpleName();
    }

    /**
     *  共享预检查
     */
    public String checkReady(Bundle userData, ResponseCallback callback) {
        // Only these two keys are copied, so extra keys in userData are not sent; a key missing
        // from userData is copied as a null string.
        Bundle data = new Bundle();
        data.putString("userDeviceShareRoomMemberId", userData.getString("userDeviceShareRoomMemberId"));
        data.putString("deviceId", userData.getString("deviceId"));
        String url = "/clientapi/cp/v1/user/device/share/check/ready";

        return sendRequest(data, callback, url);
    }

    /**
     *  获取共享设备信息
     */
    public String getUserDeviceInfo(Bundle userData, ResponseCallback callback) {
        Bundle data = new Bundle();
        data.putString("userDeviceShareRoomMemberId", userData.getString("userDeviceShareRoomMemberId"));
        String url = "/clientapi/cp/v1/user/device/share/userDevice/info";

        return sendRequest(data, callback, url);
    }

    /**
     * 被分享者开启串流
     */
    public String openStreaming(Bundle userData, ResponseCallback callback) {
        Bundle data = new Bundle();
        // appKeepalive is copied only when the caller supplied it, so an absent key stays absent
        // in the request instead of being sent as a default.
        if (userData.containsKey("appKeepalive")) {
            data.putBoolean("appKeepalive", userData.getBoolean("appKeepalive", true));
        }
        // The remaining keys are always written, so an absent key becomes a default: false for
        // booleans, 0 for ints, null for strings. The exception is appParams, which defaults to
        // "".
        data.putBoolean("appLandscape", userData.getBoolean("appLandscape"));
        data.putString("appParams", userData.getString("appParams", ""));
        data.putString("authFeature", userData.getString("authFeature"));
        data.putInt("checkAppOntop", userData.getInt("checkAppOntop"));
        data.putBoolean("clearImeCache", userData.getBoolean("clearImeCache"));
        data.putString("config", userData.getString("config"));
        data.putString("devType", userData.getString("devType"));
        data.putBoolean("enableConnectInKeepingTime", userData.getBoolean("enableConnectInKeepingTime"));
        data.putString("frameAspect", userData.getString("frameAspect"));
        data.putString("iptvorott", userData.getString("iptvorott"));
        data.putInt("keepingTimes", userData.getInt("keepingTimes"));
        data.putString("pkg", userData.getString("pkg"));
        data.putInt("protocolType", userData.getInt("protocolType"));
        data.putString("transportMode", userData.getString("transportMode"));
        data.putString("userDeviceShareRoomMemberId", userData.getString("userDeviceShareRoomMemberId"));

        String url = "/clientapi/cp/v1/user/device/share/open/streaming";

        return sendRequest(data, callback, url);
    }
}
