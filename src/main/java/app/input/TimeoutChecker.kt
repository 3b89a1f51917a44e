/*
 * If the web view has not finished loading, moves its address one step along a chain of domains:
 * production to the first portal, then the first portal to the backup portal. The new address is
 * stored before loading so the next run sees it; an address matching neither does nothing.
 */
package app.input

import android.util.Log

import com.hy.trading.view.widget.CommonWebView

import app.config.network.UrlConfig

internal class TimeoutChecker(private val webView: CommonWebView) : Runnable {
    // 加载超时则依次切换到备用域名
    override fun run() {
        if (!webView.loadFinished) {
            Log.i("TradingSDK", "LoadTimeOut start check!")
            val currentUrl = webView.currentUrl
            var url: String
            if (currentUrl.contains(UrlConfig.userUrl)) {
                url = currentUrl.replace(
                    UrlConfig.userUrl,
                    UrlConfig.appUrlCn
                )
                webView.currentUrl = url
                webView.loadUrl(url)
            } else if (currentUrl.contains(UrlConfig.appUrlCn)) {
                url = currentUrl.replace(
                    UrlConfig.appUrlCn,
                    UrlConfig.appUrlNet
                )
                webView.currentUrl = url
                webView.loadUrl(url)
            }
        }
    }
}
