/*
 * Shows a small back icon pinned to the left edge of the activity window, 25 dp in from that edge
 * and vertically centred, and opens a goods-shelf web popup when the icon is tapped. The
 * constructor sizes the window to wrap its content and then inflates the icon layout, wiring the
 * icon's clicks back to this class.
 */
package app.popup

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.core.AppContext
import app.core.DeviceUtils
import com.hy.trading.R

class BackIconPopup(mContext: Activity) : BasePopup(), View.OnClickListener {
    val context: Activity
    lateinit var backIcon: ImageView

    init {
        context = mContext
        setPopupSize()
        initView()
    }

    fun setPopupSize() {
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun initView() {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_back_to, null)
        backIcon = this.contentView.findViewById<ImageView>(R.id.backToIconImg)
        backIcon.setOnClickListener(this)
    }

    //商品列表弹框
    var innerPopup: JsBridgePopup? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backToIconImg -> {
                // The inner popup is built once and reused. The landscape or portrait variant is
                // picked from AppContext.appParam at the first tap, so a later change of that flag
                // does not swap the cached popup.
                if (innerPopup == null) {
                    innerPopup =
                        if (AppContext.appParam?.isLandscape == true) GoodsShelvesLandscapePopup(
                            context
                        ) else GoodsShelvesPopup(context)
                }
                innerPopup!!.show2()
            }

            else -> {}
        }
    }


    override fun show2() {
        if (!this.isShowing) {
            showAtLocation(context.getWindow().decorView, Gravity.LEFT or Gravity.CENTER_VERTICAL, DeviceUtils.dp2px(25f), 0)
        }
    }
}
