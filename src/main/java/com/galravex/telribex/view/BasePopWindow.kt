/*
 * Provides a base popup window for web content that sizes itself when constructed and leaves
 * showing, URL loading and title visibility to subclasses through empty open hooks. Its inner
 * bridge class holds the methods that page script calls. Those methods read and write shared
 * process-wide state: the current activity, the login result and a cached app name. They also
 * forward work to SDKTelriBexManager and TelriBexFloatPopup. Calls that touch views are posted to
 * the current activity's UI thread, and these require a non-null current activity.
 */
package com.galravex.telribex.view

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import com.sq.sdk.cloudgame.CloudSdk

import com.galravex.telribex.R
import com.galravex.telribex.SDKTelriBexManager

import org.json.JSONObject

import app.sdk.helper.AppConfig
import app.sdk.helper.ResultHolder

abstract class BasePopWindow : PopupWindow(){
    val jsObjectName = "UserTelriBexJS"
    var currentShowUrl : String? = null
    init {

        // With clipping disabled, the popup may be placed partly outside the screen bounds instead
        // of being pushed back inside them.
        isClippingEnabled = false
        initPopupWindow()
    }
    var needReload = false

    private fun initPopupWindow() {
        // Width comes from the system display metrics, not from any activity, so it reflects the
        // whole screen in pixels.
        val screenWidth = (Resources.getSystem().displayMetrics.widthPixels * 0.7).toInt()
        width = screenWidth
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // A 1080 px wide screen gives 756, which is below 1280, so the popup goes full width. A
        // 2560 px screen gives 1792, which keeps the 70% width.
        if (width < 1280){
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // The popup must be focusable so that its content can take keyboard input together with
        // INPUT_METHOD_NEEDED.
        isFocusable = true
        // 设置动画
        animationStyle = R.style.popCPLeftStyle
        // 设置键盘弹出模式
        inputMethodMode = INPUT_METHOD_NEEDED
        softInputMode = 0x00000010
    }

    @Suppress("deprecation")
    open fun showPopWindow(activity: Activity) {
    }

    @Suppress("deprecation")
    open fun showPopWindow(
        activity: Activity,
        url: String
    ) {
    }

    open fun loadUrl(){

    }

    /**
     * The isShowing check lets the bridge ask for dismissal more than once without calling dismiss
     * on a hidden window.
     */
    fun dismissPopWindow(){
        if (isShowing){
            dismiss()
        }
    }

    open fun hidePopTitle(){

    }

    open fun showPopTitle(){

    }

    @Suppress("deprecation")
    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }


