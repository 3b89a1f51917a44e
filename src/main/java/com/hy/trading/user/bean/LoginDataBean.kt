/*
 * Holds login result fields; each property is nullable, has a non-null default, and carries a
 * FieldAlias equal to its own name.
 */
package com.hy.trading.user.bean

import net.jalvovia.annotation.FieldAlias

/**
 * Int flags default to 0, isFirstLogin to false, and strings to empty.
 */
data class LoginDataBean(
    @FieldAlias("ageStatus")
    var ageStatus   :   Int? = 0,
    //是否绑定手机号
    @FieldAlias("bindPhone")
    var bindPhone   :   Int? = 0,
    //是否第一次登进
    @FieldAlias("isFirstLogin")
    var isFirstLogin   :   Boolean? = false,
    //手机号码
    @FieldAlias("mobile")
    var mobile  :   String? = "",
    //标识
    @FieldAlias("token")
    var token   :   String? = "",
    //昵称
    @FieldAlias("nickName")
    var nickName    :   String? = "",
    //用户ID
    @FieldAlias("uid")
    var uid  :   String? = "",
    @FieldAlias("username")
    //用户名
    var username  :   String? = "",
)
