package com.zallevan.client.api;

import android.content.Intent;
import android.os.Bundle;

import com.zallevan.client.queue.AcsQueueDialogActivity;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkQ;

import java.util.concurrent.atomic.AtomicBoolean;

public class CloudAppDefaultQueueUiListener extends
        CloudAppQueueListener {

    public static final String TAG = "AcsDefaultQueueUiListener";


    public final AtomicBoolean mBroadcastRegister = new AtomicBoolean(false);
    public final AtomicBoolean mBackground = new AtomicBoolean(false);
    public final CloudAppQueueHelper mQueueHelper = new CloudAppQueueHelper();

    public void dismissDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("handle", "onPlaying");
        Intent intent = new Intent("com.ixdevia.queue.action");
        intent.putExtras(bundle);
        StreamSdkQ.StreamSdkQ().sendBroadcast(intent);
    }

    @Override
    public void onFailure(int errorCode, String errorReason) {
        super.onFailure(errorCode, errorReason);
        Log.info(TAG, "==onFailure====code==" + errorCode + "==message==" + errorReason);
        Bundle bundle = new Bundle();
        bundle.putString("handle", "failure");
        bundle.putInt("code", errorCode);
        bundle.putString("message", errorReason);
        handleDialog(bundle);
    }

    @Override
    public void onJoinQueue(Bundle userInfo) {
        boolean fastLaunch = userInfo.getBoolean("fastLaunch");
        if (fastLaunch) {

            Log.info(TAG, "====== onJoinQueue fast launch no handle====" + Thread.currentThread().toString());
            return;
        }

        mBackground.set(false);
        Log.info(TAG, "==onJoinQueue==" + userInfo.toString());
        userInfo.putString("handle", "join");
        handleDialog(userInfo);
    }

    @Override
    public void onPlaying() {
        super.onPlaying();
        Log.info(TAG, "==onPlaying==");
        dismissDialog();
    }

    @Override
    public void onQueueTurn(Bundle bundle, boolean isTimeOut, boolean isImmediately) {
        Log.info(TAG, "==onQueueTurn==" + bundle.toString() + "==optimal==" + isTimeOut + "==immediately==" + isImmediately);
        if (isImmediately) {
            startPlay(Utils.getPlayerFragment());
        } else {
            Bundle b = new Bundle();
            b.putString("handle", "onTurn");
            b.putBoolean("optimal", isTimeOut);
            handleDialog(b);
        }
    }

    private void handleDialog(Bundle b) {
        AcsQueueDialogActivity.StreamSdkW(b);
    }

    @Override
    public void onQueuing(Bundle bundle, int queueIndex) {
        Log.info(TAG, "==onQueuing==" + bundle.toString() + "==queueIndex==" + queueIndex);
        bundle.putString("handle", "queuing");
        bundle.putInt("index", queueIndex);
        Intent intent = new Intent("com.ixdevia.queue.action");
        intent.putExtras(bundle);

        if (mBackground.get()) {
            return;
        }
        if (mBroadcastRegister.get()) {
            StreamSdkQ.StreamSdkQ().sendBroadcast(intent);
        } else {
            handleDialog(bundle);
        }
    }

    public void onQueuingBackground() {
        mBackground.set(true);
    }

    @Override
    public void onQuitQueue(Bundle info) {
        super.onQuitQueue(info);
        mBackground.set(false);
    }

    @Override
    public void onSwitchQueue(Bundle userInfo) {
        mBackground.set(false);
        Log.info(TAG, "==onSwitchQueue==" + userInfo.toString());
        userInfo.putString("handle", "switch");
        handleDialog(userInfo);
    }

    private final void setRegisterStatus(boolean isRegister) {
        mBroadcastRegister.set(isRegister);
    }

    public final void pollingQueue() {
        mQueueHelper.pollingQueue();
    }

    public final void quitQueue() {
        quitQueue(true);
    }

    public final void quitQueue(final boolean doApi) {
        mQueueHelper.quitQueue(doApi);
    }

    public final void refusedQueue() {
        mQueueHelper.refusedQueue();
    }

    public final void startPlay(PlayerFragment fragment) {
        mQueueHelper.startPlay(fragment);
    }

    public final void switchQueue(Bundle userInfo) {
        mQueueHelper.switchQueue(userInfo);
    }
}
