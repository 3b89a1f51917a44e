package com.hy.trading.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import app.input.TimeoutChecker

/**
 * The SDK's H5 WebView: JS and DOM storage on; a page not finished within [loadTimeoutMs]
 * is loaded again from the portal's fallback domains (TimeoutChecker).
 */
@SuppressLint("SetJavaScriptEnabled")
class CommonWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    var loadFinished = false
    var currentUrl = ""
    var loadTimeoutMs = 10_000L

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                loadFinished = true
            }
        }
    }

    override fun loadUrl(url: String) {
        currentUrl = url
        loadFinished = false
        super.loadUrl(url)
        postDelayed(TimeoutChecker(this), loadTimeoutMs)
    }
}
