/*
 * Contract for signing an outgoing request in place from the app and sign configuration.
 */
package com.sq.api.sign;

import com.sq.api.ApiConfig;
import com.sq.api.core.HttpRequest;

public interface Signer {


    void sign(HttpRequest request, ApiConfig appConfig, SignConfig config);
}
