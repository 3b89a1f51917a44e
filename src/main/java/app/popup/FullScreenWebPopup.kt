/*
 * Full-screen popup that hosts the SDK H5 page in a web view and pushes data, screenshots and a
 * full-screen flag into the page through JavaScript callbacks. The constructor stores the
 * activity, sizes the window to match its parent and makes it focusable, then inflates the web
 * view and registers the bridge object. show2 loads the commodity list and may lock the activity
 * to portrait. dismissIfShowing undoes that with sensor landscape under the same TradingSDKManager
 * check.
 */
package app.popup

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.network.UrlConfig
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import com.hy.trading.view.widget.CommonWebView
import org.json.JSONObject

class FullScreenWebPopup(context: Activity) : WebViewDialog(), View.OnClickListener {
    val activity: Activity

    init {
        activity = context
        this.context = context
        setFullScreenSize()
        initWebView()
    }

    fun setFullScreenSize() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
    }

    override fun loadUrl(dataJson: String) {
        // This is posted to the UI thread because WebView calls must run there. JSONObject.quote
        // turns the payload into an escaped, double-quoted JavaScript string.
        context.runOnUiThread(Runnable {
            webView.evaluateJavascript(
                "javascript:receiverDataCallback(" + JSONObject.quote(dataJson) + ")",
                null
            )
        })
    }

    override fun showMessage(screenshotJson: String) {
        context.runOnUiThread(Runnable {
            context.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            )
            webView.evaluateJavascript("javascript:screenshotsCallback(" + JSONObject.quote(screenshotJson) + ")", null)
        })
    }

    override fun setFullScreen(isFull: Boolean) {
        context.runOnUiThread(Runnable {
            // isFull is concatenated as the bare literal true or false, so it needs no quoting.
            webView.evaluateJavascript("javascript:securityZoneCallback(" + isFull + ")", null)
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            else -> {}
        }
    }

    override fun show2() {
        // The page loads only when the popup is hidden. The current millis appended as a timestamp
        // parameter make each load's URL distinct.
        if (!this.isShowing) {
            //开始加载url
            webView.loadUrl(UrlConfig.commodityListUrl + "&timestamp=" + System.currentTimeMillis())
            if (TradingSDKManager.getRequestedOrientation()) {
                context.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                )
            }
            showAtLocation(context.getWindow().decorView, Gravity.CENTER, 0, 0)
        }
    }

    fun initWebView() {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_sdkh5, null)
        //指定webView
        webView = this.contentView.findViewById<CommonWebView>(R.id.mWebView)
        //获取焦点
        webView.requestFocus()
        webView.isEnabled = true
        // Pages loaded here can reach the JsInterface object as window.TradingSDKMainPageJs.
        webView.addJavascriptInterface(JsInterface(), "TradingSDKMainPageJs")
    }

    override fun dismissIfShowing() {
        if (this.isShowing) {
            if (TradingSDKManager.getRequestedOrientation()) {
                context.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                )
            }
            dismiss()
        }
    }
}
