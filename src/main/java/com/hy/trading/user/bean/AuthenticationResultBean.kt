package com.hy.trading.user.bean

import net.jalvovia.annotation.FieldAlias

//认证结果
data class AuthenticationResultBean(
    //年龄状态
    @FieldAlias("age_status")
    var age_status : Int? = 0,
    //认证状态
    @FieldAlias("auth_status")
    var auth_status : Int? = 0
)
