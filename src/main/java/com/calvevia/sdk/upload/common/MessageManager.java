/*
 * Sends a role record to the server. uploadRole signs the JSON text with Utils.rsaSign,
 * URL-encodes the result as UTF-8 and puts it with a fixed API version into a parameter map.
 * upload then passes that map to a new MessageUploader, with a URL chosen by the from flag. The
 * outcome is only logged through the callback, and nothing is returned to the caller.
 */
package com.calvevia.sdk.upload.common;

import com.calvevia.sdk.constant.UrlHome;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.provider.RequestProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageManager {

    /**
     * Created on the first getInstance call and reused after that; it holds no other state.
     */
    private static MessageManager messageManager;

    public static MessageManager getInstance() {
        if (messageManager == null) {
            messageManager = new MessageManager();
        }
        return messageManager;
    }

    public void uploadRole(JSONObject roleObject, int from) {
        Map<String, Object> data = new HashMap<>();
        try {
            data.put("APIVersion", "0.6.0");
            // If encoding throws, the message key is never added, and the map still goes to upload
            // carrying only APIVersion.
            data.put("message", URLEncoder.encode(Utils.rsaSign(roleObject.toString()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        upload(data, from);
    }


    /**
     * 多参数编码提交统一封装
     */
    private void upload(Map<String, Object> data, int from) {
        // A new uploader is made for each call, so its stored map, URL and retry state belong to
        // this one upload.
        RequestProvider<String> messageUploader = new MessageUploader();
        RequestProvider.Callback<String> callback = new RequestProvider.Callback<String>() {
            @Override
            public void onComplete(String message) {
                Logger.debug().i("role update success");
            }

            @Override
            public void onFiled(int code, String msg, HashMap<String, Object> userInfo) {
                Logger.debug().i("role update failed code:" + code + "msg" + msg);
            }
        };

        // A from of 0 selects UrlHome.REGISTER_URL; every other value, negative ones included,
        // selects UrlHome.REAL_INFORMATION_UEL.
        if (from == 0) {
            messageUploader.setUrl(UrlHome.REGISTER_URL);
        } else {
            messageUploader.setUrl(UrlHome.REAL_INFORMATION_UEL);
        }

        messageUploader.startRequest(data, callback);
    }
}
