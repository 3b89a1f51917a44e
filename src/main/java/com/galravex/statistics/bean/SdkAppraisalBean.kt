package com.galravex.statistics.bean

/**
 * 鉴权结果：各模块开关，0：关闭 1：开启
 */
class SdkAppraisalBean {
    var statistical: Int = 0
    var login: Int = 0
    var pay: Int = 0
    var tripartite: Int = 0
    var tracker: Int = 0
    var netSampleRate: Int = 0
    var vip_level: Int = 0
    var crash: Int = 0
}
