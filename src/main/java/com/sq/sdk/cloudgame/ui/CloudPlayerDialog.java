/*
 * Shows a modal tip dialog whose texts, listeners, cancel behaviour, optional custom view and
 * optional layout come from a Builder, and whose colours and text sizes can come from the
 * DialogUIConfig held by the SDK's StartConfig. The constructor copies the Builder's values into
 * public fields. show() calls createDialog() to inflate the layout and build a fresh AlertDialog,
 * then displays it and adjusts its window. The dialog field, confirmView and countdownView are
 * only assigned inside createDialog(), so setCountdown() and autoClickConfirm() do nothing until
 * show() has run. Each call to show() builds a new AlertDialog and replaces the dialog field.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.DialogUIConfig;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.galravex.telribex.R;

/**
 * 弹窗，可以自定义内容
 */
public class CloudPlayerDialog {
    public Context context;
    public View customView;
    public int dialogLayout;
    public String title;
    public CharSequence content;
    public DialogListener cancelListener;
    public DialogListener confirmListener;
    public String confirmText;
    public String cancelText;
    public boolean cancelable;
    public AlertDialog dialog;
    public DialogInterface.OnDismissListener dismissListener;
    public TextView confirmView;
    public TextView countdownView;

    /**
     * Makes the countdown view visible and shows the number as its text. Before show() has run,
     * countdownView is still null and the call does nothing.
     */
    public void setCountdown(int countdown) {
        if (countdownView != null){
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setText(countdown+"");
        }
    }

    /**
     * Reads every Builder value through the Builder's static getters; fields left unset on the
     * Builder stay null, false or 0 here.
     */
    public CloudPlayerDialog(Builder builder) {
        title = Builder.getTitle(builder);
        Builder.getIcon(builder);
        content = Builder.getContent(builder);
        confirmText = Builder.getConfirmText(builder);
        confirmListener = Builder.getConfirmListener(builder);
        cancelText = Builder.getCancelText(builder);
        cancelListener = Builder.getCancelListener(builder);
        context = Builder.getContext(builder);
        customView = Builder.getCustomView(builder);
        cancelable = Builder.isCancelable(builder);
        dismissListener = Builder.getDismissListener(builder);
        dialogLayout = Builder.getLayoutId(builder);
    }

