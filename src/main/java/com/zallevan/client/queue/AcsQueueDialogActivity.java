/*
 * Shows a dialog-style Activity that mirrors a cloud app queue's state and lets the user quit,
 * wait, switch queues or enter the game. Each state arrives as an Intent whose "handle" extra
 * names it. It can come from startQueueDialog, onNewIntent or a broadcast caught by the inner
 * receiver, and all three routes end in handleIntent, which rewrites one shared set of views. User
 * choices go to the CloudAppQueueHelper instance or the AcsQueue singleton. A main-looper Handler
 * counts down the ready state, and the receiver's registration is reported to the default UI
 * listener on create and destroy.
 */
package com.zallevan.client.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.client.api.CloudAppDefaultQueueUiListener;
import com.zallevan.client.api.CloudAppQueueHelper;
import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.widget.GifView;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.lang.reflect.Method;

public class AcsQueueDialogActivity extends Activity {
    public String TAG = "AcsQueueDialogActivity";

    /**
     * This one helper instance handles every poll, start, quit and refuse call for the life of
     * this Activity.
     */
    public final CloudAppQueueHelper queueHelper = new CloudAppQueueHelper();

    /**
     * Set in onCreate; unregisterQueueReceiver skips the unregister call while it is still null.
     */
    public QueueReceiver queueReceiver;

