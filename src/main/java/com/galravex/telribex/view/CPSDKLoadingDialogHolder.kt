/*
 * Wraps a centered, non-dimmed dialog that shows a spinning loading image. The constructor
 * inflates the layout and builds the dialog, and it requires a non-null context. show starts the
 * animation only when the dialog appears, and dismiss clears it before the dialog closes, so the
 * two calls are meant to be paired.
 */
package com.galravex.telribex.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.galravex.telribex.R

import app.sdk.helper.CenteredDialogFactory

class CPSDKLoadingDialogHolder(var context: Context?) {
    private var dialog: Dialog? = null
    private var loadingIv: ImageView
    private var loadingAnimation: Animation

    init {
        val dialogView = LayoutInflater
            .from(context)
            .inflate(R.layout.cp_dialog_loading, null)
        dialog = CenteredDialogFactory
                .createDialog(context!!,dialogView)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(false)
        // A dim amount of zero keeps the content behind the dialog fully visible.
        dialog?.window?.setDimAmount(0.0f)
        loadingIv = dialogView.findViewById(R.id.loadingIv)
        loadingAnimation = AnimationUtils.loadAnimation(context,R.anim.cp_sdk_loading)
        // The linear interpolator keeps the animation at a constant rate instead of easing in and
        // out.
        loadingAnimation.interpolator = LinearInterpolator()
    }

    fun show() {
        if (context != null && null != dialog) {
            dialog?.apply {
                if (!isShowing) {
                    // Inside apply, this call resolves to Dialog.show on the receiver, not to this
                    // holder's show, so it does not recurse.
                    show()
                    loadingIv.startAnimation(loadingAnimation)
                }
            }
        }
    }


    fun dismiss() {
        if (context != null && null != dialog) {
            dialog?.apply {
                if (isShowing) {
                    loadingIv.clearAnimation()
                    // This resolves to Dialog.dismiss. The animation is cleared first so that it
                    // does not keep running on the detached view.
                    dismiss()
                }
            }
        }
    }

    /**
     * One flag controls both back-key cancellation and outside-touch cancellation.
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean) {
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

}
