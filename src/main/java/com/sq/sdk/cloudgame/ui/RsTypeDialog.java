/*
 * Shows a modal choice dialog built from a layout the caller passes in, holding a radio group with
 * confirm and cancel buttons; the constructor inflates, binds and shows it at once. Confirm
 * reports the checked radio id to the SelectionListener only when it differs from the last
 * confirmed id, then dismisses; cancel only dismisses.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.galravex.telribex.R;

public final class RsTypeDialog {
    public Dialog dialog;

    /**
     * Last confirmed id, starting at NO_ID; confirming with no button checked yields NO_ID too, so
     * nothing is reported.
     */
    public int checkedId = View.NO_ID;
    public RadioGroup typeGroup;
    public SelectionListener listener;

    public RsTypeDialog(Context context, int layout, SelectionListener listener) {
        this.listener = listener;

        // Inflated with a null parent, so the layout's root layout params are not applied.
        View view = LayoutInflater.from(context).inflate(layout, null);
        bindViews(view);

        dialog = new AlertDialog.Builder(context, R.style.AcsDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        // The content view is set after show(), since the AlertDialog installs its own layout when
        // first shown and would replace it.
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    private void onConfirm(View view) {
        // A changed selection is reported once; confirming the same id again only dismisses.
        final int checked = typeGroup.getCheckedRadioButtonId();
        if (this.checkedId != checked) {
            this.checkedId = checked;
            if (null != listener) {
                listener.onSelected(checked);
            }
        }
        dialog.dismiss();
    }

    private void onCancel(View view) {
        dialog.dismiss();
    }

    public final void bindViews(View view) {
        typeGroup = view.findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_type);

        view.findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_cancel).setOnClickListener(v -> onCancel(v));

        Button confirmBtn = view.findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_confirm);
        confirmBtn.setSelected(true);
        confirmBtn.setOnClickListener(v -> onConfirm(v));
    }

    public interface SelectionListener {
        void onSelected(int checkedId);
    }
}
