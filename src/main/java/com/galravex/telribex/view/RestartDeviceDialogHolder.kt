/*
 * Holds a centered restart-device dialog with cancel and confirm buttons that cannot be cancelled
 * by back key or outside touch unless the caller enables that. Cancel only closes the dialog.
 * Confirm closes it and then invokes the callback. show and dismiss do nothing when context is
 * null, and they skip showing an already visible dialog or dismissing a hidden one.
 */
package com.galravex.telribex.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.galravex.telribex.R

import app.sdk.helper.CenteredDialogFactory

/**
 * des: 重启设备Dialog
 */
class RestartDeviceDialogHolder(var context: Context?) : View.OnClickListener {

    private lateinit var cancelTv: TextView
    private lateinit var okTv: TextView
    var dialog: Dialog? = null
    /**
     * Called only on confirm, after the dialog is dismissed. When it is null, confirm just closes
     * the dialog.
     */
    var dialogHolderClickCallback: DialogHolderClickCallback? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.cp_dialog_restart_device, null)
        // A null context makes construction throw here. The later null checks only matter if
        // context is reassigned to null afterwards.
        dialog = CenteredDialogFactory.createDialog(context!!, view)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        cancelTv = view.findViewById(R.id.cancelTv)
        okTv = view.findViewById(R.id.okTv)
        cancelTv.setOnClickListener(this)
        okTv.setOnClickListener(this)
    }

    interface DialogHolderClickCallback {
        fun onHandleClick()
    }

    fun dismiss() {
        if (context != null) {
            dialog?.let {
                if (it.isShowing) it.dismiss()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancelTv -> {
                dismiss()
            }

            R.id.okTv -> {
                dismiss()
                dialogHolderClickCallback?.onHandleClick()
            }
        }
    }

    /**
     * Despite the name, both back-key cancelling and outside-touch cancelling are set to the same
     * value.
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean) {
        dialog?.let {
            it.setCancelable(cancelable)
            it.setCanceledOnTouchOutside(cancelable)
        }
    }

    fun show() {
        if (context != null) {
            dialog?.let {
                if (!it.isShowing) it.show()
            }
        }
    }
}
