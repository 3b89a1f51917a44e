/*
 * Shows a dialog with no title and a transparent window, whose content is the layout from
 * getLayoutId; when a message was passed to the message constructor, onCreate writes it into the
 * layout's message text view.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.galravex.telribex.R;

/**
 * 简单loading
 */
public class SimpleLoadingDialog extends Dialog {

    /**
     * Set only by the message constructor; a null or empty value leaves the layout's own text in
     * place.
     */
    public String mLoadingMsg;

    public SimpleLoadingDialog(Context context) {
        super(context);
    }

    public SimpleLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SimpleLoadingDialog(Context context, boolean isCancel, DialogInterface.OnCancelListener cancelListener) {
        super(context, isCancel, cancelListener);
    }

    public SimpleLoadingDialog(Context context, String message) {
        super(context);
        mLoadingMsg = message;
    }

    public int getLayoutId() {
        return R.layout.unisdk_view_simple_loading_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(getLayoutId());

        if (!TextUtils.isEmpty(mLoadingMsg)) {
            final TextView titleView = (TextView) findViewById(R.id.sq_cloudplay_simple_loading_dialog_msg);
            if (titleView != null) {
                titleView.setText(mLoadingMsg);
            }
        }
    }
}
