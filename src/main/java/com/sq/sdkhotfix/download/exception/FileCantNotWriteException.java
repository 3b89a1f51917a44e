/*
 * Download error for a path that cannot be written, using code 0.
 */
package com.sq.sdkhotfix.download.exception;

/**
 * 文件路径不可写
 */
public class FileCantNotWriteException extends DownloadException {
    public FileCantNotWriteException(String msg) {
        super(0, msg);
    }
}
