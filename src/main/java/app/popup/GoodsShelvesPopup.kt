/*
 * Shows the shelves web page in a full-screen, focusable portrait popup. The constructor inflates
 * the layout and registers the JS bridge on the web view. When
 * TradingSDKManager.getRequestedOrientation() is true, show2 forces portrait before it centres the
 * popup and notifies the SDK receiver callback. dismissIfShowing undoes that orientation change
 * before dismissing.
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

/**
 * 竖屏货架窗口
 */
class GoodsShelvesPopup(context: Activity) : JsBridgePopup(), View.OnClickListener {

    private var mContext: Activity? = null

    private val openShelvesMessage: String =
        "{\"h5sdkVer\":\"1.6.4\",\"aesEncrypt\":false,\"content\":{\"msgNo\": \"rq10000\",\"action\":\"openGoodsShelvesPop\",\"type\":\"roleRetrieve\"}}"

    init {
        mContext = context
        this.context = context
        initWindow()
        initViews()
    }

    private fun initWindow() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Focusable so the popup receives key input and the web view can keep focus.
        isFocusable = true
    }


    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    override fun show2() {
        if (!isShowing) {
            webView.loadUrl(UrlConfig.shelvesUrl)
            // Orientation changes only when the SDK flag is set; dismissIfShowing switches back to
            // sensor landscape under the same flag.
            if (TradingSDKManager.getRequestedOrientation()) {
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            showAtLocation(context.window.decorView, Gravity.CENTER, 0,0)
            TradingSDKManager.receiverDataCallback?.onHandleReceiverData(openShelvesMessage)
        }
    }

    private fun initViews() {
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_window_goods_shelves, null)
        webView = contentView.findViewById<View>(R.id.mWebView) as CommonWebView
        webView.requestFocus()
        webView.isEnabled = true
        // Page scripts reach SdkJsBridge under the name TradingSDKMainPageJs.
        webView.addJavascriptInterface(SdkJsBridge(), "TradingSDKMainPageJs")
    }

    override fun dismissIfShowing(){
        if (isShowing){
            if (TradingSDKManager.getRequestedOrientation()) {
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            dismiss()
        }
    }

}
