/*
 * Mutable key and value strings for one request parameter, both starting empty.
 */
package com.galravex.telribex.bean

class RequestParamsBean {
    /**
     * 请求参数key
     */
    var paramsKey = ""

    /**
     * 请求参数 value
     */
    var paramsValue = ""
}
