/*
 * Shows a full-screen popup holding a web view while forcing the hosting activity into portrait,
 * and switches the activity back to sensor landscape when the popup closes. The constructor
 * inflates the layout and wires up the web client, the JavaScript object and the click handlers.
 * showPopWindow must run before the popup can be dismissed, because the dismiss listener
 * dereferences the activity that showPopWindow stores. A failed main-frame load reveals the error
 * text, and tapping it hides the text and calls loadUrl to retry.
 * SDKConstant.gameCustomerServiceCurrentPortrait is set to true on show and to false only when the
 * orientation is restored.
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
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galravex.telribex.R
import com.galravex.lib.constant.SDKConstant

/**
 * des: 全屏web竖屏pop
 */
@Suppress("DEPRECATION")
class PortraitFullPop(var mContext: Context) :
    BasePopWindow(), View.OnClickListener {

    /**
     * Stored by showPopWindow and read by the dismiss listener, so it stays null until the first
     * show.
     */
    private var currentActivity: Activity? = null

    private lateinit var titleLayout: RelativeLayout
    private lateinit var webBackIv: ImageView
    private lateinit var errorMsgTv: TextView
    /**
     * Its context is replaced by the showing activity on each showPopWindow call.
     */
    private lateinit var mWebView: TelriBexWebView

    init {
        initView()
    }

    private fun initView() {
        this.isClippingEnabled = true
        this.width = WindowManager.LayoutParams.MATCH_PARENT
        this.height = WindowManager.LayoutParams.MATCH_PARENT
        // Focusable, so the popup takes focus and key input while it is showing.
        this.isFocusable = true
        this.animationStyle = R.style.cpBasicDialogAnim
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.cp_pop_portrait_full, null)
        contentView = view

        mWebView = contentView.findViewById(R.id.portraitFullWeb)

        // Installed before showPopWindow starts any load, so the error and certificate handling
        // below covers the first page too.
        setWebViewClient()

        // Pages loaded in this view can reach the object under the name jsObjectName.
        mWebView.addJavascriptInterface(
            SDKTelriBexJSObject(), jsObjectName
        )

        webBackIv = contentView.findViewById(R.id.webBackIv)
        webBackIv.setOnClickListener(this)

        errorMsgTv = contentView.findViewById(R.id.errorMsgTv)
        errorMsgTv.setOnClickListener(this)

        titleLayout = contentView.findViewById(R.id.titleLayout)

        // The activity is switched back only if it is still in portrait. An orientation changed
        // elsewhere while the popup was open is left alone, and in that case the shared flag also
        // stays true.
        setOnDismissListener {
            // 当PopupWindow消失, 立即切换为横屏
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                SDKConstant.gameCustomerServiceCurrentPortrait = false
            }
        }
    }

    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Failed sub-resources such as images or scripts leave the page as it is. Only a
                // failed top-level document shows the retry text.
                if (request?.isForMainFrame == true) errorMsgTv.visibility = View.VISIBLE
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
     * 隐藏PopupWindow标题
     */
    override fun hidePopTitle() {
        // GONE rather than INVISIBLE, so the title's space is released to the web view.
        titleLayout.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.webBackIv -> {
                dismissPopWindow()
            }

            // The error text is hidden before the retry, so a successful reload shows the page. If
            // the load fails again, onReceivedError shows the text once more.
            R.id.errorMsgTv -> {
                errorMsgTv.visibility = View.GONE
                loadUrl()
            }
        }
    }

    override fun showPopTitle() {
        titleLayout.visibility = View.VISIBLE
    }

    /**
     * 竖屏显示PopupWindow
     */
    override fun showPopWindow(activity: Activity, url: String) {
        // Calls made while the popup is already showing are ignored entirely, including the url
        // passed in.
        if (!isShowing) {
            currentActivity = activity
            mWebView.mContext = activity

            // Portrait is requested before showing. The dismiss listener reverses this only while
            // this value is still in place.
            currentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // 在要弹出的Activity中直接显示, 不需要通过view来创建PopupWindow
            showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)

            mWebView.loadUrl(url)

            // This flag is cleared again by the dismiss listener once landscape is restored.
            SDKConstant.gameCustomerServiceCurrentPortrait = true
        }
    }
}
