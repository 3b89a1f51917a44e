/*
 * Holds shared OAID state in mutable @JvmField fields, which Java code reads as plain static
 * fields, plus fixed error strings in the form "code:N,msg:...". Messages 10002, 10003 and 10005
 * to 10008 end with a trailing comma, and 10002 and 10003 carry the same text under different
 * codes.
 */
package com.galravex.lib.oaid

/**
 * Being an object, every reader shares one instance, and its vars hold false or empty strings
 * until something assigns them.
 */
object OAIDConstants {
    /**
     * 初始化SDK是否支持获取oaid
     */
    @JvmField
    var isSupportOaid = false
    /** 用户全局唯一标识 获取不到传空字符串  */
    @JvmField
    var OAID = ""
    @JvmField
    var OAID_VERSION = ""

    /**
     * 模拟器错误码
     */
    const val OAID_ERROR_CUSTOM_10000 = "code:10000,msg:模拟器不支持"

    /**
     * source oaid不支持
     */
    const val OAID_ERROR_CUSTOM_10001 = "code:10001,msg:source oaid is not supported"

    /**
     * oaid读取证书失败
     */
    const val OAID_ERROR_CUSTOM_10002 = "code:10002,msg:oaid读取证书失败,"

    /**
     * oaid读取证书失败
     */
    const val OAID_ERROR_CUSTOM_10003 = "code:10003,msg:oaid读取证书失败,"

    /**
     * initSDK代码执行异常
     */
    const val OAID_ERROR_CUSTOM_10004 = "code:10004,msg:初始化InitSdk代码执行异常"

    /**
     * source oaid值异常
     */
    const val OAID_ERROR_CUSTOM_10005 = "code:10005,msg:source oaid值异常,"

    /**
     * source oaid错误
     */
    const val OAID_ERROR_CUSTOM_10006 = "code:10006,msg:source oaid错误,"

    /**
     * oaid异常
     */
    const val OAID_ERROR_CUSTOM_10007 = "code:10007,msg:oaid值异常,"

    /**
     * 异常错误码
     */
    const val OAID_ERROR_CUSTOM_10008 = "code:10008,msg:获取oaid失败 in callback,"

    /**
     * 长时间未返回错误码
     */
    const val OAID_ERROR_CUSTOM_10009 = "code:10009,msg:长时间未返回"


}
