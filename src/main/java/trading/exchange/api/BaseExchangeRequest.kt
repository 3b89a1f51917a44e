/*
 * Base for the exchange requests here: subclasses supply only a base URL and path, while this
 * class turns each raw reply into readable JSON. When the reply's code equals successCode, the
 * data string is decrypted through RsaCipher and written back as a JSON value of matching type.
 * The result is stored in lastResponse, which request and content both return.
 */
package trading.exchange.api

import android.text.TextUtils
import android.util.Log
import app.core.RsaCipher
import com.hy.trading.base.network.AbsBaseRequest
import kotlin.text.startsWith
import kotlin.text.endsWith
import org.json.JSONArray
import org.json.JSONObject

/**
 * 交易系统接口请求基类
 * 特点：
 * 1. 响应体格式为 { "code": 200, "data": "加密字符串" }
 * 2. 当 code == 200 时，data 字段进行解密处理
 */
abstract class BaseExchangeRequest : AbsBaseRequest() {
    var successCode = 200

    /**
     * Updated only for success-code replies; other codes and caught exceptions leave the previous
     * value.
     */
    var lastResponse = ""

    /** the last answer (its data decrypted), as the callbacks hand it on */
    val request: String get() = lastResponse
    val content: String get() = lastResponse

    /**
     * Null or empty input gives an empty string; any exception returns the raw text.
     */
    override fun decryptResponseSource(responseSource: String?): String {
        Log.i("TradingSDK","r:"+responseSource)
        try {
            if (TextUtils.isEmpty(responseSource)) {
                return ""
            }
            val json = JSONObject(responseSource)
            // 只有在请求成功时才解密 data 字段
            val code = json.optInt("code")
            if (code == successCode) {
                val dataEncrypted = json.optString("data")
                if (!TextUtils.isEmpty(dataEncrypted)) {
                    // Data that is already a plain boolean or an empty array or object skips
                    // decryption, and the raw reply is kept.
                    if(dataEncrypted=="true" || dataEncrypted=="false"){
                        lastResponse = responseSource!!
                        return responseSource
                    }
                    if(dataEncrypted=="[]"||dataEncrypted=="{}"){
                        lastResponse = responseSource!!
                        return responseSource
                    }

                    val dataDecrypted = RsaCipher.instance.decrypt(dataEncrypted)
                    if(dataDecrypted=="true"||dataDecrypted=="false"){
                        json.put("data", dataDecrypted.toBoolean())
                    }else{
                        if(dataDecrypted.startsWith("{")){
                            json.put("data", JSONObject(dataDecrypted))
                        }else if(dataDecrypted.startsWith("[")){
                            json.put("data", JSONArray(dataDecrypted))
                        }else{
                            // A decrypted value wrapped in quotes, such as "7", is stored without
                            // them as 7; unquoted text is stored as it is.
                            var str = dataDecrypted
                            if (!TextUtils.isEmpty(str) && str.startsWith("\"") && str.endsWith("\"")) {
                                str = str.substring(1, str.length - 1)
                            }
                            json.put("data", str)
                        }

                    }
                    lastResponse = json.toString()
                    return lastResponse
                }
                lastResponse = responseSource!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return responseSource!! // 兜底返回原文
    }
}
