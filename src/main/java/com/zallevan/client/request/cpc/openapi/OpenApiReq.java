/*
 * Lists the openapi calls: start-flow config, SDK fix version and install reporting, user
 * registration and lookup, and creating, listing and recovering a user's cloud machines. Each
 * takes a Bundle of arguments and a ResponseCallback, and all return String except
 * fetchClientToken, which returns Boolean.
 */
package com.zallevan.client.request.cpc.openapi;

import android.os.Bundle;

import com.zallevan.client.request.cpc.ApiReq;
import com.sq.api.core.callbak.ResponseCallback;

/**
 * openapi 能力集
 */
public interface OpenApiReq extends ApiReq {
    /**
     * In OpenApiReqImpl, a non-null callback makes most calls enqueue the request and return an
     * empty string at once, while a null one runs the request synchronously.
     */
    String getInit(Bundle params, ResponseCallback sdkCallback);

    String getSdkFixVersionInfo(Bundle params, ResponseCallback sdkCallback);

    /**
     * 为用户创建上云机
     *
     * @return 结果
     */
    String createUserPhone(Bundle params, ResponseCallback sdkCallback);

    /**
     * 查询用户拥有的上云机列表
     *
     * @return 结果
     */
    String queryUserPhonePage(Bundle params, ResponseCallback sdkCallback);


    /**
     * 申请接入令牌
     *
     * @return 结果
     */
    Boolean fetchClientToken(Bundle params, ResponseCallback sdkCallback);

    /**
     * 获取某个用户是否有可用数量
     *
     * @return 结果
     */
    String getUserAccess(Bundle params, ResponseCallback sdkCallback);

    /**
     * 注册用户
     *
     * @return 结果
     */
    String registerUser(Bundle params, ResponseCallback sdkCallback);

    /**
     * 上报sdk安装结果
     *
     * @return 结果
     */
    String reportSdkInstallResult(Bundle params, ResponseCallback sdkCallback);

    String recoverUserPhone(Bundle params, ResponseCallback sdkCallback);

    String getUserIdByPhoneNumber(Bundle params, ResponseCallback sdkCallback);
}
