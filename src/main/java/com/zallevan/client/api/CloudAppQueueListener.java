/*
 * Base callbacks for queue events; subclasses must supply the join, queuing, turn and switch
 * handlers. By default a quit is reported as failure code 5021007 with a localized message, a
 * failure posts controller event 1200, and playing does nothing.
 */
package com.zallevan.client.api;

import android.os.Bundle;

import com.zallevan.client.player.CloudAppClientInternal;
import com.cylara.utils.StreamSdkQ;
import com.galravex.telribex.R;

/**
 * 使用 ： 接收排队信息,需要开发者实现UI显示 处理
 */

public abstract class CloudAppQueueListener {


    public abstract void onJoinQueue(Bundle bundle);

    public void onQuitQueue(Bundle bundle) {
        CloudAppClientInternal.postFailure(5021007, StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_quit_queue));
    }

    public void onPlaying() {
    }

    public void onFailure(int errcode, String errmsg) {
        CloudAppClientInternal.postControllerEvent(1200, (Object) null);
    }

    public abstract void onQueuing(Bundle bundle, int position);

    public abstract void onQueueTurn(Bundle bundle, boolean isTimeOut, boolean isImmediately);

    public abstract void onSwitchQueue(Bundle bundle);
}
