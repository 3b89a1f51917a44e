/*
 * Declares the speed shield check, which reads its arguments from a Bundle, returns a String and
 * takes an optional ResponseCallback.
 */
package com.zallevan.client.request.cpc.speedshieldapi;

import android.os.Bundle;

import com.zallevan.client.request.cpc.ApiReq;
import com.sq.api.core.callbak.ResponseCallback;

public interface SpeedShieldApiReq extends ApiReq {

    /**
     * 请求加速盾校验
     *
     * @return 结果
     */
    String checkSpeedShield(Bundle params, ResponseCallback callback);

}