    inner class SDKTelriBexJSObject{

        /**
         * 显示弹窗标题
         */
        @JavascriptInterface
        fun showPopWindowTitle(){
            AppConfig.currentActivity!!.runOnUiThread {
                showPopTitle()
            }
        }

        /**
         * 隐藏弹窗标题
         */
        @JavascriptInterface
        fun hidePopWindowTitle(){
            AppConfig.currentActivity!!.runOnUiThread {
                hidePopTitle()
            }
        }

        @JavascriptInterface
        fun refreshTelriBexWindow(){
            AppConfig.currentActivity!!.runOnUiThread {
                TelriBexFloatPopup.getInstance(AppConfig.currentActivity).refreshUserTelriBexPop()
            }
        }

        @JavascriptInterface
        fun updateUserInfo(userToken: String, userId: String) {

            // When no login result exists yet, the token and uid from the page are dropped and no
            // report user id is set.
            AppConfig.loginResult?.let {
                it.token = userToken
                it.uid = userId
                SDKTelriBexManager.setDataReportUserId()
            }
        }

        @JavascriptInterface
        fun getUserInfo(): String {
            // The page gets a JSON string holding token and uid, or an empty string when there is
            // no login result.
            return AppConfig.loginResult?.let {
                val obj = JSONObject()
                obj.put("token", it.token)
                obj.put("uid", it.uid)
                obj.toString()
            } ?: ""
        }

        @JavascriptInterface
        fun gotoBrowser(payUrl: String) {

            // The browser is started directly from the bridge thread. The dismissal is posted to
            // the UI thread, so needReload is set before the popup has actually closed.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
            AppConfig.currentActivity?.startActivity(intent)
            AppConfig.currentActivity?.runOnUiThread {
                dismissPopWindow()
            }
            needReload = true
        }

        @JavascriptInterface
        fun getClipboardContent(): String {
            var content = ""
            // The non-null assertion sits outside the try block, so a missing activity throws to
            // the caller instead of returning an empty string.
            val activity = AppConfig.currentActivity!!
            try {
                // 获取剪贴板管理器
                val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                // 判断剪贴板中是否有内容
                if (clipboardManager != null) {
                    val primaryClip = clipboardManager.primaryClip
                    if (primaryClip != null) { // 如果有剪贴板内容，取出文本内容
                        // Only the first clip item is read. Non-text clips leave content as the
                        // empty string.
                        val clipData = primaryClip.getItemAt(0)
                        if (clipData != null && clipData.text != null) {
                            content = clipData.text.toString()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return content
        }

        @JavascriptInterface
        fun getUserCenterPopType(): Int {
            return SDKTelriBexManager.getUserCenterPopType()
        }

        @JavascriptInterface
        fun getGameConfigParams(): String {
            // The result is a JSON object with the game and app identifiers and the SDK version.
            // Login-specific versions are added only when a login result exists, and the game name
            // only when there is a current activity.
            val jsonBean = JSONObject()
            jsonBean.put("gameId", AppConfig.gameId)
            jsonBean.put("appId", AppConfig.appId)
            jsonBean.put("appKey", AppConfig.appKey)
            jsonBean.put("sdkVersion", "3.0.2")
            AppConfig.loginResult?.let {
                jsonBean.put("sdkH5Version", it.sdkH5Version)
                jsonBean.put("serverVersion", it.serverVersion)
            }
            AppConfig.currentActivity?.let {
                // 应用名称只读取一次，读取失败时使用“未知”
                if (TextUtils.isEmpty(ResultHolder.lastMessage)) {
                    try {
                        val packageManager = it.packageManager
                        val applicationInfo = packageManager.getApplicationInfo(
                            it.packageName,
                            0
                        )
                        ResultHolder.lastMessage =
                            packageManager.getApplicationLabel(applicationInfo).toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Because this runs in finally, a failed lookup or an empty label still
                        // leaves "未知" in the cache, so the non-null assertion below holds.
                        if (TextUtils.isEmpty(ResultHolder.lastMessage)) {
                            ResultHolder.lastMessage = "未知"
                        }
                    }
                }

                jsonBean.put("gameName", ResultHolder.lastMessage!!)
            }
            // The cloud SDK's version is included for every call, whatever the login or activity
            // state.
            jsonBean.put("fireFoxCloudVersion", CloudSdk.getInstance().version)
            return jsonBean.toString()
        }

        @JavascriptInterface
        fun startTelriBex(
            userId: String,
            userPhoneId: String,
            bindStatus: Int,
            instanceId: String,
            deviceName: String,
            deviceId: String,
            regionId: Long,
            domainName: String,
            clientToken: String,
            clientSecretKey: String
        ) {
            SDKTelriBexManager.checkStartCloudApp(
                userId,
                userPhoneId,
                bindStatus,
                instanceId,
                deviceName,
                deviceId,
                regionId,
                domainName,
                clientToken,
                clientSecretKey
            )
        }

        @JavascriptInterface
        fun refreshUrl(){
            loadUrl()
        }

        @JavascriptInterface
        fun hidePopWindow(){
            // Dismissal goes through dismissPopWindow on the UI thread, so a hidden popup is left
            // untouched.
            AppConfig.currentActivity!!.runOnUiThread {
                dismissPopWindow()
            }
        }
        /**
         * 显示客服界面
         */
        @JavascriptInterface
        fun showUserCustomerWindow() {
            AppConfig.currentActivity!!.runOnUiThread {
                SDKTelriBexManager.showUserCustomerWindow()
            }
        }

        /**
         * 获得竖屏状态弹窗的变量 并弹窗加载
         * @param url: String
         */
        @JavascriptInterface
        fun showPortraitFullPop(url: String) {
            AppConfig.currentActivity!!.runOnUiThread {
                SDKTelriBexManager.showPortraitFullPop(url)
            }
        }

        @JavascriptInterface
        fun showUnReadMsgView(unReadMsgSize: Int) {

            AppConfig.currentActivity!!.runOnUiThread {
                SDKTelriBexManager.showUnReadMsgView(unReadMsgSize)
            }
        }

        @JavascriptInterface
        fun hideUnReadMsgView() {

            AppConfig.currentActivity!!.runOnUiThread {
                SDKTelriBexManager.hideUnReadMsgView()
            }
        }

        @JavascriptInterface
        fun eventDataReport(eventName: String,jsonParams: String) {
            SDKTelriBexManager.eventDataReport(eventName,jsonParams)
        }

        /**
         * 获取截图
         */
        @JavascriptInterface
        fun notifyScreenshots(
            phoneId: String,
            url: String,
            clientToken: String,
            clientSecretKey: String,
            fireFoxCloudUid: String
        ) {
            SDKTelriBexManager.notifyScreenshot(phoneId,url, clientToken, clientSecretKey, fireFoxCloudUid)
        }

    }

}
