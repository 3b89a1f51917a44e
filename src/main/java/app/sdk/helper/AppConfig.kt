package app.sdk.helper

import android.app.Activity
import android.content.Context
import com.galravex.telribex.bean.SDKLoginResultBean

/**
 * 云手机SDK运行时配置与登录结果
 */
object AppConfig {
    @JvmField
    var appId: String = ""

    @JvmField
    var appKey: String = ""

    @JvmField
    var gameId: String = ""

    @JvmField
    var cloudAppId: String? = null

    /** 接口参数签名密钥 */
    @JvmField
    var signKey: String = ""

    @JvmField
    var packageName: String? = null

    /** "1" 时不显示悬浮球 */
    @JvmField
    var hideFloatPop: String? = null

    @JvmField
    var loginResult: SDKLoginResultBean? = null

    @JvmField
    var currentActivity: Activity? = null

    @JvmField
    var activity: Activity? = null

    @JvmField
    var context: Context? = null
}
