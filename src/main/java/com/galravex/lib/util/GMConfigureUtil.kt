package com.galravex.lib.util

import android.content.Context
import org.json.JSONObject

/**
 * 读取游戏配置（assets）
 */
object GMConfigureUtil {

    /** assets 中文件的内容，不存在时返回null */
    fun getAssetsString(context: Context, fileName: String): String? {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }

    /** 配置中的值，没有该项时返回空字符串 */
    fun isSdkInfo(jsonObject: JSONObject, key: String): String? {
        return if (jsonObject.has(key)) jsonObject.optString(key) else ""
    }
}
