/*
 * Post-processes a received response, given its request and config; AesSigner uses it to decrypt
 * response data.
 */
package com.sq.api.sign;

import com.sq.api.ApiConfig;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;

public interface ResponseProcessor {
    void process(HttpRequest request, ApiConfig appConfig, HttpResponse response);
}
