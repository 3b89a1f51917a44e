package com.hy.trading

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import app.auth.AuthCheckCallback
import app.auth.BaseDataCallback
import app.auth.IdCardAuthRetryTask
import app.auth.IdCardAuthTask
import app.auth.ListDataCallback
import app.auth.LoginCallbackWrapper
import app.auth.LoginDataCallback
import app.auth.LoginResultCallback
import app.auth.LoginSessionCallback
import app.auth.LoginTokenCallback
import app.auth.LogoutCallback
import app.auth.ObjectResultCallback
import app.auth.SimpleDataCallback
import app.auth.SimpleResultCallback
import app.auth.ValueDataCallback
import app.core.AppContext
import app.core.DeviceInfo
import app.core.DeviceUtils
import app.popup.BackIconPopup
import app.popup.FullScreenWebPopup
import app.popup.LandscapeWebPopup
import app.popup.WebViewDialog
import app.user.request.BindPhoneV2Request
import app.user.request.CheckAuthenticationRequest
import app.user.request.CheckBindPhoneRequest
import app.user.request.FaqListRequest
import app.user.request.FeedbackRequest
import app.user.request.FeedbackTypeListRequest
import app.user.request.GameTokenLoginRequest
import app.user.request.GameTokenLoginV2Request
import app.user.request.LoginOutRequest
import app.user.request.PhoneLoginRequest
import app.user.request.SdkLoginRequest
import app.user.request.SdkLoginV2Request
import app.user.request.UserInfoRequest
import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.bean.AppParamDataBean
import com.hy.trading.callback.BackToSelectRoleCallback
import com.hy.trading.callback.BackToSelectServerCallback
import com.hy.trading.callback.BaseCallback
import com.hy.trading.callback.InitCallback
import com.hy.trading.callback.ReceiverDataCallback
import com.hy.trading.callback.ScreenshotCallback
import com.hy.trading.callback.SecurityZoneCallback
import com.hy.trading.callback.SendSmsCallback
import com.hy.trading.user.callback.CheckAuthenticationCallback
import com.hy.trading.user.callback.LoginCallback
import com.hy.trading.user.callback.LoginOutCallback
import com.hy.trading.user.callback.UserAuthenticationCallback
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.jalvovia.json.JsonConverter
import org.json.JSONArray
import org.json.JSONObject
import trading.exchange.api.AppParamRequest
import trading.exchange.api.DynamicUrlRequest
import trading.exchange.api.OnlineCheckRequest
import trading.exchange.api.SendSmsRequest

/**
 * The trading (exchange mall) SDK's entry: init, user requests, and the H5 exchange windows.
 * A game calls init, then one of the logins, then showWindow.
 */
object TradingSDKManager {

    const val REQUEST_PICK_IMAGES = 0x7A01
    const val REQUEST_PICK_VIDEO = 0x7A02
    private const val PREFS = "xqhy_trading_SDK"

    // the game's callbacks, called from the H5 pages' JS bridge
    var receiverDataCallback: ReceiverDataCallback? = null
    var screenshotCallback: ScreenshotCallback? = null
    var securityZoneCallback: SecurityZoneCallback? = null
    var backToSelectRoleCallback: BackToSelectRoleCallback? = null
    var backToSelectServerCallback: BackToSelectServerCallback? = null

    /** false once the host the requests go to said the exchange is off line */
    var hostEnable = true
        private set

    private var gameLandscape = false
    private var mainWindow: WebViewDialog? = null
    private var backIconPopup: BackIconPopup? = null
    private var pickWebView: WebView? = null
    private var pickSignedUrl = ""
    private var pickVideoMinSize = 0

