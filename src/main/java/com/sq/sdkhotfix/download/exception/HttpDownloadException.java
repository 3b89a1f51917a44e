/*
 * Download error that carries the HTTP status as its code and puts it before the message.
 */
package com.sq.sdkhotfix.download.exception;

/** @描述: http下载异常 */
public class HttpDownloadException extends DownloadException {
    public HttpDownloadException(int statusCode, String msg) {
        super(statusCode, "statusCode: " + statusCode + ", msg: " + msg);
    }
}
