/*
 * Shows a popup whose web view loads TelriBexUrlConstant.customBaseUrl with a Referer and
 * client-version header and a client tag added to the user agent. The constructor builds the
 * headers, inflates the layout, installs the web view client and script bridge, then loads the
 * page. The client sends URLs with certain payment prefixes to an external app instead of the web
 * view. It dismisses the popup and sets needReload, so the next showPopWindow reloads the page
 * once. onHandleCustomerFullScreenExit calls a page script on the UI thread of AppConfig.activity.
 */
package com.galravex.telribex.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.galravex.telribex.R
import com.galravex.telribex.util.TelriBexUrlConstant

import app.sdk.helper.AppConfig

/**
 * 用户云手机弹窗
 */
class UserTelriBexPop(var mContext: Context) :
    BasePopWindow(), View.OnClickListener {

    private lateinit var mWebView: TelriBexWebView


    init {
        initView()
    }

    private var currentActivity: Activity? = null

    /**
     * Built once in initView and passed to every loadUrl call; it applies to that top-level load
     * only.
     */
    private lateinit var headersMap: HashMap<String?, String?>

    private fun initView() {
        headersMap = HashMap()
        headersMap["Referer"] = TelriBexUrlConstant.wxPayReferer
        // The header, the user-agent suffix and the cookie value all use the same literal 3.0.2.
        headersMap["x-client-version"] = "3.0.2"

        contentView =
            LayoutInflater.from(mContext).inflate(R.layout.cp_pop_user_cloud_phone, null)

        //主体页面
        mWebView = contentView.findViewById(R.id.userTelriBexWeb)
        //设置WebViewClient
        setWebViewClient()
        // The existing agent string is kept and extended, e.g. "...Mobile Safari/537.36" becomes
        // "...Mobile Safari/537.36 TelriBex/3.0.2".
        val userAgentString = mWebView.settings.userAgentString
        mWebView.settings.userAgentString = "$userAgentString TelriBex/3.0.2"
        mWebView.addJavascriptInterface(SDKTelriBexJSObject(), jsObjectName)
        loadUrl()

    }

    /**
     * 设置Cookie
     */
    private fun setCookie(){
        //第一步：获取单例对象CookieManager
        val cookieManager: CookieManager = CookieManager.getInstance()
        //设置允许使用cookie
        cookieManager.setAcceptCookie(true)

        //第二步：移除所有的cookie
        cookieManager.removeSessionCookie()
        // Every stored cookie is cleared first, for all sites, so only the two set below remain.
        cookieManager.removeAllCookie()

        //第三步：为指定网址设置cookie
        cookieManager.setCookie(TelriBexUrlConstant.customBaseUrl, "x-client-version=3.0.2")
        // Each setCookie call adds one name=value cookie for the base URL, so two cookies are
        // stored.
        cookieManager.setCookie(TelriBexUrlConstant.customBaseUrl, "Referer=${TelriBexUrlConstant.wxPayReferer}")

        //第四步：同步cookie
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie()
            // Before API 21 cookies are written through CookieSyncManager; from API 21 flush
            // persists them.
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }
    }

    /**
     * 设置WebViewClient，拦截并处理路由请求
     */
    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                handler.cancel() // 证书出错时取消加载
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                // A URL with one of these prefixes is never loaded in the web view, because this
                // branch always returns true.
                if (url.startsWith("wx.tenpay.com") || url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://dl/business/?")) {
                    // 进行微信支付
                    try {
                        // The popup is dismissed before the external app starts, and needReload
                        // makes the next showPopWindow load the base URL again.
                        dismissPopWindow()
                        needReload = true
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // If no activity has been attached yet, nothing is started and no message
                        // appears, but the URL is still consumed.
                        currentActivity?.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // Reached when no installed app can handle the payment URL; the popup
                        // stays dismissed.
                        Toast.makeText(
                            currentActivity, "请安装微信客户端完成支付！",
                            Toast.LENGTH_LONG
                        ).show()
                        e.printStackTrace()
                    }
                    return true
                }
                // All other URLs follow the web view's default handling.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // No request is intercepted; the default result is returned.
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    override fun loadUrl() {
        val customBaseUrl = TelriBexUrlConstant.customBaseUrl
        // With a null base URL nothing loads and currentShowUrl keeps its previous value.
        if (customBaseUrl != null) {
            mWebView.loadUrl(customBaseUrl, headersMap)
            currentShowUrl = customBaseUrl
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.errorMsgTv -> {
                loadUrl()
            }
        }
    }

    /**
     * 处理h5 全屏时客服页面点击退出全屏
     */
    fun onHandleCustomerFullScreenExit() {
        // evaluateJavascript is run on the UI thread; if AppConfig.activity is null the script is
        // not run.
        AppConfig.activity?.runOnUiThread {
            mWebView.evaluateJavascript("javascript:customerFullScreenExit()", null)
        }
    }

    override fun showPopWindow(activity: Activity) {
        if (!isShowing) {
            currentActivity = activity
            mWebView.setMContext(activity)
            // Unlike the customer popup, this one is anchored left and does not change the
            // activity orientation.
            showAtLocation(activity.window.decorView, Gravity.LEFT, 0, 0)
            if (needReload) {
                needReload = false
                // This reload after a payment hand-off also sends the headers again.
                loadUrl()
            }
        }
    }
}
