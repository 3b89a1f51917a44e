/*
 * Wraps a single nullable smsCode string that defaults to empty.
 */
package com.hy.trading.bean

import net.jalvovia.annotation.FieldAlias

data class SmsCodeDataBean(

    @FieldAlias("smsCode")
    var smsCode: String? = ""
)
