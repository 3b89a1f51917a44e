/*
 * Base class for popups that host the SDK H5 web view, together with a JavaScript bridge that lets
 * the page read device, version and game data and call back into the game. Subclasses must set
 * context and webView before any bridge call, since both are lateinit, and may override the mask,
 * input and dismiss hooks that the bridge invokes. Bridge methods that touch views or game
 * callbacks post their work to the activity's UI thread, because WebView runs JavascriptInterface
 * methods on its own background thread.
 */
package app.popup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import app.core.AppContext
import app.core.DeviceInfo
import app.core.DeviceUtils
import com.hy.trading.TradingSDKManager
import com.hy.trading.view.widget.CommonWebView
import org.json.JSONObject

/**
 * Shared skeleton for popups that host the SDK H5 [CommonWebView] and expose
 * the [SdkJsBridge] JavaScript interface.
 *
 * Concrete popups may override the UI hooks (mask / input) and reuse the
 * bridge implementation.
 */
abstract class JsBridgePopup : BasePopup() {

    lateinit var context: Activity
    lateinit var webView: CommonWebView

    open fun onMaskStart() {}

    open fun onMaskClear() {}

    open fun showInputPopup(content: String?, tag: String) {}

    /** Dismisses the popup only if it is currently showing. */
    open fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Relays the order info to the game's role-selection callback. If no callback is registered,
     * nothing happens.
     */
    private class SelectRoleTask(private val orderInfo: String) : Runnable {
        override fun run() {
            TradingSDKManager.backToSelectRoleCallback
                ?.selectGameRole(orderInfo)
        }
    }

    private class SelectServerTask(private val orderInfo: String) : Runnable {
        override fun run() {
            TradingSDKManager.backToSelectServerCallback
                ?.selectGameServer(orderInfo)
        }
    }

    inner class SdkJsBridge {

        @JavascriptInterface
        fun getDeviceInfo(): String {
            return DeviceInfo.instance.buildJson(context)
        }

        @JavascriptInterface
        fun getVersionName(): String {
            return JSONObject().apply {
                put("sdkVersionName", "1.7.5.1")
                put("appVersionName", DeviceInfo.appVersion)
            }.toString()
        }

        @JavascriptInterface
        fun isEmulator(): Boolean = DeviceUtils.isEmulator()

        @JavascriptInterface
        fun getGameInfoJson(): String {
            val data = AppContext.gameInfo
            Log.d(logTag, data)
            return data
        }

        @JavascriptInterface
        fun backToSelectRole(orderInfo: String) {
            // The role callback is looked up when the posted task runs on the UI thread, not at
            // the moment the page calls.
            context.runOnUiThread(SelectRoleTask(orderInfo))
        }

        @JavascriptInterface
        fun backToSelectServer(orderInfo: String) {
            context.runOnUiThread(SelectServerTask(orderInfo))
        }

        @JavascriptInterface
        fun showInputView(content: String?, tag: String) {
            context.runOnUiThread(Runnable {
                showInputPopup(content, tag)
            })
        }

        @JavascriptInterface
        fun getGameAppID(): String {
            return JSONObject().apply {
                put("appId", AppContext.appId)
                put("appKey", AppContext.appKey)
            }.toString()
        }

        @JavascriptInterface
        fun startMaskView() {
            //开启遮罩层
            context.runOnUiThread(Runnable { onMaskStart() })
        }

        @JavascriptInterface
        fun clearMaskView() {
            //清除遮罩层
            context.runOnUiThread(Runnable { onMaskClear() })
        }

        @JavascriptInterface
        fun closeView() {
            // This goes through dismissIfShowing so that subclasses overriding it, such as the
            // full-screen popup that restores orientation, keep their extra steps.
            context.runOnUiThread(Runnable { dismissIfShowing() })
        }

        @JavascriptInterface
        fun getPhoneStatusBarHeight(): Int {
            //获取手机顶部状态栏高度
            var statusBarHeight = 0
            try {
                // getIdentifier returns 0 when the platform has no such dimen.
                // getDimensionPixelSize(0) then throws, which lands in the 25 dp fallback below.
                val resourceId: Int = context.getResources().getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
                statusBarHeight = DeviceUtils.dp2px(25f)
            }
            return statusBarHeight
        }

        //发送数据
        @JavascriptInterface
        fun sendDataToGame(dataJson: String, isClose: Boolean) {
            // When isClose is true, dismissal runs before the callback, so the game receives the
            // data after the H5 window is gone.
            context.runOnUiThread(Runnable {
                //关闭h5窗口
                if (isClose) {
                    dismissIfShowing()
                }
                TradingSDKManager.receiverDataCallback?.onHandleReceiverData(dataJson)
            })
        }

        //手机分享
        @JavascriptInterface
        fun phoneShare(text: String) {
            val intent = Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_TEXT, text)
            // Wrapping the intent in a chooser lets the user pick the target app each time rather
            // than a default.
            context.startActivity(Intent.createChooser(intent, "分享到"))
        }

        //跳转到浏览器
        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            context.startActivity(webIntent)
        }

        @JavascriptInterface
        fun getGameLoginSuccessTimes(): String? {
            return TradingSDKManager.getGameLoginSuccessTimes()
        }
    }

    /**
     * Tag for the bridge's debug logs, such as the one in getGameInfoJson.
     */
    val logTag: String = "TradingSDKViewManager"

}
