package com.galravex.statistics.bean

/**
 * 阿里云日志服务 STS 凭证
 */
class StsTokenBean {
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
    var expiration: String? = null
    var logstore: String? = null
    var project: String? = null
    var endpoint: String? = null
}
