/*
 * Pairs each init failure code with a message, grouped by hundreds: 1xx for bad arguments, 2xx for
 * exceptions or unfinished init, and 3xx for authentication failures.
 */
package com.galravex.statistics.listener

/**
 * 初始化错误代码
 */
enum class InitError(val code: Int, val msg: String) {

    /**
     * 1xx 参数错误
     */
    ARG_ERROR_APP_ID(100, "参数appId异常"),
    ARG_ERROR_APP_KEY(101, "参数appKey异常"),
    ARG_ERROR_CHANNEL(102, "参数channel异常"),
    EXCEPTION(200, "发生异常"),
    EXCEPTION_INIT_NOT_COMPLETE(201, "初始化没有完成"),

    /**
     * 3xx 初始化以内正常业务
     */
    AUTH_FAIL_RESPONSE(300, "鉴权失败,返回数据异常"),
    AUTH_FAIL_RESPONSE_DATA(301, "鉴权失败,返回数据异常"),



}
