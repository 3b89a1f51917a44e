/*
 * Shows the shelves web page in a landscape popup sized from the screen height. A full-screen mask
 * view is added to the activity's decor view when the popup opens and removed when it closes.
 * show2 adds the mask, loads UrlConfig.shelvesUrl, centres the popup and sends the open message.
 * Page-driven hooks decide whether the mask takes touches and open an InputPopupWindow, whose
 * result goes back to the page.
 */
package app.popup

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.core.DeviceUtils
import app.config.network.UrlConfig
import app.input.InputPopupWindow
import com.hy.trading.R
import com.hy.trading.TradingSDKManager
import com.hy.trading.view.widget.CommonWebView
import org.json.JSONObject

/**
 * 横屏货架窗口
 */
class GoodsShelvesLandscapePopup(context: Activity) :
        JsBridgePopup(), View.OnClickListener {

    private var mContext: Activity = context

    /**
     * Created in initViews and must exist before show2 adds it or the dismiss listener removes it.
     */
    private lateinit var maskView: View

    private lateinit var webRootLayout: FrameLayout

    /**
     * Sent to TradingSDKManager.receiverDataCallback each time show2 opens the popup.
     */
    private val openShelvesMessage: String =
        "{\"h5sdkVer\":\"1.6.4\",\"aesEncrypt\":false,\"content\":{\"msgNo\": \"rq10000\",\"action\":\"openGoodsShelvesPop\",\"type\":\"roleRetrieve\"}}"

    lateinit var inputPopWindow: InputPopupWindow

    init {
        this.context = context
        initWindow()
        initViews()
    }

    private fun initWindow() {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Undoes the addView in show2; this runs on every dismiss.
        setOnDismissListener {
            val window = context.window
            val decorView = window.decorView
            val parent = decorView as ViewGroup
            parent.removeView(maskView)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    override fun show2() {
        if (!isShowing) {
            //重置点击状态
            maskView.isClickable = false
            val window = context.window
            val decorView = window.decorView
            val parent = decorView as ViewGroup
            parent.addView(maskView)
            webView.loadUrl(UrlConfig.shelvesUrl)
            showAtLocation(context.window.decorView, Gravity.CENTER, 0,0)
            TradingSDKManager.receiverDataCallback?.onHandleReceiverData(openShelvesMessage)
        }
    }

    private fun initViews() {
        // Height is 75% of the screen height, raised to 280dp when it is smaller but the screen is
        // taller than that; e.g. a 1080px screen with dp2px(280f)=840 gives 810, then 840, and
        // width 840*1.83 = 1537. These sizes replace the WRAP_CONTENT values set in initWindow.
        height = (Resources.getSystem().displayMetrics.heightPixels * 0.75).toInt()
        val min = DeviceUtils.dp2px(280f)//取最小高度
        if ((height<min) && (Resources.getSystem().displayMetrics.heightPixels > min)){
            height = min
        }
        width = (height * 1.83).toInt()
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_window_goods_shelves_landscape, null)
        webView = contentView.findViewById<View>(R.id.mWebView) as CommonWebView
        webView.requestFocus()
        webView.isEnabled = true
        webView.addJavascriptInterface(SdkJsBridge(), "TradingSDKMainPageJs")

        webRootLayout = contentView.findViewById(R.id.webRootLayout)
        // Clips the web content to the layout's outline.
        webRootLayout.clipToOutline = true

        //从页面传来跳转到输入界面
        maskView = View(mContext)
        maskView.setBackgroundColor((ContextCompat.getColor(context, R.color.trading_transparent)))
        maskView.layoutParams = ViewGroup.LayoutParams(-1,-1)
        maskView.isClickable = false
        // Submitted text goes back to the page on the UI thread, and JSONObject.quote turns tag
        // and text into JS string literals so quotes inside them cannot break the call.
        inputPopWindow = InputPopupWindow(context)
        inputPopWindow.callback = object : InputPopupWindow.InputCallback {
            override fun onSubmit(tag: String, contentStr: String) {
                context.runOnUiThread {
                    webView.evaluateJavascript("javascript:inputCompleteCallback(${JSONObject.quote(tag)},${JSONObject.quote(contentStr)})", null)
                }
            }
        }
    }

    override fun showInputPopup(content: String?, tag: String) {
        inputPopWindow.show(content,tag)
    }

    /**
     * A clickable mask takes the touches aimed at the activity behind the popup, until onMaskClear
     * runs.
     */
    override fun onMaskStart() {
        maskView.isClickable = true
    }

    override fun onMaskClear() {
        maskView.isClickable = false
    }

}
