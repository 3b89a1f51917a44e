/*
 * Holds a centered, non-cancelable dialog that asks to close the cloud phone, with cancel and
 * confirm buttons plus a prompt checkbox. Cancel only closes the dialog. Confirm closes it, and if
 * the box is checked it writes the value 1 into a private shared-preferences file. Only then does
 * it invoke the callback. show and dismiss do nothing when context is null, and they guard against
 * showing twice or dismissing a hidden dialog.
 */
package com.galravex.telribex.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.galravex.telribex.R

import app.sdk.helper.CenteredDialogFactory

/**
 * des: 关闭云手机的Dialog
 */
class StopTelriBexDialogHolder(var context: Context?) : View.OnClickListener {

    private lateinit var cancelTv: TextView
    private lateinit var okTv: TextView
    private lateinit var promptCheck: CheckBox
    var dialog: Dialog? = null
    /**
     * Invoked only on confirm, after dismissal and after any preference write.
     */
    var dialogHolderClickCallback: DialogHolderClickCallback? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.cp_dialog_stop_telribex, null)
        // A null context makes construction throw here, so the later null checks apply only if
        // context is set to null afterwards.
        dialog = CenteredDialogFactory.createDialog(context!!, view)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        cancelTv = view.findViewById(R.id.cancelTv)
        okTv = view.findViewById(R.id.okTv)
        promptCheck = view.findViewById(R.id.promptCheck)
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
                // Cancel never records the checkbox. An unchecked confirm writes nothing, so any
                // value stored earlier stays as it is.
                if (promptCheck.isChecked) {
                    context?.let {
                        val sharedPreferences = it.getSharedPreferences(
                            "xqhy_cp_SDK",
                            Context.MODE_PRIVATE
                        )
                        val editor = sharedPreferences.edit()
                        editor.putInt("xqhy_check_state", 1)
                        // commit writes synchronously and returns before the callback runs. Its
                        // boolean result is not checked.
                        editor.commit()
                    }
                }
                dialogHolderClickCallback?.onHandleClick()
            }
        }
    }

    /**
     * Despite the name, this sets both back-key cancelling and outside-touch cancelling to the
     * same value.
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
