/*
 * Shows a side panel with a web view, a fixed 260 dp wide and full height, that reports touches
 * outside its window. The page is loaded once at construction. Later loads happen only when the
 * base class's needReload flag is set at show time. loadUrl is overridden so that currentShowUrl
 * always matches the address just handed to the web view. Each show also points the web view's
 * context at the activity being shown on.
 */
package com.galravex.telribex.view

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.galravex.telribex.R

import base.ui.util.DisplayUtils

/**
 * des: 个人中心
 */
@Suppress("DEPRECATION")
class UserCenterPop(var mContext: Activity) : BasePopWindow(), View.OnClickListener {

    /**
     * Written on each showPopWindow call and not read elsewhere in this class.
     */
    private var currentActivity: Activity? = null

    private lateinit var mWebView: TelriBexWebView

    init {
        initView()
    }

    private fun initView() {
        this.isClippingEnabled = true
        // The width is given in dp and converted to pixels, so the panel keeps the same physical
        // size across screen densities.
        this.width = DisplayUtils.dpToPx(260f)
        this.height = WindowManager.LayoutParams.MATCH_PARENT
        this.animationStyle = R.style.cpBasicDialogAnim
        // Touches outside the panel are reported to the popup window, which PopupWindow can use to
        // dismiss it.
        this.isOutsideTouchable = true
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.cp_pop_user_center, null)
        contentView = view

        mWebView = contentView.findViewById(R.id.userCenterWeb)

        // Installed before the constructor's loadUrl, so the certificate handling applies to that
        // first load too.
        setWebViewClient()

        mWebView.addJavascriptInterface(
            SDKTelriBexJSObject(), jsObjectName
        )

        // The page is already loaded when the popup is first shown. After that, it reloads only
        // when needReload is set.
        loadUrl()
    }

    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Errors go only to the default handling. No error view is shown from here.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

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
                // 证书校验失败时取消加载
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * currentShowUrl is updated together with the load, so both always hold the same address.
     */
    override fun loadUrl() {
        mWebView.loadUrl("")
        currentShowUrl = ""
    }

    /**
     * Only errorMsgTv is handled, by calling loadUrl again. Any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.errorMsgTv -> {
                loadUrl()
            }
        }
    }

    /**
     * PopupWindow显示
     */
    override fun showPopWindow(activity: Activity) {
        // If the popup is already showing, the call does nothing and needReload stays set for a
        // later show. Otherwise needReload is cleared before loadUrl, so each request causes at
        // most one reload.
        if (!isShowing) {
            currentActivity = activity
            // The web view's context follows the activity the popup is shown on, replacing the one
            // from the last show.
            mWebView.mContext = activity

            // 在要弹出的Activity中直接显示, 不需要通过view来创建PopupWindow
            showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)

            // 判断是否需要刷新H5页面
            if (needReload) {
                // 重置刷新状态
                needReload = false
                // 重新加载
                loadUrl()
            }
        }
    }
}
