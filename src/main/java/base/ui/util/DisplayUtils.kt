package base.ui.util

import android.content.res.Resources

object DisplayUtils {
    /** dp 转 px */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
