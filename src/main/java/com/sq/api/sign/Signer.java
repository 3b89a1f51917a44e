package com.sq.api.sign;

import com.sq.api.AppConfig;
import com.sq.api.core.HttpRequest;

public interface Signer {


    void sign(HttpRequest request, AppConfig appConfig, SignConfig config);
}
