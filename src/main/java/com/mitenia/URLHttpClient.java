package com.mitenia;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The client: holds the settings, the interceptors and the thread pool, and runs each Request as a Call.
 * Answers of enqueued requests are delivered on the main thread.
 */
public class URLHttpClient {

    protected final int connectTimeOutMillis;

    protected final int readTimeOutMillis;

    protected final EventListener.Factory eventListenerFactory;

    protected final List<Interceptor> interceptors;

    protected final ConnectionPool connectionPool = new ConnectionPool();

    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected final AtomicLong requestIdAtomic = new AtomicLong(1);

    private URLHttpClient(Builder builder) {
        this.connectTimeOutMillis = builder.connectTimeOutMillis;
        this.readTimeOutMillis = builder.readTimeOutMillis;
        this.eventListenerFactory = builder.eventListenerFactory;
        this.interceptors = builder.interceptors;
        HttpConstant.isOpenLog = builder.openLog;
    }

    /**
     * Synchronous request, on the calling thread
     */
    public Response execute(Request request) {
        HttpUtil.checkThrowNullPointException(request, HttpConstant.EXCEPTION_MSG_REQUEST_NULL);
        return request.execute(this);
    }

    /**
     * Asynchronous request, the callback runs on the main thread
     */
    public void enqueue(Request request, CallBack callBack) {
        HttpUtil.checkThrowNullPointException(request, HttpConstant.EXCEPTION_MSG_REQUEST_NULL);
        request.enqueue(this, callBack);
    }

    public void release() {
        connectionPool.shutDown();
        handler.removeCallbacksAndMessages(null);
    }

    public static class Builder {

        private int connectTimeOutMillis = HttpConstant.CONNECT_TIME_OUT;

        private int readTimeOutMillis = HttpConstant.READ_TIME_OUT;

        private EventListener.Factory eventListenerFactory;

        private final List<Interceptor> interceptors = new ArrayList<>();

        private boolean openLog;

        public Builder connectTimeOut(int timeOut, TimeUnit unit) {
            connectTimeOutMillis = HttpUtil.toMillis(timeOut, unit);
            return this;
        }

        public Builder readTimeOut(int timeOut, TimeUnit unit) {
            readTimeOutMillis = HttpUtil.toMillis(timeOut, unit);
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory factory) {
            eventListenerFactory = factory;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            HttpUtil.checkThrowNullPointException(interceptor, HttpConstant.EXCEPTION_MSG_INTERCEPTOR_NULL);
            interceptors.add(interceptor);
            return this;
        }

        public Builder openLog(boolean openLog) {
            this.openLog = openLog;
            return this;
        }

        public URLHttpClient build() {
            return new URLHttpClient(this);
        }
    }
}
