package common.ui.display

import android.content.res.Resources

object DisplayUtils {
    /** dp 转 px */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
