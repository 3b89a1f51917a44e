/*
 * Centred landscape popup that hosts the SDK H5 page at a fixed aspect ratio, with a transparent
 * full-window mask and a native input window. The constructor first sets wrap-content size, a
 * transparent background and a dismiss listener; then initLandscapeView replaces the size with the
 * computed height and width and builds the web view, mask and input popup. show2 attaches the mask
 * to the decor view and dismissal removes it. The page toggles whether the mask swallows touches
 * and submits input text back through inputCompleteCallback.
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
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import app.config.network.UrlConfig
import app.core.DeviceUtils
import app.input.InputPopupWindow
import com.hy.trading.R
import com.hy.trading.view.widget.CommonWebView
import org.json.JSONObject

/**
 * 横屏布局的 SDK H5 窗口：高度为屏幕高度的 75%，宽度为高度的 1.83 倍。
 */
class LandscapeWebPopup(context: Activity) : WebViewDialog(), View.OnClickListener {
    @JvmField
    val activity: Activity

    init {
        activity = context
        this.context = context
        setLandscapeSize()
        initLandscapeView()
    }

    fun setLandscapeSize() {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 背景透明
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 弹窗消失后移除遮罩View
        setOnDismissListener(PopupWindow.OnDismissListener {
            // This pairs with the addView in show2, so each showing leaves no mask behind on the
            // decor view.
            val rootView = context.getWindow().getDecorView() as ViewGroup
            rootView.removeView(maskView)
        })
    }

    override fun loadUrl(dataJson: String) {
        context.runOnUiThread(Runnable {
            webView.evaluateJavascript(
                "javascript:receiverDataCallback(" + JSONObject.quote(dataJson) + ")",
                null
            )
        })
    }

    override fun showMessage(screenshotJson: String) {
        context.runOnUiThread(Runnable {
            // Unlike the full-screen popup, no orientation change is requested before the
            // screenshot data is delivered.
            webView.evaluateJavascript("javascript:screenshotsCallback(" + JSONObject.quote(screenshotJson) + ")", null)
        })
    }

    override fun setFullScreen(isFull: Boolean) {
        context.runOnUiThread(Runnable {
            webView.evaluateJavascript("javascript:securityZoneCallback(" + isFull + ")", null)
        })
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            else -> {}
        }
    }

    override fun show2() {
        if (!this.isShowing) {
            // 加遮罩前先禁用点击
            maskView.setClickable(false)
            val rootView = context.getWindow().getDecorView() as ViewGroup
            rootView.addView(maskView)
            //开始加载url
            webView.loadUrl(UrlConfig.commodityListUrl + "&timestamp=" + System.currentTimeMillis())
            showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0)
        }
    }

    lateinit var rootLayout: FrameLayout
    lateinit var maskView: View

    // 横向 H5 内的输入框弹窗
    lateinit var inputPopup: InputPopupWindow

    override fun onMaskClear() {
        maskView.setClickable(false)
    }

    override fun onMaskStart() {
        // A clickable full-window view consumes touches, keeping them from reaching the activity
        // views beneath it.
        maskView.setClickable(true)
    }

    override fun showInputPopup(content: String?, tag: String) {
        inputPopup.show(content, tag)
    }

    fun initLandscapeView() {
        // 高度为屏幕高度的 75%，宽度为高度的 1.83 倍
        val displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels
        // For example, a 1000 px tall display gives a height of 750 and a width of (750 *
        // 1.83).toInt() = 1372.
        this.height = (displayHeight * 0.75).toInt()

        val minHeight = DeviceUtils.dp2px(280f)
        // The 280 dp floor applies only when the screen is taller than it. For example, with a 700
        // px display and dp2px(280f) = 560, 75% is 525, so the height becomes 560 and the width
        // 1024.
        if (this.height < minHeight) {
            val maxHeight: Int = Resources.getSystem().getDisplayMetrics().heightPixels
            // 屏幕高度足够时使用最小高度
            if (maxHeight > minHeight) {
                this.height = minHeight
            }
        }
        this.width = (this.height * 1.83).toInt()

        this.contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_window_sdkh5_landscape, null)

        // 指定 webView
        webView = this.contentView.findViewById<CommonWebView>(R.id.mWebView)
        // 获取焦点
        webView.requestFocus()
        webView.isEnabled = true
        webView.addJavascriptInterface(JsInterface(), "TradingSDKMainPageJs")

        // The root layout is clipped to its outline so the web view stays inside the layout's
        // outline shape.
        rootLayout = this.contentView.findViewById(R.id.webRootLayout)

        // 按轮廓裁剪根布局
        rootLayout.clipToOutline = true

        // The mask is created here but attached only in show2, and it fills the whole decor view
        // via MATCH_PARENT.
        maskView = View(activity)
        maskView.setBackgroundColor(ContextCompat.getColor(context, R.color.trading_transparent))
        maskView.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        maskView.setClickable(false)

        inputPopup = InputPopupWindow(context)
        // Submitted text is quoted along with its tag and sent to the page's inputCompleteCallback
        // on the UI thread.
        inputPopup.callback = (object : InputPopupWindow.InputCallback {
            override fun onSubmit(tag: String, text: String) {
                context.runOnUiThread(Runnable {
                    webView.evaluateJavascript(
                        "javascript:inputCompleteCallback(" + JSONObject.quote(tag) + "," + JSONObject.quote(text) + ")",
                        null
                    )
                })
            }
        })
    }
}