    public GifView loadingView;
    public TextView indexView;
    public View queueSpaceView;
    public LinearLayout queueContainer;
    public TextView contentView;
    public TextView cancelButton;
    public TextView confirmButton;
    public TextView queueLabelView;
    public ImageView backgroundView;
    public TextView errMsgView;
    // Counts down the seconds left to enter the game; on zero the queue slot is refused and the queue quit
    public Handler queueHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The payload is the count carried by this tick, boxed as an Integer; showReady starts
            // it at 60.
            int count = (Integer) msg.obj;
            count--;
            // Trace: 60 arrives and becomes 59, a message with 59 is posted one second later, and
            // the button reads 59. When a message carrying 1 arrives, count hits 0 and the dialog
            // closes, so the player gets about 59 seconds.
            if (count == 0) {
                // Drops any pending tick so the countdown cannot act again once it has ended.
                removeCallbacksAndMessages(null);
                AcsQueueDialogActivity.this.finish();
                refuseQueue();
                quitQueue();
            } else {
                sendMessageDelayed(obtainMessage(0, count), 1000);
            }
            // This runs on both branches, so the closing tick still sets the text with 0.
            confirmButton.setText(String.format(getString(R.string.streamsdk_ui_enter_game), count));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streamsdk_view_dialog_queue);
        // Together with the empty onBackPressed, this means only the buttons or a state that
        // finishes can close the dialog.
        setFinishOnTouchOutside(false);

        // The receiver lets later queue states reach this open instance as broadcasts.
        registerQueueReceiver();
        // Called after setContentView so the dialog spans the full width and takes its height from
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a later start is routed to this existing instance, its state is applied through the
        // same path as the first one.
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and then reporting false undo the two steps done in registerQueueReceiver.
        unregisterQueueReceiver();
        setRegisterStatus(false);
        if (this.loadingView != null) {
            this.loadingView.pause();
        }
        // Removing pending ticks stops the countdown from refusing and quitting the queue after
        // the Activity is gone.
        queueHandler.removeCallbacksAndMessages(null);
        queueHandler = null;
    }

    private void bindViews() {
        this.loadingView = findViewById(R.id.queue_loading);
        this.indexView = findViewById(R.id.queue_index);
        this.queueSpaceView = findViewById(R.id.queue_space);
        this.queueContainer = findViewById(R.id.queue_container);
        this.contentView = findViewById(R.id.dialog_content);
        this.cancelButton = findViewById(R.id.dialog_cancel);
        this.confirmButton = findViewById(R.id.dialog_confirm);
        LinearLayout parent = findViewById(R.id.parent);
        queueLabelView = findViewById(R.id.queue_label);
        this.errMsgView = findViewById(R.id.err_msg);
        this.backgroundView = findViewById(R.id.queue_background);
    }

    private void handleIntent(Intent intent) {
        final Bundle bundle = intent.getExtras();
        // The "handle" string names the state; the first switch maps it to an int and the second
        // acts on that int.
        String action = bundle.getString("handle");
        int actionInt = -1;
        switch (action) {
            case "switch":
                actionInt = 1;
                break;

            case "queuing":
                actionInt = 2;
                break;

            case "onTurn":
                actionInt = 3;
                break;

            case "failure":
                actionInt = 4;
                break;

            case "onPlaying":
                actionInt = 5;
                break;

            case "join":
                actionInt = 0;
                break;

        }
        switch (actionInt) {
            case 0:
                // For example, queueIndex 3 shows position "3", while 1, 0 or a missing value (-1)
                // shows the spinner with no number.
                int index = bundle.getInt("queueIndex", -1);
                if (index > 1) {
                    showQueueIndex(this, index);
                } else {
                    showQueuing(this);
                }
                break;
            case 1:
                showSwitchQueue(this, bundle);
                break;
            case 2:
                // Falls back to position 1 when "index" is absent.
                showQueueIndex(this, bundle.getInt("index", 1));
                break;
            case 3:
                // A missing "optimal" flag counts as true, which selects the refuse-and-quit
                // cancel behaviour.
                showReady(this, bundle.getBoolean("optimal", true));
                break;
            case 4:
                // Only the message string is shown; the code is passed through but the error view
                // does not display it.
                showError(this, bundle.getInt("code", 5021000), bundle.getString("message"));
                break;
            // "onPlaying" maps to 5, and an unrecognised action stays -1; both land here and close
            // the dialog.
            default:
                finishActivity(bundle);
                break;

        }
    }

    /**
     * These four wrappers are the only places this file calls queueHelper.
     */
    private void pollQueue() {
        queueHelper.pollingQueue();
    }

    private void startPlay() {
        queueHelper.startPlay(null);
    }

    private void quitQueue() {
        queueHelper.quitQueue(true);
    }

    private void refuseQueue() {
        queueHelper.refusedQueue();
    }

    /**
     * This state does not finish the dialog; it stays up until the next state intent redraws it.
     * Cancel hands the received bundle to AcsQueue, and confirm polls again.
     */
    private void showSwitchQueue(Context context, Bundle bundle) {
        this.confirmButton.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.cancelButton.setText(R.string.streamsdk_ui_switch_queue);
        this.confirmButton.setText(R.string.streamsdk_ui_waiting_again);
        this.contentView.setText(R.string.streamsdk_ui_switch_queue_tip);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AcsQueue.getInstance().switchQueue(bundle);
            }
        });
        this.confirmButton.setOnClickListener(v -> pollQueue());
    }

    /**
     * All states share the same views, so this hides the error, background, confirm and label
     * views that an earlier state may have shown.
     */
    private void showQueuing(Context context) {
        this.errMsgView.setVisibility(View.GONE);
        this.backgroundView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        queueSpaceView.setVisibility(View.GONE);
        this.queueLabelView.setVisibility(View.GONE);
        loadingView.play();
        this.contentView.setVisibility(View.VISIBLE);
        this.indexView.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.queueContainer.setVisibility(View.VISIBLE);
        // Clears text left over from an earlier position or error.
        this.indexView.setText("");
        this.errMsgView.setText("");
        cancelButton.setText(R.string.streamsdk_ui_quit_queue);
        this.contentView.setText(R.string.streamsdk_ui_queuing);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcsQueueDialogActivity.this.finish();
                quitQueue();
            }
        });
    }

    /**
     * Shows every queue view whatever the previous state hid, so it can follow the spinner or
     * error layouts.
     */
    private void showQueueIndex(Context context, int index) {
        confirmButton.setVisibility(View.VISIBLE);
        queueSpaceView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        queueContainer.setVisibility(View.VISIBLE);
        queueLabelView.setVisibility(View.VISIBLE);
        indexView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        indexView.setText(index + "");
        cancelButton.setText(R.string.streamsdk_ui_quit_queue);
        confirmButton.setText(R.string.streamsdk_dialog_queue_know);
        // The tip resource takes the index as its format argument and is parsed as HTML, so markup
        // in the string styles the text.
        this.contentView.setText(Html.fromHtml(String.format(getString(R.string.streamsdk_dialog_queuing_tip), index)));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcsQueueDialogActivity.this.finish();
                quitQueue();
            }
        });
        // Confirm hides the dialog but stays in the queue. Only a CloudAppDefaultQueueUiListener
        // is told it went to the background; other listener types get no call.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcsQueueDialogActivity.this.finish();
                CloudAppQueueListener listener = AcsQueue.getInstance().getListener();
                if (listener instanceof CloudAppDefaultQueueUiListener) {
                    ((CloudAppDefaultQueueUiListener) listener).onQueuingBackground();
                }
            }
        });
    }

    /**
     * Only the confirm, container and label views change visibility here; the rest keep whatever
     * the previous state set.
     */
    private void showReady(Context context, boolean optimal) {
        confirmButton.setVisibility(View.VISIBLE);
        queueContainer.setVisibility(View.INVISIBLE);
        queueLabelView.setVisibility(View.GONE);

        // The countdown handler replaces this label each second with the formatted remaining
        // count.
        confirmButton.setText(R.string.streamsdk_ui_enter_game);
        if (optimal) {
            cancelButton.setText(R.string.streamsdk_ui_queue_cancel);
            contentView.setText(R.string.streamsdk_toast_queue_ready_tip);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AcsQueueDialogActivity.this.finish();
                    refuseQueue();
                    quitQueue();
                }
            });
        } else {
            cancelButton.setText(R.string.streamsdk_ui_waiting_again);
            contentView.setText(R.string.streamsdk_toast_queue_ready_opt_tip);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown stops first so it cannot quit the queue after the user chose
                    // to wait. The spinner is shown, this slot is refused, and polling asks for
                    // another turn.
                    queueHandler.removeCallbacksAndMessages(null);
                    showQueuing(AcsQueueDialogActivity.this);
                    refuseQueue();
                    pollQueue();
                }
            });
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcsQueueDialogActivity.this.finish();
                startPlay();
            }
        });
        // Removing queued ticks first keeps a repeated "onTurn" from running two countdowns that
        // would each decrement the shown count.
        queueHandler.removeMessages(0);
        // sendToTarget posts with no delay, so the first decrement happens at once and the button
        // shows 59 immediately.
        queueHandler.obtainMessage(0, 60).sendToTarget();
    }

    private void showError(Context context, int failType, String tip) {
        this.indexView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.GONE);
        this.queueSpaceView.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.queueLabelView.setVisibility(View.GONE);

        // The error layout keeps only the message, background image and one acknowledging button,
        // which quits the queue.
        this.loadingView.setVisibility(View.INVISIBLE);
        this.queueContainer.setVisibility(View.INVISIBLE);
        // The animation is paused as well as hidden, since the loading view stays INVISIBLE and
        // not GONE.
        this.loadingView.pause();
        this.errMsgView.setVisibility(View.VISIBLE);
        this.backgroundView.setVisibility(View.VISIBLE);
        this.confirmButton.setVisibility(View.VISIBLE);
        this.confirmButton.setText(R.string.streamsdk_dialog_queue_know);

        String errTip = tip;
        errMsgView.setText(errTip);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcsQueueDialogActivity.this.finish();
                quitQueue();
            }
        });
    }

    private void finishActivity(Bundle bundle) {
        finish();
    }

    private void registerQueueReceiver() {
        queueReceiver = new QueueReceiver();
        // Only broadcasts carrying this exact action reach the receiver.
        IntentFilter filter = new IntentFilter("com.ixdevia.queue.action");
        // From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(queueReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(queueReceiver, filter);
        }
        // The listener is told only after registerReceiver has returned.
        setRegisterStatus(true);
        Log.info(TAG, "=========registerBroadCast=========");
    }

    private void unregisterQueueReceiver() {
        if (queueReceiver == null) {
            return;
        }
        unregisterReceiver(queueReceiver);
    }

    // The listener's setRegisterStatus is not public, so it is called through reflection
    private void setRegisterStatus(boolean status) {
        try {
            CloudAppQueueListener listener = AcsQueue.getInstance().getListener();
            // Returns quietly when there is no listener or it is another type. Any reflection
            // exception is printed and swallowed so create and destroy carry on.
            if (listener == null || !(listener instanceof CloudAppDefaultQueueUiListener)) {
                return;
            }
            Method declaredMethod = CloudAppDefaultQueueUiListener.class.getDeclaredMethod("setRegisterStatus", boolean.class);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(listener, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry for callers outside the Activity, using the context returned by StreamSdkQ.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when that context is not an Activity.
     */
    public static void startQueueDialog(Bundle bundle) {
        Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        Intent intent = new Intent(context, AcsQueueDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * An inner class so onReceive can call the enclosing dialog's handleIntent. It runs on the
     * main thread by default, where the views may be updated.
     */
    public class QueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    }

    /**
     * The back key is ignored, so pressing it neither closes the dialog nor leaves the queue.
     */
    @Override
    public void onBackPressed() {
    }
}
