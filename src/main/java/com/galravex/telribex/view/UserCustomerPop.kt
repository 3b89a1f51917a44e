/*
 * Shows a full-screen popup whose web view loads the customer-service URL from
 * AppConfig.loginResult, with a back button and a title bar that callers can hide or show. The
 * constructor inflates the layout, wires the web view, script bridge and back button, then loads
 * the URL at once. showPopWindow stores the activity, forces it to portrait, shows the popup and
 * sets the shared SDKConstant portrait flag. Dismissing switches that activity to sensor landscape
 * and clears the flag if it is still portrait.
 */
package com.galravex.telribex.view

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout

import com.galravex.telribex.R
import com.galravex.telribex.SDKTelriBexManager
import com.galravex.lib.constant.SDKConstant

import app.sdk.helper.AppConfig

/**
 * 用户客服弹窗
 */
class UserCustomerPop(var mContext: Context) : BasePopWindow(),
    View.OnClickListener {

    private lateinit var mWebView: TelriBexWebView
    private lateinit var webBackIv: ImageView
    private lateinit var titleLayout: RelativeLayout


    init {
        initView()
    }

    /**
     * Set only by showPopWindow; the dismiss listener and orientation changes act on this
     * activity.
     */
    private var currentActivity: Activity? = null

    private fun initView() {
        isClippingEnabled = true
        width = RelativeLayout.LayoutParams.MATCH_PARENT
        height = RelativeLayout.LayoutParams.MATCH_PARENT
        isFocusable = true
        animationStyle = R.style.cpBasicDialogAnim

        contentView =
            LayoutInflater.from(mContext).inflate(R.layout.cp_pop_user_customer, null)

        //主体页面
        mWebView = contentView.findViewById(R.id.userCustomerWeb)
        //设置WebViewClient
        setWebViewClient()
        // The page reaches native code through this object under the name held in jsObjectName.
        mWebView.addJavascriptInterface(SDKTelriBexJSObject(), jsObjectName)
        webBackIv = contentView.findViewById(R.id.webBackIv)
        webBackIv.setOnClickListener(this)
        titleLayout = contentView.findViewById(R.id.titleLayout)

        // This runs in the constructor, before any activity is attached; if loginResult is null
        // nothing is loaded until a later loadUrl call.
        loadUrl()

        // 关闭时若仍为竖屏则恢复横屏
        setOnDismissListener {
            // Only an activity still requesting portrait is switched back, so an orientation set
            // by other code after showing is left as it is.
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                SDKConstant.gameCustomerServiceCurrentPortrait = false
            }
        }
    }

    /**
     * 设置WebViewClient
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
                // Cancelling means a page with any certificate error is never shown; there is no
                // proceed path.
                handler.cancel() // 证书出错时取消加载
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                // Returning the default result lets the web view open every link itself.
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
        }
    }

    override fun hidePopTitle() {
        titleLayout.visibility = View.GONE
    }

    override fun loadUrl() {
        AppConfig.loginResult?.run {
            // Throws if loginResult exists but h5CustomerUrl is null.
            mWebView.loadUrl(h5CustomerUrl!!)
            currentShowUrl = h5CustomerUrl!!
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.webBackIv -> {
                // The popup is dismissed first, so the dismiss listener restores landscape before
                // the manager is told that full screen was exited.
                dismissPopWindow()
                SDKTelriBexManager.onHandleCustomerFullScreenExit()
            }
            R.id.errorMsgTv -> {
                // A retry reloads the same customer URL from loginResult.
                loadUrl()
            }
        }
    }

    override fun showPopTitle() {
        titleLayout.visibility = View.VISIBLE
    }

    override fun showPopWindow(activity: Activity) {
        if (!isShowing) {
            currentActivity = activity
            mWebView.setMContext(activity)
            // Portrait is requested before showing, so the popup is laid out for the new
            // orientation.
            currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
            if (needReload) {
                // The flag is cleared before loading, so later shows do not reload again unless
                // something sets it anew.
                needReload = false
                loadUrl()
            }
            SDKConstant.gameCustomerServiceCurrentPortrait = true
        }
    }
}
