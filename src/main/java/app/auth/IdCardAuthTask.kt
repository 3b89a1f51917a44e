/*
 * Turns two ID card image files into Base64 strings and submits them with an
 * IdentificationRequest; the UserAuthenticationCallback gets the outcome. Each encoded string is
 * stored in its Ref holder, which the caller shares, before the request is built. Encoding runs
 * one image after the other on the IO dispatcher, back side before front. run is a suspend
 * function, so it must be called from a coroutine.
 */
package app.auth

import android.util.Base64
import app.core.ImageUtils
import app.user.request.IdentificationRequest
import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.user.callback.UserAuthenticationCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.jalvovia.json.JsonConverter
import java.io.File
import kotlin.jvm.internal.Ref

internal class IdCardAuthTask(
    private val idCardBehindStr: Ref.ObjectRef<String?>,
    private val cardBehind: Ref.ObjectRef<File>,
    private val idCardFrontStr: Ref.ObjectRef<String?>,
    private val cardFront: Ref.ObjectRef<File>,
    private val authenticationCallback: UserAuthenticationCallback?
) {

    suspend fun run() {
        // Reads the bitmap, compresses it with a size argument of 1024 * 1024 = 1048576, and
        // Base64-encodes it with NO_WRAP, giving one unbroken string.
        idCardBehindStr.element = withContext(Dispatchers.IO) {
            val bitmap = ImageUtils.getBitmap(cardBehind.element)
            val byteArrayBehind = ImageUtils.compressBitmap(bitmap, 1024L * 1024, true)
            String(Base64.encode(byteArrayBehind, Base64.NO_WRAP))
        }
        idCardFrontStr.element = withContext(Dispatchers.IO) {
            val bitmap = ImageUtils.getBitmap(cardFront.element)
            val byteArrayFront = ImageUtils.compressBitmap(bitmap, 1024L * 1024, true)
            String(Base64.encode(byteArrayFront, Base64.NO_WRAP))
        }

        val request = IdentificationRequest()
        val dataMap: MutableMap<String, Any?> = mutableMapOf()
        dataMap["idCardBehind"] = idCardBehindStr.element
        dataMap["idCardFront"] = idCardFrontStr.element
        request.setCallBack(object : AbsBaseRequest.CallBack() {
            override fun onRequestDefeat(data: ResponseBean) {
                authenticationCallback?.onError(data.code, data.msg)
            }

            // Non-null data means success, and the full response is serialized to JSON for
            // onSuccess; a response with null data is reported as error -100 instead.
            override fun onRequestSuccess(`object`: Any?) {
                val result = `object` as ResponseBean?
                if (result?.data != null) {
                    authenticationCallback?.onSuccess(JsonConverter.objectToJson(result))
                } else {
                    authenticationCallback?.onError(-100, "接口数据错误，请稍后重试")
                }
            }
        })

        request.sendPostJsonRequestWithoutRSA(dataMap)

    }

}
