/*
 * Hosts a popup web page and gives its script a bridge into the app through the JsInterface inner
 * class, whose @JavascriptInterface methods are the only ones script can call. Those methods run
 * on a WebView background thread, so any that touch views or dismiss the popup go through
 * runOnUiThread on the host Activity. Requests from the page flow out to TradingSDKManager
 * callbacks, AppContext and DeviceInfo. Results of slower work return to the page by calling its
 * script functions, such as getUploadStatus, through evaluateJavascript. Subclasses supply page
 * loading, messages and full-screen handling.
 */
package app.popup

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import app.core.AppContext
import app.core.DeviceInfo
import app.core.DeviceUtils
import com.hy.trading.TradingSDKManager
import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.view.widget.CommonWebView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import trading.exchange.api.DynamicUrlRequest

/**
 * Subclasses must implement loadUrl, showMessage and setFullScreen. The open mask and input hooks
 * default to the base popup's behaviour and may be overridden.
 */
abstract class WebViewDialog: JsBridgePopup() {

    /**
     * Both getters read the base popup's context and webView again on every access rather than
     * caching them.
     */
    val mContext: Activity get() = context
    val mWebView: CommonWebView get() = webView


    /**
     * Reached from JsInterface.startMaskView, already on the UI thread.
     */
    open fun onMaskShow(){
        onMaskStart()
    }

    /**
     * Reached from JsInterface.clearMaskView, already on the UI thread.
     */
    open fun onMaskHide(){
        onMaskClear()
    }

    abstract fun loadUrl(url:String)

    abstract fun showMessage(msg: String)

    open fun showInput(hint:String?,tag:String,){
        showInputPopup(hint, tag)
    }

    abstract fun setFullScreen(isFull:Boolean)

    /**
     * The isShowing check makes repeated close requests from script harmless, for example
     * closeView followed by backToSelectRole.
     */
    override fun dismissIfShowing(){
        if (isShowing()) {
            dismiss()
        }
    }

