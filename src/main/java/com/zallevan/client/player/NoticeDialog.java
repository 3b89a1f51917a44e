package com.zallevan.client.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The SDK's one-button notice (announcements, start failures): an AlertDialog whose button calls the Listener. */
public class NoticeDialog extends AlertDialog {

    public interface Listener {
        void onClick(AlertDialog dialog);
    }

    public NoticeDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private int icon;
        private CharSequence title;
        private CharSequence message;
        private CharSequence buttonText;
        private Listener listener;
        private boolean cancelable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setButtonText(CharSequence buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public NoticeDialog build() {
            final NoticeDialog dialog = new NoticeDialog(activity);
            if (icon != 0) {
                dialog.setIcon(icon);
            }
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setButton(BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onClick(dialog);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }
    }
}
