package com.calvevia.sdk.net.module;

import android.content.Context;
import android.os.Build;

import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.config.Configurationer;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头中的客户端信息
 */
public class ClientInfoWrapper {

    public static Map<String, String> getHeader(Context context) {
        Map<String, String> header = new HashMap<>();
        header.put("X-Game-Appid", Configurationer.getInstance().getGame_appid());
        header.put("X-Channel", Configurationer.getInstance().getSdkchannel());
        header.put("X-Channel-Id", Configurationer.getInstance().getChannel_id());
        header.put("X-Sdk-Version", ChannelSdk.getInstance().getSdkVersion());
        header.put("X-Device", Build.MODEL);
        if (context != null) header.put("X-Package", context.getPackageName());
        return header;
    }
}
