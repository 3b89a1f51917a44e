/*
 * BaseSigner variant that also sends the configured token as a SERVER_TOKEN header, next to
 * USER_TOKEN.
 */
package com.sq.api.sign;

import com.sq.api.ApiConfig;

import java.util.Map;

public class ServerTokenSigner extends BaseSigner {

    @Override
    public void addExtras(Map<String, String> headers, ApiConfig appConfig) {
        super.addExtras(headers, appConfig);
        headers.put("SERVER_TOKEN", appConfig.getToken());
    }
}