    /**
     * An inner class, so each bridge method can reach the popup's hooks, mContext and mWebView
     * directly.
     */
    inner class JsInterface {

        @JavascriptInterface
        fun clearMaskView() {
            mContext.runOnUiThread {
                onMaskHide()
            }
        }

        @JavascriptInterface
        fun startMaskView() {
            mContext.runOnUiThread {
                onMaskShow()
            }
        }

        @JavascriptInterface
        fun getVersionName(): String {
            val gameAppJson = JSONObject()
            gameAppJson.put(
                "sdkVersionName",
                "1.7.5.1"
            )
            gameAppJson.put(
                "appVersionName",
                DeviceInfo.appVersion
            )
            return gameAppJson.toString()
        }

        //获取手机的状态栏高度
        @JavascriptInterface
        fun getPhoneStatusBarHeight(): Int {
            // If the platform dimen is missing, getIdentifier yields 0 and getDimensionPixelSize
            // throws, so the catch falls back to 25 dp converted by DeviceUtils.dpToPx.
            var statusBarHeight = 0
            try {
                val resourceId =
                    mContext.resources.getIdentifier("status_bar_height", "dimen", "android")
                statusBarHeight = mContext.resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
                statusBarHeight = DeviceUtils.dpToPx(25f)
            }
            return statusBarHeight
        }

        //获取手机的设备信息
        @JavascriptInterface
        fun getDeviceInfo(): String? {
            return DeviceInfo.instance.buildJson(mContext)
        }

        //关闭弹窗
        @JavascriptInterface
        fun closeView() {
            mContext.runOnUiThread {
                dismissIfShowing()
            }
        }

        //给游戏发送数据,由游戏进行客户端操作
        //同时根据closeWebView判断是否需要关闭sdkwebview
        @JavascriptInterface
        fun sendDataToGame(dataJson: String, closeWebView: Boolean) {
            // The popup is dismissed before the data is forwarded. If no receiver callback is set,
            // the ?. call skips and dataJson is dropped.
            mContext.runOnUiThread {
                if (closeWebView) {
                    dismissIfShowing()
                }
                TradingSDKManager.receiverDataCallback?.onHandleReceiverData(dataJson)
            }
        }

        //显示输入弹框
        //tag：标识此次输入框的唯一ID
        @JavascriptInterface
        fun showInputView(hint: String?, tag: String) {
            mContext.runOnUiThread {
                showInput(hint,tag)
            }
        }

        //截屏当前展示内容
        @JavascriptInterface
        fun screenshots(){
            // The orientation request must be made on Main. Because the coroutine runs its steps
            // in order, the screenshot callback is invoked on IO only after that request returns.
            GlobalScope.launch {
                withContext(Dispatchers.Main){
                    //截屏前切换为横屏
                    mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
                withContext(Dispatchers.IO){
                    TradingSDKManager.screenshotCallback?.screenshotSuccess()
                }
            }
        }

        //获取gameappid和gameappkey
        @JavascriptInterface
        fun getGameAppID(): String {
            // Returns a JSON object with appId and appKey taken from AppContext.
            val gameAppJson = JSONObject()
            gameAppJson.put("appId", AppContext.appId)
            gameAppJson.put("appKey", AppContext.appKey)
            return gameAppJson.toString()
        }

       //获取游戏信息json
        @JavascriptInterface
        fun getGameInfoJson(): String {
            // The string is logged and passed to the page as is, without parsing.
            val info = AppContext.gameInfo
            Log.d(logTag, info)
            return info
        }

        //上传文件到阿里云服务器
        @JavascriptInterface
        fun putFileToAliYun(filePathStr: String, signedUrlStr: String) {
            // Every early exit and exception reports getUploadStatus(false). Success is reported
            // only from the request callback.
            try {
                Log.d(logTag, "filePathStr=$filePathStr")
                if (TextUtils.isEmpty(filePathStr) || TextUtils.isEmpty(signedUrlStr)) {
                    mWebView.evaluateJavascript("javascript:getUploadStatus(false)", null)
                    return
                }
                val file = File(filePathStr)
                // only the copies of picked images in the cache folder (getSelectImagePaths) are put
                if (!file.canonicalPath.startsWith(mContext.cacheDir.canonicalPath + File.separator)) {
                    mWebView.evaluateJavascript("javascript:getUploadStatus(false)", null)
                    return
                }
                // The request is sent to the pre-signed URL given by the page, and its two
                // callbacks report the outcome to the page.
                val requestUtil =
                    DynamicUrlRequest()
                requestUtil.requestUrl = signedUrlStr
                requestUtil.setCallBack(object : AbsBaseRequest.CallBack() {
                    override fun onRequestSuccess(data: Any?) {
                        val bean = data as ResponseBean?
                        mWebView.evaluateJavascript("javascript:getUploadStatus(true)", null)
                    }

                    override fun onRequestDefeat(data: ResponseBean) {
                        mWebView.evaluateJavascript("javascript:getUploadStatus(false)", null)
                    }
                })
                requestUtil.sendAliYunFilePutRequest(file)
            } catch (e: Exception) {
                mWebView.evaluateJavascript("javascript:getUploadStatus(false)", null)
                e.printStackTrace()
            }
        }

        //使用自己的浏览器打开参数地址的支付页面
        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {
            // Hands payUrl to whichever installed app handles ACTION_VIEW for that URI, outside
            // this WebView.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            mContext.startActivity(intent)
        }

        //上传图片，maxCount为最多可以上传的图片数量
        @JavascriptInterface
        fun uploadMultipleImage(maxCount: Int) {
            mContext.runOnUiThread {
                // A count below 1 only shows a toast. Unlike the video path, the page gets no
                // status call.
                if (maxCount < 1) {
                    Toast.makeText(mContext, "选择图片参数异常", Toast.LENGTH_LONG).show()
                    return@runOnUiThread
                }
                TradingSDKManager.pickMultipleImage(maxCount,mContext,mWebView)
            }
        }

        //上传视频到阿里云服务器
        @JavascriptInterface
        fun uploadVideoToAliYun(fileMinSize: Int,signedUrlStr:String) {
            mContext.runOnUiThread {
                // An empty URL or a minimum size below 1 both show a toast and also report
                // getUploadVideoStatus(false) to the page.
                if (TextUtils.isEmpty(signedUrlStr) || fileMinSize < 1) {
                    Toast.makeText(mContext, "上传视频参数异常", Toast.LENGTH_LONG).show()
                    mWebView.evaluateJavascript("javascript:getUploadVideoStatus(false)", null)
                    return@runOnUiThread
                }
                // The picker receives mWebView so it can report its result to the page later.
                TradingSDKManager.pickSingleVideo(mContext,fileMinSize,signedUrlStr,mWebView)
            }
        }

        //当前手机是否是模拟器
        @JavascriptInterface
        fun isEmulator(): Boolean {
            return DeviceUtils.isEmulator()
        }

        //手机分享文本
        @JavascriptInterface
        fun phoneShare(text: String) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            // Text-only sharing. The chooser lets the user pick the target app, with "分享到" as its
            // title.
            sharingIntent.setType("text/plain") //分享文件的类型
            //分享的内容
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
            mContext.startActivity(Intent.createChooser(sharingIntent, "分享到"))
        }

        //查询当前手机是否处于安全区域
        @JavascriptInterface
        fun checkSecurityZone() {
            // Nothing is returned to the page here. The callback, run on IO, must report any
            // result itself.
            GlobalScope.launch {
                withContext(Dispatchers.IO){
                    TradingSDKManager.securityZoneCallback?.isSecurityZone()
                }
            }
        }

        //关闭弹窗，并且将结果返回给游戏
        @JavascriptInterface
        fun backToSelectRole(orderInfo: String) {
            // As in sendDataToGame, the popup closes first, then orderInfo goes to the game's
            // role-selection callback, if one is set.
            mContext.runOnUiThread {
                dismissIfShowing()
                TradingSDKManager.backToSelectRoleCallback?.selectGameRole(orderInfo)
            }
        }

        @JavascriptInterface
        fun getGameLoginSuccessTimes(): String? {
            // Passes through the manager's value, which may be null.
            return TradingSDKManager.getGameLoginSuccessTimes()
        }

        @JavascriptInterface
        fun backToSelectServer(orderInfo: String) {
            // Same order as backToSelectRole, but orderInfo goes to the server-selection callback.
            mContext.runOnUiThread {
                dismissIfShowing()
                TradingSDKManager.backToSelectServerCallback?.selectGameServer(orderInfo)
            }
        }
    }
}
