/*
 * Holds the per-appId settings stored in GMSDKUtil's map. The full constructor gives every flag
 * and durationPeriod a default, so a call with only appId, appKey and channel yields false flags
 * and a period of 0.
 */
package com.galravex.lib.bean

class InitParameter {
    /**
     * 初始化的游戏id
     */
    var appId: String = ""

    /**
     * 初始化游戏key
     */
    var appKey: String = ""

    /**
     * 渠道
     */
    var channel: String = ""

    var isAuthSuc = false

    /**
     * 上报设备号
     * */
    var isReportDeviceLogin = false

    /**
     * 间隔时间
     * */
    var durationPeriod = 0

    /**
     * appID相同的情况下，如果进行了init，判断该appId对应的是否为主体，如果是，后续可能会有其他appKey被拿过来，需要进行替换
     */
    var isMain = false

    constructor()

    /**
     * Arguments after channel are positional. isMain comes before durationPeriod, and GMSDKUtil
     * passes them in that order.
     */
    constructor(
        appId: String, appKey: String, channel: String,
        isAuthSuc: Boolean = false, isReportDeviceLogin: Boolean = false, isMain: Boolean = false, durationPeriod: Int = 0
    ) {
        this.appId = appId
        this.appKey = appKey
        this.channel = channel
        this.isAuthSuc = isAuthSuc
        this.isReportDeviceLogin = isReportDeviceLogin
        this.durationPeriod = durationPeriod
        this.isMain = isMain
    }
}
