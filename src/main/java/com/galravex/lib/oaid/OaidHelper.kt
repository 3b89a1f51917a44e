package com.galravex.lib.oaid

import android.util.Log

/**
 * OAID：经 MSA 安全联盟 SDK（原生库 libmsaoaidsec）获取。
 * 原生库不可加载时（设备或宿主不支持）按不支持处理，oaid 为空并记录错误信息。
 */
class OaidHelper private constructor() {

    companion object {
        private const val TAG = "OaidHelper"
        private const val MSA_LIBRARY = "msaoaidsec"
        private val instance = OaidHelper()

        @JvmStatic
        fun getInstance(): OaidHelper = instance
    }

    private var libraryLoaded = false

    private var callback: ((String) -> Unit)? = null

    /** 获取失败的错误信息，成功时为空 */
    var errorMsg = ""

    fun loadLibrary() {
        libraryLoaded = try {
            System.loadLibrary(MSA_LIBRARY)
            true
        } catch (e: Throwable) {
            Log.i(TAG, "load $MSA_LIBRARY fail: $e")
            false
        }
        OAIDConstants.isSupportOaid = libraryLoaded
    }

    /**
     * 获取oaid，结果经回调返回；MSA 不可用时立即以空oaid回调
     */
    fun getOaid(callback: (String) -> Unit) {
        this.callback = callback
        if (!libraryLoaded) {
            errorMsg = OAIDConstants.OAID_ERROR_CUSTOM_10001
            deliver(OAIDConstants.OAID)
        }
    }

    /**
     * MSA 长时间未回调：使用已有的oaid结束等待
     */
    fun getSelfOaid() {
        if (OAIDConstants.OAID.isEmpty()) errorMsg = OAIDConstants.OAID_ERROR_CUSTOM_10009
        deliver(OAIDConstants.OAID)
    }

    private fun deliver(oaid: String) {
        val cb = callback ?: return
        callback = null
        OAIDConstants.OAID = oaid
        cb(oaid)
    }
}
