/*
 * Maps each device-sharing operation to a fixed client API path and sends it through the inherited
 * sendRequest, returning whatever string that call returns. Every operation passes the caller's
 * Bundle through whole, unlike the ShareMemberApi methods, which copy only selected keys into a
 * new Bundle. dispatchShareApi is the single entry point: it picks the operation from a
 * CloudShareApiType value. The class is abstract, and its constructor forwards to ShareMemberApi.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.cylara.utils.Log;
import com.sq.api.core.callbak.ResponseCallback;

@SuppressWarnings("unused")
public abstract class DeviceShareApi extends ShareMemberApi {

    public DeviceShareApi(String sdkType,
                          HttpConfig.CloudEnv cloudEnv,
                          String sdkTool) {
        // The superclass constructor also sets RequestLog.tag to the runtime subclass's simple
        // name, so the entry log in dispatchShareApi carries the concrete class name.
        super(sdkType, cloudEnv, sdkTool);
    }

    /**
     *  查询共享列表
     */
    public String listAllShares(Bundle userData, ResponseCallback callback) {
        // userData goes to sendRequest unchanged, so any keys the caller put in it reach this
        // endpoint; a change to the required fields is made by the caller, not here.
        String url = "/clientapi/cp/v1/user/device/share/all/share/list";

        return sendRequest(userData, callback, url);
    }

    /**
     *  查询房间成员列表
     */
    public String listRoomMembers(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/room/member/list";

        return sendRequest(userData, callback, url);
    }

    /**
     *  查询共享信息
     */
    public String getShareInfo(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/info";

        return sendRequest(userData, callback, url);
    }

    /**
     *  申请权限
     */
    public String applyPermission(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/apply/permission";

        return sendRequest(userData, callback, url);
    }

    /**
     *  主人审核权限
     */
    public String reviewPermission(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/review/permission";

        return sendRequest(userData, callback, url);
    }

    /**
     *  主人取消共享
     */
    public String cancelShare(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/cancel/share";

        return sendRequest(userData, callback, url);
    }

    /**
     *  主人取消权限
     */
    public String cancelPermission(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/cancel/permission";

        return sendRequest(userData, callback, url);
    }

    /**
     *  观众关闭权限
     */
    public String closePermission(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/close/permission";

        return sendRequest(userData, callback, url);
    }

    /**
     *  主人关闭房间
     */
    public String closeRoom(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/close/room";

        return sendRequest(userData, callback, url);
    }

    /**
     *  主人赋予权限
     */
    public String grantPermission(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/grant/permission";

        return sendRequest(userData, callback, url);
    }

    /**
     *  主人踢出房间
     */
    public String kickOutOfRoom(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/kick/out/room";

        return sendRequest(userData, callback, url);
    }

    /**
     * 扫码共享
     */
    public String shareByQrCode(Bundle userData, ResponseCallback callback) {
        // dispatchShareApi routes SHARE_API_TYPE_CREATE_SHARE to this method, so creating a share
        // and sharing by QR code use the same path.
        String url = "/clientapi/cp/v1/user/device/share/QR/code/share";

        return sendRequest(userData, callback, url);
    }

    /**
     *  主人指定共享
     */
    public String designatedShare(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/designated/share";

        return sendRequest(userData, callback, url);
    }

    /**
     * 扫码加入房间
     */
    public String joinRoomByQrCode(Bundle userData, ResponseCallback callback) {
        String url = "/clientapi/cp/v1/user/device/share/QR/code/join/room";

        return sendRequest(userData, callback, url);
    }

    /**
     * 共享api 请求入口
     */
    public String dispatchShareApi(CloudShareApiType shareApi, Bundle userData, ResponseCallback callback) {
        // Logging happens before the null check, so a null type is still recorded, printed as
        // "null".
        Log.info(RequestLog.tag, "shareApisEntry " + shareApi + " " + userData);

        // A switch on a null enum throws NullPointerException in Java, so this check is what lets
        // a null type fall through to the empty-string return.
        if (shareApi != null) {
            switch (shareApi) {
                case SHARE_API_TYPE_AUDIENCE_CLOSE_PERMISSION:
                    return closePermission(userData, callback);
                case SHARE_API_TYPE_MASTER_SPECIFY_SHARE:
                    return designatedShare(userData, callback);
                case SHARE_API_TYPE_MASTER_CANCEL_PERMISSION:
                    return cancelPermission(userData, callback);
                case SHARE_API_TYPE_MASTER_KICK_OUT:
                    return kickOutOfRoom(userData, callback);
                case SHARE_API_TYPE_DEVICE_SHARING_LIST:
                    return listAllShares(userData, callback);
                // The type is named CREATE_SHARE, but it is routed to the QR-code share path, not
                // to designatedShare.
                case SHARE_API_TYPE_CREATE_SHARE:
                    return shareByQrCode(userData, callback);
                case SHARE_API_TYPE_QR_CODE_JOIN_ROOM:
                    return joinRoomByQrCode(userData, callback);
                case SHARE_API_TYPE_DEVICE_SHARING_DETAIL:
                    return getShareInfo(userData, callback);
                case SHARE_API_TYPE_GET_ROOM_MEMBER_LIST:
                    return listRoomMembers(userData, callback);
                case SHARE_API_TYPE_APPLY_PERMISSION:
                    return applyPermission(userData, callback);
                case SHARE_API_TYPE_MASTER_AUTH_REVIEW:
                    return reviewPermission(userData, callback);
                case SHARE_API_TYPE_MASTER_CANCEL_SHARE:
                    return cancelShare(userData, callback);
                // Example: SHARE_API_TYPE_MASTER_END_ROOM with bundle b calls closeRoom(b, cb),
                // which sends b to the close/room path and returns sendRequest's result.
                case SHARE_API_TYPE_MASTER_END_ROOM:
                    return closeRoom(userData, callback);
                case SHARE_API_TYPE_MASTER_GRANT_PERMISSION:
                    return grantPermission(userData, callback);
                // Any type not listed above sends no request and leaves the callback uncalled at
                // this level; the method then returns an empty string.
                default:
                    break;
            }
        }
        return "";
    }
}
