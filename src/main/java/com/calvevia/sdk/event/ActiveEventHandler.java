package com.calvevia.sdk.event;

import android.app.Activity;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constant.UrlHome;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.module.ClientInfoWrapper;
import com.calvevia.sdk.utils.CharUtils;
import com.calvevia.sdk.utils.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活事件上报
 */
public class ActiveEventHandler {

    public static void reportActive(Activity activity) {
        Map<String, Object> data = new HashMap<>();
        data.put("appid", Configurationer.getInstance().getGame_appid());
        data.put("channel", Configurationer.getInstance().getSdkchannel());
        data.put("device", UUIDUtils.getUniqueID(activity));
        String params = CharUtils.getSortString(data);
        RequestBase request = new RequestBase();
        request.setClientInfo(ClientInfoWrapper.getHeader(activity));
        request.setParams(params + "&sign=" + com.calvevia.sdk.net.Utils.sign(params));
        request.setMethod("POST");
        request.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        request.setUrlString(UrlHome.ACTIVE_URL);
        RequestManager.getInstance().excute(new HttpClient(), request, new Response() {
            @Override
            public void onSuccess(int status, String headers, String body) {
                Logger.debug().i("active reported");
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.dev().i("active report failed " + code + " " + msg);
            }
        });
    }
}
