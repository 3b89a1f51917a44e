/*
 * Sends a parameter map as a GET request with sorted parameters and reports the result to a
 * RequestProvider callback. startRequest builds two Response handlers. The first attempt uses
 * msgResponse, whose failure schedules one retry two minutes later on the main thread. The retry
 * uses reMsgResponse, which passes a failure on to the callback. setUrl must be called before
 * startRequest, because uploadRole reads the url field at send time.
 */
package com.calvevia.sdk.upload.common;

import android.os.Handler;
import android.os.Looper;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.module.ClientInfoWrapper;
import com.calvevia.sdk.provider.RequestProvider;
import com.calvevia.sdk.utils.CharUtils;

import java.util.Map;

public class MessageUploader implements RequestProvider<String> {

    private String url;
    private Map<String, Object> roleInfo;
    private Response reMsgResponse;
    private Response msgResponse;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void startRequest(Map data, final RequestProvider.Callback callback) {
        // Kept in a field so that the delayed retry resends the same map.
        roleInfo = data;
        reMsgResponse = new Response() {
            @Override
            public void onSuccess(int status, String headers, String data) {
                callback.onComplete("upload role success");
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFiled(code, msg, null);
            }
        };

        msgResponse = new Response() {
            @Override
            public void onSuccess(int status, String headers, String data) {
                callback.onComplete("upload role success");
            }

            @Override
            public void onFailure(int code, String msg) {
                // The callback is not told about this first failure; it only hears how the retry
                // turns out.
                reUpload();
            }
        };

        uploadRole(roleInfo, msgResponse);
    }

    private void reUpload() {
        // The delay is 2 * 60 * 1000 = 120000 ms. The retry reads roleInfo and url when it runs,
        // so changes made to them before then take effect.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadRole(roleInfo, reMsgResponse);
            }
        }, 2 * 60 * 1000);
    }

    private void uploadRole(Map roleInfo, Response response) {
        RequestBase requestBase = new RequestBase();
        requestBase.setClientInfo(ClientInfoWrapper.getHeader(
                ChannelSdkManager.getInstance().getTopContext()));
        // getSortString adds _time and _nonce to the map itself. The log call on the next line
        // runs it again, so the logged string carries a newer nonce than the one that was sent.
        requestBase.setParams(CharUtils.getSortString(roleInfo));
        Logger.dev().i(CharUtils.getSortString(roleInfo));
        requestBase.setMethod("GET");
        requestBase.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        requestBase.setUrlString(url);
        requestBase.setTimeOut(10000);
        RequestManager.getInstance().excute(new HttpClient(), requestBase, response);
    }

    @Override
    public String getData() {
        return null;
    }
}
