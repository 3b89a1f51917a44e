/*
 * Declares two consumer requests that read their arguments from a Bundle and return a String; the
 * log upload URL request also takes a ResponseCallback.
 */
package com.zallevan.client.request.cpc.consumerapi;

import android.os.Bundle;

import com.zallevan.client.request.cpc.ApiReq;
import com.sq.api.core.callbak.ResponseCallback;

public interface IConsumerApiReq extends ApiReq {
    /**
     * 请求用户上云机列表
     *
     * @return 结果
     */
    String requestTelriBexList(Bundle params);


    String requestUploadLogTempUrl(Bundle params, ResponseCallback sdkCallback);

}
