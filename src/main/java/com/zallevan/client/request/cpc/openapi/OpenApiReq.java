package com.zallevan.client.request.cpc.openapi;

import android.os.Bundle;

import com.zallevan.client.request.cpc.ApiReq;
import com.sq.api.core.callbak.HttpCallback;

/**
 * openapi 能力集
 */
public interface OpenApiReq extends ApiReq {
    String getInit(Bundle params, HttpCallback sdkCallback);

    String getSdkFixVersionInfo(Bundle params, HttpCallback sdkCallback);

    /**
     * 为用户创建上云机
     *
     * @return 结果
     */
    String createUserPhone(Bundle params, HttpCallback sdkCallback);

    /**
     * 查询用户拥有的上云机列表
     *
     * @return 结果
     */
    String queryUserPhonePage(Bundle params, HttpCallback sdkCallback);


    /**
     * 申请接入令牌
     *
     * @return 结果
     */
    Boolean fetchClientToken(Bundle params, HttpCallback sdkCallback);

    /**
     * 获取某个用户是否有可用数量
     *
     * @return 结果
     */
    String getUserAccess(Bundle params, HttpCallback sdkCallback);

    /**
     * 注册用户
     *
     * @return 结果
     */
    String registerUser(Bundle params, HttpCallback sdkCallback);

    /**
     * 上报sdk安装结果
     *
     * @return 结果
     */
    String reportSdkInstallResult(Bundle params, HttpCallback sdkCallback);

    String recoverUserPhone(Bundle params, HttpCallback sdkCallback);

    String getUserIdByPhoneNumber(Bundle params, HttpCallback sdkCallback);
}
