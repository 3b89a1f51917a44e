/*
 * Names the sharing API calls: joining by QR code, creating and ending shares, permission
 * requests, grants and cancellations, kicking members, reviewing requests, and listing devices or
 * room members. The constants carry no values, so ordinal() follows declaration order, and
 * inserting a constant in the middle shifts the ordinals of all later ones.
 */
package com.zallevan.client.api;

/**
 * 分享相关API列表
 */
public enum CloudShareApiType {
   /**
     * step 1: 手机端扫描二维码获取房间ID和密钥
     * step 2: 使用房间ID和房间密钥加入房间
     */
    SHARE_API_TYPE_QR_CODE_JOIN_ROOM,

    /**
     * step 1 :房主点击“共享设备”按钮
     * step 2：创建房间
     */
    SHARE_API_TYPE_CREATE_SHARE,

    /**
     *step 1  :在向手机端共享云设备前，展示该用户的云设备列表（云手机或者群联云设备）
     */
    SHARE_API_TYPE_DEVICE_SHARING_LIST,


    SHARE_API_TYPE_APPLY_PERMISSION,


    SHARE_API_TYPE_MASTER_CANCEL_PERMISSION,
    SHARE_API_TYPE_MASTER_CANCEL_SHARE,
    SHARE_API_TYPE_AUDIENCE_CLOSE_PERMISSION,
    SHARE_API_TYPE_MASTER_END_ROOM,
    SHARE_API_TYPE_MASTER_SPECIFY_SHARE,
    SHARE_API_TYPE_MASTER_GRANT_PERMISSION,

    /**
     * 分享列表执行操作
     */
    SHARE_API_TYPE_DEVICE_SHARING_DETAIL,

    /**
     * 房主操作自己踢出分享用户
     */
    SHARE_API_TYPE_MASTER_KICK_OUT,
    /**
     * 受邀加入房间随后向房主发请求，房主做出选择然后
     */
    SHARE_API_TYPE_MASTER_AUTH_REVIEW,

    /**
     * 获取房间成员列表
     */
    SHARE_API_TYPE_GET_ROOM_MEMBER_LIST,

    /**
     * 用户个人pc设备列表1
     */
    SHARE_API_TYPE_AVAILABLE_DEVICES,

    /**
     * 用户被分享设备列表2
     */
    SHARE_API_TYPE_BE_SHARED,


    /**
     * 用户被分享设备List得到结束分享的接口3
     */
    SHARE_API_TYPE_END_SHARE,

    /**
     * 用户退出分享以后,本地跟后台是否断开保持一致
     */
    SHARE_API_TYPE_CHECK_RECONNECT,

    /**
     * 分享用户设备列表4
     */
    SHARE_API_TYPE_SHARING_LIST,
}