    /** Inits the SDK on the game's activity and fetches the app's parameters (orientation, switches). */
    @JvmStatic
    fun init(activity: Activity, appId: String, appKey: String, callback: InitCallback?) {
        AppContext.currentActivity = activity
        AppContext.appId = appId
        AppContext.appKey = appKey
        gameLandscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        DeviceInfo.appVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        DeviceInfo.osVersion = Build.VERSION.RELEASE
        AppContext.osVersion = Build.VERSION.RELEASE
        AppContext.netType = DeviceUtils.getNetType(activity)
        val request = AppParamRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack() {
            override fun onRequestSuccess(data: Any?) {
                val bean = data as ResponseBean?
                AppContext.appParam = JsonConverter.jsonToObject<AppParamDataBean>(
                    JsonConverter.objectToJson(bean?.data), AppParamDataBean::class.java)
                callback?.onSuccess(request.request)
            }

            override fun onRequestDefeat(data: ResponseBean) {
                callback?.onError(data.code, data.msg)
            }
        })
        request.sendGetRequest(mutableMapOf<String, Any?>("appid" to appId))
    }

    /** Called after the requests moved to a standby host: asks that host whether the exchange is on line. */
    @JvmStatic
    fun checkHostEnable() {
        val request = OnlineCheckRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack() {
            override fun onRequestSuccess(data: Any?) {
                hostEnable = (data as ResponseBean?)?.data as? Boolean ?: true
            }

            override fun onRequestDefeat(data: ResponseBean) {
                hostEnable = false
            }
        })
        request.sendGetRequest(mutableMapOf<String, Any?>())
    }

    /** Whether the game runs in landscape, so the portrait windows turn the screen and back. */
    @JvmStatic
    fun getRequestedOrientation(): Boolean = gameLandscape

    /** How many times the user logged in through the SDK on this device. */
    @JvmStatic
    fun getGameLoginSuccessTimes(): String? =
        prefs()?.getInt("gameLoginSuccessTimes", 0)?.toString()

    private fun prefs() = AppContext.currentActivity?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun counting(callback: LoginCallback?) = object : LoginCallback {
        override fun onSuccess(result: String?) {
            prefs()?.let { it.edit().putInt("gameLoginSuccessTimes", it.getInt("gameLoginSuccessTimes", 0) + 1).apply() }
            callback?.onSuccess(result)
        }

        override fun onError(code: Int, msg: String) {
            callback?.onError(code, msg)
        }
    }

    //region login
    @JvmStatic
    fun sdkLogin(params: MutableMap<String, Any?>, callback: LoginCallback?) {
        val request = SdkLoginRequest()
        request.setCallBack(LoginCallbackWrapper(counting(callback), request))
        request.sendPostRequest(params)
    }

    @JvmStatic
    fun sdkLoginV2(params: MutableMap<String, Any?>, callback: LoginCallback?) {
        val request = SdkLoginV2Request()
        request.setCallBack(LoginSessionCallback(counting(callback), request))
        request.sendPostRequest(params)
    }

    @JvmStatic
    fun gameTokenLogin(params: MutableMap<String, Any?>, callback: LoginCallback?) {
        val request = GameTokenLoginRequest()
        request.setCallBack(LoginResultCallback(counting(callback), request))
        request.sendPostRequest(params)
    }

    @JvmStatic
    fun gameTokenLoginV2(params: MutableMap<String, Any?>, callback: LoginCallback?) {
        val request = GameTokenLoginV2Request()
        request.setCallBack(LoginDataCallback(counting(callback), request))
        request.sendPostRequest(params)
    }

    @JvmStatic
    fun phoneLogin(phone: String, smsCode: String, callback: LoginCallback?) {
        val request = PhoneLoginRequest()
        request.phoneNumber = phone
        request.setCallBack(LoginTokenCallback(counting(callback), request))
        request.sendPostRequest(mutableMapOf<String, Any?>("phone" to phone, "code" to smsCode))
    }

    @JvmStatic
    fun logout(callback: LoginOutCallback?) {
        val request = LoginOutRequest()
        request.setCallBack(LogoutCallback(callback, request))
        request.sendPostRequest(mutableMapOf<String, Any?>())
    }
    //endregion

    //region account
    @JvmStatic
    fun checkAuthentication(callback: CheckAuthenticationCallback?) {
        val request = CheckAuthenticationRequest()
        request.setCallBack(AuthCheckCallback(callback, request))
        request.sendGetRequest(mutableMapOf<String, Any?>())
    }

    /** Sends the ID card's two photos, each compressed to 1 MB (v2: the 1.2 endpoint). */
    @JvmStatic
    fun uploadIdCard(front: File, behind: File, v2: Boolean, callback: UserAuthenticationCallback?) {
        val frontRef = Ref.ObjectRef<File>().apply { element = front }
        val behindRef = Ref.ObjectRef<File>().apply { element = behind }
        val frontStr = Ref.ObjectRef<String?>()
        val behindStr = Ref.ObjectRef<String?>()
        MainScope().launch {
            try {
                if (v2) IdCardAuthRetryTask(behindStr, behindRef, frontStr, frontRef, callback).run()
                else IdCardAuthTask(behindStr, behindRef, frontStr, frontRef, callback).run()
            } catch (e: Exception) {
                callback?.onError(-1, e.toString())
            }
        }
    }

    @JvmStatic
    fun bindPhone(phone: String, smsCode: String, callback: BaseCallback?) {
        val request = BindPhoneV2Request()
        request.setCallBack(SimpleDataCallback(callback, request))
        request.sendPostRequest(mutableMapOf<String, Any?>("phone" to phone, "code" to smsCode))
    }

    @JvmStatic
    fun checkBindPhone(callback: BaseCallback?) {
        val request = CheckBindPhoneRequest()
        request.setCallBack(ListDataCallback(callback, request))
        request.sendGetRequest(mutableMapOf<String, Any?>())
    }

    @JvmStatic
    fun userInfo(callback: BaseCallback?) {
        val request = UserInfoRequest()
        request.setCallBack(ValueDataCallback(callback, request))
        request.sendGetRequest(mutableMapOf<String, Any?>())
    }

    @JvmStatic
    fun faqList(callback: BaseCallback?) {
        val request = FaqListRequest()
        request.setCallBack(BaseDataCallback(callback, request))
        request.sendGetRequest(mutableMapOf<String, Any?>())
    }

    @JvmStatic
    fun feedbackTypeList(callback: BaseCallback?) {
        val request = FeedbackTypeListRequest()
        request.setCallBack(ObjectResultCallback(callback, request))
        request.sendGetRequest(mutableMapOf<String, Any?>())
    }

    @JvmStatic
    fun feedback(params: MutableMap<String, Any?>, callback: BaseCallback?) {
        val request = FeedbackRequest()
        request.setCallBack(SimpleResultCallback(callback, request))
        request.sendPostRequest(params)
    }

    @JvmStatic
    fun sendSms(phone: String, callback: SendSmsCallback?) {
        val request = SendSmsRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack() {
            override fun onRequestSuccess(data: Any?) {
                callback?.onSuccess(request.request)
            }

            override fun onRequestDefeat(data: ResponseBean) {
                callback?.onError(data.code, data.msg)
            }
        })
        request.sendPostRequest(mutableMapOf<String, Any?>("phone" to phone))
    }
    //endregion

    //region windows
    /** Opens the exchange window (portrait or landscape, as the app's parameters say) or the back-to-shelves icon. */
    @JvmStatic
    fun showWindow(type: TradingSDKWindowType) {
        val activity = AppContext.currentActivity ?: return
        if (type == TradingSDKWindowType.goodsShelvesWindow) {
            if (backIconPopup?.context !== activity) backIconPopup = BackIconPopup(activity)
            backIconPopup!!.show2()
            return
        }
        if (mainWindow?.context !== activity) {
            mainWindow = if (AppContext.appParam?.isLandscape == true) LandscapeWebPopup(activity) else FullScreenWebPopup(activity)
        }
        mainWindow!!.show2()
    }

    /** The channel's startTrading: the product and extras become the game info the H5 pages read, then the window opens. */
    @JvmStatic
    fun startTrading(activity: Activity, extras: JSONObject?, productId: String?, productName: String?, channelId: String?) {
        AppContext.currentActivity = activity
        AppContext.gameInfo = JSONObject(extras?.toString() ?: "{}")
            .put("productId", productId).put("productName", productName).put("channelId", channelId).toString()
        showWindow(TradingSDKWindowType.mainWindow)
    }

    /** Hands the game's data to the exchange page. */
    @JvmStatic
    fun sendDataToH5(dataJson: String) {
        mainWindow?.loadUrl(dataJson)
    }

    /** The game's answer to ScreenshotCallback. */
    @JvmStatic
    fun screenshotResult(screenshotJson: String) {
        mainWindow?.showMessage(screenshotJson)
    }

    /** The game's answer to SecurityZoneCallback. */
    @JvmStatic
    fun securityZoneResult(isSecurityZone: Boolean) {
        mainWindow?.setFullScreen(isSecurityZone)
    }
    //endregion

    //region picker
    /** Hands the choice of up to maxCount images to the system's picker; the game passes the result to onActivityResult. */
    @JvmStatic
    fun pickMultipleImage(maxCount: Int, activity: Activity, webView: WebView) {
        pickWebView = webView
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_IMAGES)
    }

    /** Hands the choice of one video to the system's picker; it is then put to signedUrl. */
    @JvmStatic
    fun pickSingleVideo(activity: Activity, fileMinSize: Int, signedUrl: String, webView: WebView) {
        pickWebView = webView
        pickSignedUrl = signedUrl
        pickVideoMinSize = fileMinSize
        activity.startActivityForResult(Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), null), REQUEST_PICK_VIDEO)
    }

    /**
     * The game forwards its Activity.onActivityResult here. Images: their copies' paths go to the page
     * (getSelectImagePaths), which puts each to its signed URL; video: put to the signed URL, then getUploadVideoStatus.
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_PICK_IMAGES && requestCode != REQUEST_PICK_VIDEO) return false
        val webView = pickWebView ?: return true
        val activity = AppContext.currentActivity ?: return true
        val uris = mutableListOf<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data?.data?.let { uris.add(it) }
        if (requestCode == REQUEST_PICK_IMAGES) {
            val paths = JSONArray()
            if (resultCode == Activity.RESULT_OK) uris.forEach { uri -> copyToCache(activity, uri)?.let { paths.put(it.absolutePath) } }
            webView.evaluateJavascript("javascript:getSelectImagePaths(" + JSONObject.quote(paths.toString()) + ")", null)
            return true
        }
        val video = if (resultCode == Activity.RESULT_OK) uris.firstOrNull()?.let { copyToCache(activity, it) } else null
        if (video == null || video.length() < pickVideoMinSize) {
            webView.evaluateJavascript("javascript:getUploadVideoStatus(false)", null)
            return true
        }
        val request = DynamicUrlRequest()
        request.requestUrl = pickSignedUrl
        request.setCallBack(object : AbsBaseRequest.CallBack() {
            override fun onRequestSuccess(data: Any?) {
                webView.evaluateJavascript("javascript:getUploadVideoStatus(true)", null)
            }

            override fun onRequestDefeat(data: ResponseBean) {
                webView.evaluateJavascript("javascript:getUploadVideoStatus(false)", null)
            }
        })
        request.sendAliYunVideoPutRequest(video)
        return true
    }

    private fun copyToCache(context: Context, uri: Uri): File? = try {
        val file = File(context.cacheDir, "trading_pick_" + System.nanoTime())
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        null
    }
    //endregion
}
