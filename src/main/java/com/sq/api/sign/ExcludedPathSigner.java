/*
 * BaseSigner variant that takes its excluded path set from the caller. It adds server token, user
 * id and client token headers to every signed request.
 */
package com.sq.api.sign;

import com.sq.api.ApiConfig;

import java.util.HashSet;
import java.util.Map;

public class ExcludedPathSigner extends BaseSigner {
    public ExcludedPathSigner(HashSet<String> excludedPaths) {
        this.excludedPaths = excludedPaths;
    }

    @Override
    public void addExtras(Map<String, String> headers, ApiConfig appConfig) {
        super.addExtras(headers, appConfig);
        headers.put("SERVER_TOKEN", appConfig.getToken());
        headers.put("USER_ID", appConfig.getUserId());
        headers.put("CLIENT_TOKEN", appConfig.getClientToken());
    }
}
