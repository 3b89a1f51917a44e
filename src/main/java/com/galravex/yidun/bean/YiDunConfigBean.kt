/*
 * Holds the string found under the JSON key config_data.
 */
package com.galravex.yidun.bean

import com.mitenia.annotation.JsonKey

/**
 * 易盾风控配置信息
 */
internal class YiDunConfigBean {
    @JsonKey("config_data")
    var configData = ""
}
