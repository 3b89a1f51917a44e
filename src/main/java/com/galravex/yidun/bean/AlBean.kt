/*
 * Holds app parameters read from the JSON keys named by JsonKey, including the yidun app id, key
 * and switch flags.
 */
package com.galravex.yidun.bean

import com.mitenia.annotation.JsonKey

internal class AlBean {
    @JsonKey("saf_appid")
    var saf_appid: String? = null
    @JsonKey("yidun_appid")
    var ydAppId = ""

    @JsonKey("switch")
    var switch = 0

    @JsonKey("yidun_switch")
    var ydSwitch = 0

    @JsonKey("yidun_appkey")
    var ydAppKey = ""
}
