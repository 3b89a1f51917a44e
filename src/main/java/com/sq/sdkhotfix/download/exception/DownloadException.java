package com.sq.sdkhotfix.download.exception;

/**
 * 下载异常基类
 */
public class DownloadException extends Exception {

    public final int code;

    public DownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
