package app.sdk.helper

import com.galravex.lib.util.MD5Util

/**
 * 接口参数签名：按key排序拼接 k=v&k=v（跳过空值与sign），再拼上 &key=签名密钥 取MD5
 */
object SignatureUtils {

    @JvmStatic
    fun buildSource(params: Map<String, Any?>): String =
        params.toSortedMap()
            .filter { (k, v) -> k != "sign" && v != null && v.toString().isNotEmpty() }
            .entries.joinToString("&") { "${it.key}=${it.value}" }

    @JvmStatic
    fun sign(source: String, key: String?): String = MD5Util.md5("$source&key=${key ?: ""}")
}
