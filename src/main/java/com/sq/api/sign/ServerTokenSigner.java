package com.sq.api.sign;

import com.sq.api.AppConfig;

import java.util.Map;

public class ServerTokenSigner extends BaseSigner {

    @Override
    public void addExtras(Map<String, String> headers, AppConfig appConfig) {
        super.addExtras(headers, appConfig);
        headers.put("SERVER_TOKEN", appConfig.getToken());
    }
}