    /**
     * Chooses a layout, binds texts, styles and click handlers to the views it finds by id, then
     * builds the AlertDialog into the dialog field without showing it. Any of the looked-up views
     * may be absent from a custom layout, so each use is null-checked.
     */
    public final void createDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.AcsDialog);
        int dialogLayoutId;
        try {
            dialogLayoutId = R.layout.unisdk_dialog_tip_default;
        } catch (Throwable e){
            Log.w("AcsPlayDialog", "createDialog error " + e.getMessage());
            dialogLayoutId = R.layout.unisdk_custom_view_dialog_tip_two_button;
        }
        // Layout priority, from lowest to highest: the SDK default, then a non-zero
        // customizeDialogXmlId from the start config, then a non-zero Builder layout id. For
        // example, a config id with a Builder id of 0 uses the config layout; any non-zero Builder
        // id replaces both.
        StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        DialogUIConfig dialogUIConfig = null;
        if (startConfig != null && startConfig.getDialogUIConfig() != null){
            Log.i("AcsPlayDialog", "customize dialog style by upLayer ");
            dialogUIConfig = startConfig.getDialogUIConfig();
            if (dialogUIConfig.customizeDialogXmlId != 0) {
                Log.d("AcsPlayDialog", "customize dialog style by upLayer " + dialogUIConfig.customizeDialogXmlId);
                dialogLayoutId = dialogUIConfig.customizeDialogXmlId;
            }
        }
        if (dialogLayout != 0){
            dialogLayoutId = dialogLayout;
        }
        Log.d("AcsPlayDialog","createDialog dialogLayoutId " + dialogLayoutId);
        // Inflated without a parent; the AlertDialog adopts the view later through setView.
        View view = View.inflate(context,dialogLayoutId,null);
        TextView tvTitle = view.findViewById(R.id.sq_cloudplay_msg_dialog_title);
        TextView tvContent = view.findViewById(R.id.sq_cloudplay_msg_dialog_content);
        View twoButtonLayout = view.findViewById(R.id.sq_cloudplay_msg_dialog_two_button);
        TextView tvOk = view.findViewById(R.id.sq_cloudplay_msg_dialog_ok);
        TextView tvCancel = view.findViewById(R.id.sq_cloudplay_msg_dialog_cancel);
        // Single-button mode is chosen when either button text is null or empty. For example,
        // confirm text "OK" with no cancel text hides the two-button row and uses the standalone
        // ok view as confirmView.
        if (TextUtils.isEmpty(cancelText) || TextUtils.isEmpty(confirmText)){
            if (twoButtonLayout != null){
                twoButtonLayout.setVisibility(View.GONE);
            }
            if (tvOk != null){
                tvOk.setVisibility(View.VISIBLE);
            }
            // In single-button mode the confirm role belongs to the ok view and takes okColor. In
            // two-button mode it belongs to the confirm view and takes confirmColor.
            confirmView = view.findViewById(R.id.sq_cloudplay_msg_dialog_ok);
            if (confirmView != null && dialogUIConfig != null){
                if (!TextUtils.isEmpty(dialogUIConfig.okColor)){
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so configured colours must be in a format it accepts.
                    confirmView.setTextColor(Color.parseColor(dialogUIConfig.okColor));
                }
                // setTextSize(float) interprets the value as sp. A size of 0 or below keeps the
                // layout's own size.
                if (dialogUIConfig.buttonTextSizeSp > 0){
                    confirmView.setTextSize(dialogUIConfig.buttonTextSizeSp);
                }
            }
        }else {
            if (twoButtonLayout != null){
                twoButtonLayout.setVisibility(View.VISIBLE);
            }
            if (tvOk != null){
                tvOk.setVisibility(View.GONE);
            }
            confirmView = view.findViewById(R.id.sq_cloudplay_msg_dialog_confirm);
            if (confirmView != null && dialogUIConfig != null){
                if (!TextUtils.isEmpty(dialogUIConfig.confirmColor)){
                    confirmView.setTextColor(Color.parseColor(dialogUIConfig.confirmColor));
                }
                if (dialogUIConfig.buttonTextSizeSp > 0){
                    confirmView.setTextSize(dialogUIConfig.buttonTextSizeSp);
                }
            }
            if (tvCancel != null && dialogUIConfig != null){
                if (!TextUtils.isEmpty(dialogUIConfig.cancelColor)){
                    tvCancel.setTextColor(Color.parseColor(dialogUIConfig.cancelColor));
                }
                if (dialogUIConfig.buttonTextSizeSp > 0){
                    tvCancel.setTextSize(dialogUIConfig.buttonTextSizeSp);
                }
            }
        }
        // Looked up in both modes. It keeps the layout's own visibility until setCountdown is
        // called.
        countdownView = view.findViewById(R.id.sq_cloudplay_msg_dialog_count_down);
        // Container that a custom view replaces the contents of.
        ViewGroup mParent = view.findViewById(R.id.parent);
        if (dialogUIConfig != null){
            if (tvTitle != null) {
                if (!TextUtils.isEmpty(dialogUIConfig.titleColor)){
                    tvTitle.setTextColor(Color.parseColor(dialogUIConfig.titleColor));
                }
                if (dialogUIConfig.titleTextSizeSp > 0){
                    tvTitle.setTextSize(dialogUIConfig.titleTextSizeSp);
                }
            }
            if (tvContent != null) {
                if (!TextUtils.isEmpty(dialogUIConfig.contentColor)){
                    tvContent.setTextColor(Color.parseColor(dialogUIConfig.contentColor));
                }
                if (dialogUIConfig.contentTextSizeSp > 0){
                    tvContent.setTextSize(dialogUIConfig.contentTextSizeSp);
                }
            }
            // A non-empty titleAlert from the config overrides the Builder's title. It only takes
            // effect in the non-custom-view branch, where the title is bound.
            if (!TextUtils.isEmpty(dialogUIConfig.titleAlert)){
                title = dialogUIConfig.titleAlert;
            }
        }
        // Tapping the root view outside any child that handles its own clicks dismisses the dialog
        // and fires the cancel listener, but only when the dialog is cancelable.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cancelable) return;
                // dialog is assigned further down in this method; a click can only arrive after
                // show(), so the field is set by then.
                dialog.dismiss();
                if (cancelListener == null) return;
                cancelListener.onClick(dialog);
            }
        });


        // A custom view replaces every child of the container. It is detached from any previous
        // parent first, because ViewGroup.addView throws if the child already has a parent. In
        // this branch no texts or click listeners are applied to the title, content or button
        // views.
        if (customView != null && mParent != null) {
            mParent.removeAllViews();
            ViewParent parent = customView.getParent();
            if (parent != null) ((ViewGroup) parent).removeView(customView);
            mParent.addView(customView);
        } else {
            if (tvCancel != null) {
                // The cancel text is set even in single-button mode, where the two-button row is
                // hidden.
                tvCancel.setText(cancelText);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs. The dismiss listener
                        // set below therefore fires as well, and the callback receives an already
                        // dismissed dialog.
                        dialog.dismiss();
                        if (cancelListener == null) return;
                        cancelListener.onClick(dialog);
                    }
                });
            }
            if (confirmView != null) {
                confirmView.setText(confirmText);
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (confirmListener == null) return;
                        confirmListener.onClick(dialog);
                    }
                });
            }

            if (tvContent != null) {
                tvContent.setText(content);
            }
            if (tvTitle != null) {
                // An empty title falls back to the default tips title string resolved through
                // HotFixHandler.
                tvTitle.setText(TextUtils.isEmpty(title) ?
                        HotFixHandler.getString(R.string.unisdk_dialog_tips_title) : title);
            }
            if(confirmView != null){
                confirmView.setText(confirmText);
            }
        }

        // The cancelable flag is applied both to the builder and to the created dialog. With the
        // Builder default of false, neither the back key nor a touch outside closes it.
        dialogBuilder.setView(view);
        // 默认不可点击返回按键关闭diallog
        dialogBuilder.setCancelable(cancelable);

        dialog = dialogBuilder.create();
        // 默认不可以点击失去焦点关闭dialog
        dialog.setCancelable(cancelable);
        // A transparent window background lets the inflated layout draw its own shape. The
        // MATCH_PARENT width here is later replaced by WRAP_CONTENT in show().
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // The window starts non-focusable. show() clears the flag only after hiding the navigation
        // bar and applying its layout attributes, so the dialog takes input focus after those
        // settings are in place.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // On dismiss the caller's listener runs first. The navigation bar is then hidden again on
        // the host Activity's window, or on the dialog's own window when the context is not an
        // Activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null!=dismissListener) dismissListener.onDismiss(dialog);
                Window window;
                if (context != null && context instanceof Activity) {
                    window = ((Activity)context).getWindow();
                } else {
                    window = CloudPlayerDialog.this.dialog.getWindow();
                }
                Utils.hideNavigationBar(window);

            }
        });
    }

    /**
     * Simulates a tap on the confirm button, running its handler: dismiss, then the confirm
     * listener. It has no effect before show(), and in the custom-view branch this class attaches
     * no handler to confirmView.
     */
    public void autoClickConfirm() {
        if (confirmView != null) {
            confirmView.performClick();
        }
    }

    /**
     * Order matters: build, bail out if the Activity is finishing, show, hide the navigation bar,
     * adjust the window layout, and only then allow focus.
     */
    public void show() {
        createDialog();

        if (null == dialog) {
            Log.e("AcsPlayDialog","createDialog error, dialog is null");
            return;
        }

        // When the host Activity is finishing, the dialog is built but never shown.
        if (null != context && context instanceof Activity && ((Activity) context).isFinishing()){
            return;
        }

        dialog.show();
        Window window = dialog.getWindow();
        // 设置虚拟键盘自动隐藏
        Utils.hideNavigationBar(window);
        WindowManager.LayoutParams attrs = window.getAttributes();
        // On Android P and later the window may extend into the display cutout on short edges and
        // lay out full screen behind the system bars. The cutout mode is written into attrs here
        // and applied by the setAttributes call below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if (null != attrs) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Width and height are both set to WRAP_CONTENT, replacing the MATCH_PARENT width set in
        // createDialog.
        if (null != attrs) {
            attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attrs);
        }
        // Removes the FLAG_NOT_FOCUSABLE set in createDialog, so the shown dialog can receive key
        // and touch focus.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    /**
     * Returns false until show() has built a dialog.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * Has no effect before show() other than logging.
     */
    public void dismiss() {
        if (dialog == null) {
            Log.e("AcsPlayDialog", "dismiss error, dialog is null");
            return;
        }

        dialog.dismiss();
    }

    /**
     * Receives the AlertDialog the click came from. From the button handlers, it has already been
     * dismissed.
     */
    public interface DialogListener {
        void onClick(AlertDialog dialog);
    }

    /**
     * Collects options in public fields. build() hands the Builder to the dialog's constructor,
     * which reads them through the static getters. cancelable defaults to false, and a layoutId of
     * 0 means no layout override.
     */
    public static final class Builder {
        public String title;
        public int icon = R.drawable.unisdk_ic_bell_white;
        public CharSequence content;
        public DialogListener cancelListener;
        public DialogListener confirmListener;
        public String cancelText;
        public String confirmText;
        public Context context;
        public View customView;
        public boolean cancelable = false;
        public DialogInterface.OnDismissListener dismissListener;
        public int layoutId;

        public Builder(Context context) {
            this.context = context;
        }

        public CloudPlayerDialog build() {
            return new CloudPlayerDialog(this);
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * Together with cancel(), decides single- versus two-button mode: both must be non-empty
         * for two buttons.
         */
        public Builder confirm(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder confirmListener(DialogListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder cancel(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder cancelListener(DialogListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * A non-null view switches createDialog to the custom-view branch, provided the layout has
         * the parent container.
         */
        public Builder customView(View v) {
            this.customView = v;
            return this;

        }

        public Builder cancelable(boolean v) {
            this.cancelable = v;
            return this;
        }

        public Builder orientation(int orientationLandscape) {
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * A non-zero id here takes precedence over both the default layout and the start-config
         * layout.
         */
        public Builder setDialogLayout(int v) {
            this.layoutId = v;
            return this;
        }

        public static View getCustomView(Builder builder) {
            return builder.customView;
        }

        public static DialogInterface.OnDismissListener getDismissListener(Builder builder) {
            return builder.dismissListener;
        }

        public static int getIcon(Builder builder) {
            return builder.icon;
        }

        public static String getCancelText(Builder builder) {
            return builder.cancelText;
        }

        public static DialogListener getCancelListener(Builder builder) {
            return builder.cancelListener;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static String getConfirmText(Builder builder) {
            return builder.confirmText;
        }

        public static DialogListener getConfirmListener(Builder builder) {
            return builder.confirmListener;
        }

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static CharSequence getContent(Builder builder) {
            return builder.content;
        }

        public static boolean isCancelable(Builder builder) {
            return builder.cancelable;
        }

        public static int getLayoutId(Builder builder) {
            return builder.layoutId;
        }
    }
}
