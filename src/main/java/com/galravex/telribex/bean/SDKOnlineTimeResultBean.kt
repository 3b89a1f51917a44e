package com.galravex.telribex.bean

/**
 * sdk在线时长的接口请求结果
 */
class SDKOnlineTimeResultBean {

    /**
     * 是否打开在线时长浮层
     */
    var open: Int? = -1

    /**
     * 达到多少分后才显示"浮层进入时显示的小图标"
     */
    var showIconNeedMinute: Int? = 0

    /**
     * 在线时长分钟数
     */
    var onlineMinute: Int? = 0
}
