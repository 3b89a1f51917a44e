/*
 * Base for the app's popups: clipping is turned off, and subclasses supply show2.
 */
package app.popup

import android.view.View
import android.widget.PopupWindow

abstract class BasePopup : PopupWindow() {

    init {
        isClippingEnabled = false
    }

    abstract fun show2()

    override fun dismiss() {
        // stackTrace[0] is this method and stackTrace[1] its caller, so a dismiss called directly
        // from dispatchKeyEvent returns without closing.
        val stackTrace = Exception().stackTrace
        if (stackTrace.size >= 2) {
            if ("dispatchKeyEvent" == stackTrace[1].methodName) {
                return
            }
        }
        super.dismiss()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }
}
