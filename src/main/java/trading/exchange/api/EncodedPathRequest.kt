/*
 * Targets ApiConfig.payUrl with a path kept as a Base64 string and decoded with Base64.NO_WRAP on
 * every setUrl call; replies get the base class's decryption.
 */
package trading.exchange.api

import android.util.Base64
import app.core.ApiConfig

/**
 * 路径以 Base64 编码保存的请求
 */
class EncodedPathRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        // 运行时解码路径
        val encoded = "L3B0L2FwaS9wYXkvdjEvd2FwL2FsaXBheQ=="
        return String(Base64.decode(encoded, Base64.NO_WRAP))
    }

    override fun setBaseUrl(): String {
        return ApiConfig.payUrl
    }
}
