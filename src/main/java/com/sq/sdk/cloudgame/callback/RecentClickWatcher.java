package com.sq.sdk.cloudgame.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 监听系统的最近任务键与 Home 键（ACTION_CLOSE_SYSTEM_DIALOGS 的 reason）
 */
public class RecentClickWatcher {

    public Context context;
    public BroadcastReceiver receiver;

    public interface Listener {
        default void onRecentClick() {
        }

        default void onHomeClick() {
        }

        default void onOtherClick() {
        }
    }

    public RecentClickWatcher(Context context, final Listener listener) {
        this.context = context;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || listener == null) {
                    return;
                }
                String reason = intent.getStringExtra("reason");
                if ("recentapps".equals(reason)) {
                    listener.onRecentClick();
                } else if ("homekey".equals(reason)) {
                    listener.onHomeClick();
                } else {
                    listener.onOtherClick();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
