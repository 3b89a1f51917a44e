package com.sq.sdk.cloudgame.ui;

import android.text.TextUtils;

import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.galravex.telribex.R;

/**
 * 启动失败时显示错误消息
 */
public class FailureRunnable implements Runnable {
    public final CloudPlayerSdkCallback owner;
    public final String errorMsg;
    public final StartConfig startConfig;
    public final int errorCode;

    public FailureRunnable(CloudPlayerSdkCallback owner, String errorMsg, StartConfig startConfig, int errorCode) {
        this.owner = owner;
        this.errorMsg = errorMsg;
        this.startConfig = startConfig;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if(owner.playerActivity.loadingView != null) {
            owner.playerActivity.loadingView.onError(errorMsg);
        }

        //是否禁用SDK内部的错误消息提示框
        if (startConfig != null && startConfig.getDialogUIConfig() != null
                && startConfig.getDialogUIConfig().isDisableInnerErrMsgDialog) {
            Log.i(owner.playerActivity.logTag, " isDisableAlertInnerSdk is true, Need the upLayer to do alert Dialog ");
        } else if (errorCode == 5021017) {
            LaunchHelper.launchInterrupted = true;
            String bgIdleTips = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_background_idle_msg);
            if (owner.playerActivity.dialogUIConfig != null
                    && owner.playerActivity.dialogUIConfig.alertTextDefine != null) {
                String customBgIdleTips = DialogUtils.getDialogCustomizeDefineText(owner.playerActivity.dialogUIConfig.alertTextDefine.idle_background_tips);
                if (!TextUtils.isEmpty(customBgIdleTips)) {
                    bgIdleTips = customBgIdleTips;
                }
            }
            owner.playerActivity.showReconnectDialog(bgIdleTips, null, null);
        } else if (errorCode == 5021019) {
            LaunchHelper.launchInterrupted = true;
            String exitText = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_back);
            if (owner.playerActivity.dialogUIConfig != null
                    && owner.playerActivity.dialogUIConfig.alertTextDefine != null) {
                String customExitText = DialogUtils.getDialogCustomizeDefineText(owner.playerActivity.dialogUIConfig.alertTextDefine.btn_exit);
                if (!TextUtils.isEmpty(customExitText)) {
                    exitText = customExitText;
                }
            }
            owner.playerActivity.showReconnectDialog(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_bad_net), HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_continue_play), exitText);
        }
        else if (CloudPlayerSdkCallback.isIgnoredCode(owner, errorCode, errorMsg)) {
            owner.playerActivity.showBackDialog(errorCode + " : " + errorMsg);
        } else {
            owner.playerActivity.showFinishDialog(errorCode + " : " + errorMsg);
        }
    }
}
