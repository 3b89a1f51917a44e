/*
 * Groups request kinds into three nested enums, one for each calling side: consumer, client and
 * open API. The constants carry no values, so code can tell them apart only by identity, name or
 * ordinal.
 */
package com.zallevan.client.api.dispatch;

public class DispatchApiType {

    /**
     * The consumer and open sets name the same five operations. They differ only in the ids
     * reported at registration: the consumer side reports phoneId, while the open side reports
     * openId.
     */
    public enum ConsumerApiType {
        CONSUMER_API_TYPE_GET_CLIENT_TOKEN, /* 获取鉴权凭证 */
        CONSUMER_API_TYPE_GET_DEVICE_LIST, /* 获取设备列表 */
        CONSUMER_API_TYPE_DISTRIBUTE_DEVICE, /* 分发设备 */
        CONSUMER_API_TYPE_USER_REGISTRATION, /* 上报 userId、phoneId、userToken */
        CONSUMER_API_TYPE_CHECK_RECONNECT; /* 查询是否需要重连 */
    }

    /**
     * Reordering or inserting constants changes their ordinal values, so anything that stores or
     * compares ordinal() values would shift with them.
     */
    public enum ClientApiType {
        CLIENT_API_TYPE_GET_UPLOAD_LOG_URL, /* 获取上传日志URL */
        CLIENT_API_TYPE_RESTART_PHONE, /* 重启设备 */
        CLIENT_API_TYPE_APPLY_PHONE, /* 申请设备 */
        CLIENT_API_TYPE_GET_APPLY_RESULT, /* 获取申请结果 */
        CLIENT_API_TYPE_CHECK_CLOUD_PHONE_STATUS, /* 查询保活状态 */
        CLIENT_API_TYPE_OPEN_STREAMING, /* 打开指定设备 */
        CLIENT_API_TYPE_CHECK_ANNOUNCEMENT; /* 查询公告 */
    }

    public enum OpenApiType {
        OPEN_API_TYPE_GET_CLIENT_TOKEN, /* 获取鉴权凭证 */
        OPEN_API_TYPE_GET_DEVICE_LIST, /* 获取设备列表 */
        OPEN_API_TYPE_DISTRIBUTE_DEVICE, /* 分发设备 */
        OPEN_API_TYPE_USER_REGISTRATION, /* 上报 openId、userId、userToken */
        OPEN_API_TYPE_CHECK_RECONNECT; /* 查询是否需要重连 */
    }
}
