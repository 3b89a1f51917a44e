/*
 * Post-processes raw server responses for every request built on it. In successful JSON replies,
 * the encrypted data field is decrypted and put back in place. Failures, plain results and errors
 * return the raw text. Successful and plain-data results are also kept in decryptResponseSource.
 */
package app.sdk.request

import android.text.TextUtils
import android.util.Log
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.util.EncryptUtils
import org.json.JSONArray
import org.json.JSONObject

abstract class BaseDecryptRequest : AbsBaseRequest() {

    private val mTag: String = "SDKTelriBex"
    private var SUCCESS_CODE = 200
    var decryptResponseSource: String = ""

    // Decrypts the "data" field of a successful response and puts it back as JSON, boolean or plain text.
    override fun decryptResponseSource(responseSource: String?): String {
        Log.i("SDKTelriBex", "r:$responseSource")
        try {
            if (TextUtils.isEmpty(responseSource))
                return ""
            var tempJson = JSONObject(responseSource)
            // optInt gives 0 when code is missing, so such replies count as failures and come back
            // unchanged.
            var code = tempJson.optInt("code")
            if (code != SUCCESS_CODE)
                return responseSource!!
            val data = tempJson.optString("data")
            // Missing data, or literal true, false, [] or {}, is treated as unencrypted, and the
            // raw reply is returned.
            if (TextUtils.isEmpty(data)
                || "true" == data
                || "false" == data
                || "[]" == data
                || "{}" == data
            ) {
                decryptResponseSource = responseSource!!
                return decryptResponseSource
            }
            var decryptData = EncryptUtils.rsaDecrypt(data)
            Log.d(mTag, "data:$decryptData")
            if ("true" == decryptData || "false" == decryptData) {
                tempJson.put("data", decryptData.toBoolean())
            } else if (decryptData.startsWith("{")) {
                tempJson.put("data", JSONObject(decryptData))
            } else if (decryptData.startsWith("[")) {
                tempJson.put("data", JSONArray(decryptData))
            } else {
                if (
                    !TextUtils.isEmpty(decryptData)
                    && decryptData.startsWith("\"")
                    && decryptData.endsWith("\"")
                ) {
                    // This strips one pair of surrounding quotes. For example, decrypted text of
                    // "abc" with its quotes (5 chars) becomes abc (3 chars).
                    decryptData = decryptData.substring(1, decryptData.length - 1)
                }
                tempJson.put("data", decryptData)
            }
            decryptResponseSource = tempJson.toString()
            return decryptResponseSource
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse or decrypt error returns the input unchanged and leaves
            // decryptResponseSource at its previous value.
            return responseSource!!
        }
    }
}
