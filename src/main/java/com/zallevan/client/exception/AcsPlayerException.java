/*
 * Unchecked exception that carries an error code, raw origin data and code, and a message, plus an
 * optional request URL, headers and body. Constructors chain down to the four-argument one, which
 * fills in code -1 and empty strings for omitted values. The request fields stay null until the
 * chaining setters, which return this, are called, as in new AcsPlayerException(500,
 * msg).setRequestUrl(url).
 */
package com.zallevan.client.exception;

public class AcsPlayerException extends RuntimeException {
    public int code = -1;
    public String message;
    public String originData;
    public String originCode;

    public String requestUrl;
    public String requestHeaders;
    public String requestBody;

    public AcsPlayerException(String message) {
        this(-1, message);
    }

    public AcsPlayerException(int code, String message) {
        this(code, message, "");
    }

    public AcsPlayerException(int code, String message, String originData) {
        this(code, message, originData, "");
    }

    public AcsPlayerException(int code, String message, String originData, String originCode) {
        super(message);
        this.code = code;
        this.message = message;
        this.originData = originData;
        this.originCode = originCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the stored field, which holds the same value passed to super, so both views agree
     * unless the public field is reassigned.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getOriginData() {
        return originData;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getRequestHeaders() {
        return requestHeaders;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public AcsPlayerException setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public AcsPlayerException setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    public AcsPlayerException setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }
}
