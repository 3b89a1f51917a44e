/*
 * Receives a request's result or error; onProgress is optional and does nothing by default.
 */
package com.zallevan.client.api;

public interface IRequestListener {

    void onError(String message);

    default void onProgress(String key, float percent) {}

    void onSuccess(String result);

}
