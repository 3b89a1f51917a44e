/*
 * Receives a finished HTTP response, plus optional progress updates that do nothing unless
 * overridden.
 */
package com.sq.api.core.callbak;

import com.sq.api.core.HttpResponse;

public interface ResponseCallback {
    void onResponse(HttpResponse response);

    default void onProgress(HttpResponse response, float progress) {
    }
}
