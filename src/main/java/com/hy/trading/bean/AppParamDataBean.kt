/*
 * Holds app parameters whose properties are bound by FieldAlias to keys of the same names; each
 * defaults to an empty string, zero or false.
 */
package com.hy.trading.bean

import net.jalvovia.annotation.FieldAlias

data class AppParamDataBean(
    @FieldAlias("appid")
    var appid:String? = "",
    @FieldAlias("gameTokenGeneratorUrl")
    var gameTokenGeneratorUrl:String? = "",
    @FieldAlias("openExchange")
    var openExchange:Int? = 0,
    @FieldAlias("switch")
    var switch:Int? = 0,
    @FieldAlias("openBrokerExchange")
    var openBrokerExchange:Int? = 0,
    @FieldAlias("isLandscape")
    var isLandscape:Boolean? = false,
)
