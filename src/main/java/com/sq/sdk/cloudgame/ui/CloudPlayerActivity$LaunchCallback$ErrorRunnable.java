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
public class CloudPlayerActivity$LaunchCallback$ErrorRunnable implements Runnable {
    public final CloudPlayerActivity$LaunchCallback owner;
    public final String errorMsg;
    public final StartConfig startConfig;
    public final int errorCode;

    public CloudPlayerActivity$LaunchCallback$ErrorRunnable(CloudPlayerActivity$LaunchCallback owner, String errorMsg, StartConfig startConfig, int errorCode) {
        this.owner = owner;
        this.errorMsg = errorMsg;
        this.startConfig = startConfig;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if(owner.activity.startLoadingView != null) {
            owner.activity.startLoadingView.onError(errorMsg);
        }

        //是否禁用SDK内部的错误消息提示框
        if (startConfig != null && startConfig.getDialogUIConfig() != null
                && startConfig.getDialogUIConfig().isDisableInnerErrMsgDialog) {
            Log.i(owner.activity.TAG, " isDisableAlertInnerSdk is true, Need the upLayer to do alert Dialog ");
        } else if (errorCode == 5021017) {
            LaunchHelper.launchInterrupted = true;
            String bgIdleTips = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_background_idle_msg);
            if (owner.activity.dialogUIConfig != null
                    && owner.activity.dialogUIConfig.alertTextDefine != null) {
                String customBgIdleTips = DialogUtils.getDialogCustomizeDefineText(owner.activity.dialogUIConfig.alertTextDefine.idle_background_tips);
                if (!TextUtils.isEmpty(customBgIdleTips)) {
                    bgIdleTips = customBgIdleTips;
                }
            }
            owner.activity.showAlertDialog(bgIdleTips, null, null);
        } else if (errorCode == 5021019) {
            LaunchHelper.launchInterrupted = true;
            String exitText = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_back);
            if (owner.activity.dialogUIConfig != null
                    && owner.activity.dialogUIConfig.alertTextDefine != null) {
                String customExitText = DialogUtils.getDialogCustomizeDefineText(owner.activity.dialogUIConfig.alertTextDefine.btn_exit);
                if (!TextUtils.isEmpty(customExitText)) {
                    exitText = customExitText;
                }
            }
            owner.activity.showAlertDialog(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_bad_net), HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_continue_play), exitText);
        }
        else if (CloudPlayerActivity$LaunchCallback.isRetryableError(owner, errorCode, errorMsg)) {
            owner.activity.handleRetryableError(errorCode + " : " + errorMsg);
        } else {
            owner.activity.handleLaunchError(errorCode + " : " + errorMsg);
        }
    }
}
