/*
 * Runs one request through the interceptor chain, either inline through execute or through the
 * client's connectionPool with enqueue. It reports callStart, then callEnd or callFailed, to an
 * optional EventListener made by the client's factory. An IOException is caught and stored on a
 * Response whose code stays 0, so both the listener and the callback take the failure path.
 */
package com.mitenia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class RealCall extends Call {

    private final URLHttpClient httpClient;

    private final Request request;

    private EventListener eventListener;

    protected RealCall(URLHttpClient httpClient, Request request) {
        this.httpClient = httpClient;
        this.request = request;

        // Without a factory, eventListener stays null and every listener hook is skipped.
        EventListener.Factory eventListenerFactory = httpClient.eventListenerFactory;
        if (eventListenerFactory != null) {
            this.eventListener = eventListenerFactory.create(this);
        }
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public EventListener getEventListener() {
        return eventListener;
    }

    @Override
    protected void enqueue(CallBack callBack) {
        callStart();
        // callStart fires before the work is handed to connectionPool, not inside the queued task.
        httpClient.connectionPool.execute(() -> {
            Response response = new Response();

            try {
                response = getResponseWithInterceptorChain();
            } catch (IOException e) {
                e.printStackTrace();
                response.throwable = e;
            }

            callEndOrFailed(response);

            mainThreadCallBack(httpClient, response, callBack);
        });
    }

    @Override
    protected Response execute() {
        callStart();

        Response response = new Response();

        try {
            response = getResponseWithInterceptorChain();
        } catch (IOException e) {
            e.printStackTrace();
            response.throwable = e;
        }

        callEndOrFailed(response);

        return response;
    }

    /**
     * Order matters: client interceptors run first and see the request before BridgeInterceptor,
     * HttpLoggingInterceptor and finally CallServerInterceptor at the end of the list. The list is
     * built anew for each call, and this method adds only to its own copy, not to the client's
     * list.
     */
    private Response getResponseWithInterceptorChain() throws IOException {
        List<Interceptor> interceptors = new ArrayList<>();
        if (httpClient.interceptors != null) {
            interceptors.addAll(httpClient.interceptors);
        }
        interceptors.add(new BridgeInterceptor());
        interceptors.add(new HttpLoggingInterceptor());
        interceptors.add(new CallServerInterceptor());

        RealInterceptorChain realInterceptorChain = new RealInterceptorChain(this, request, interceptors, 0);

        return realInterceptorChain.proceed(request);

    }

    private void mainThreadCallBack(URLHttpClient httpClient, Response response, CallBack callBack) {
        if (callBack == null) {
            return;
        }

        // The outcome is posted through the client's handler. Codes 200 to 299 go to onResponse;
        // anything else, including 0 after an IOException, goes to onFailure with the message and
        // throwable.
        httpClient.handler.post(() -> {
            if (HttpUtil.isSucceedRequestWithCode(response.code)) {
                callBack.onResponse(response);
            } else {
                callBack.onFailure(response.code, response.responseMessage, response.throwable);
            }
        });
    }

    private void callStart() {
        if (eventListener != null) {
            eventListener.callStart(this);
        }
    }

    private void callEndOrFailed(Response response) {
        if (eventListener == null) {
            return;
        }

        if (HttpUtil.isSucceedRequestWithCode(response.code)) {
            eventListener.callEnd(this);
        } else {
            eventListener.callFailed(this, response.throwable);
        }
    }
}
