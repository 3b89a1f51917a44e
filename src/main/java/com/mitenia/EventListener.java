package com.mitenia;

import java.io.IOException;

/**
 * Every callback is empty, so subclasses override only what they need. CallServerInterceptor fires
 * requestHeadersStart, requestHeadersEnd, connectStart, connectEnd, responseHeadersEnd and
 * responseBodyEnd, in that order. requestFailed or responseFailed ends the sequence on error.
 * Headers are written before connecting.
 */
public abstract class EventListener {

    /**
     * Factory object for creating EventListener
     */
    public interface Factory {
        /**
         * Create instance
         */
        EventListener create(Call call);
    }

    /**
     * The Call is executed
     */
    public void callStart(Call call) {
    }

    /**
     * The Call exception
     */
    public void callFailed(Call call, Throwable throwable) {
    }

    /**
     * The Call is complete
     */
    public void callEnd(Call call) {
    }

    /**
     * The Request Header write start
     */
    public void requestHeadersStart(Call call) {
    }

    /**
     * The Request Header write end
     */
    public void requestHeadersEnd(Call call, Request request) {
    }

    /**
     * Request exception
     */
    public void requestFailed(Call call, IOException ioException) {
    }

    /**
     * Respond to the Header Read the end
     */
    public void responseHeadersEnd(Call call, Response response) {
    }

    /**
     * Respond to Request body Read end
     */
    public void responseBodyEnd(Call call, Response response) {
    }

    /**
     * Respond to Request read exception
     */
    public void responseFailed(Call call, IOException e) {
    }

    /**
     * The connection to the server begins
     */
    public void connectStart(Call call) {
    }

    /**
     * Successful connection
     */
    public void connectEnd(Call call) {
    }


}
