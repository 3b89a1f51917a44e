/*
 * Wraps a given view in a Dialog styled for the SDK, sized to its content, placed by gravity
 * (centered by default) and animated with the SDK's dialog animation.
 */
package app.sdk.helper

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.galravex.telribex.R

object CenteredDialogFactory {

    fun createDialog(
        context: Context,
        view: View,
        gravity: Int = Gravity.CENTER
    ): Dialog {
        val dialog = Dialog(context, R.style.cpSDKCustomDialog)
        dialog.setContentView(view)
        dialog.window!!.apply {
            setGravity(gravity)
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setWindowAnimations(R.style.cpBasicDialogAnim)
        }
        // Taps outside the dialog never dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
