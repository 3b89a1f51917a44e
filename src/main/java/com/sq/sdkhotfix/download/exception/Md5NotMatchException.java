/*
 * Download error with code 1003 whose message gives the file path, its computed MD5 and the
 * expected one.
 */
package com.sq.sdkhotfix.download.exception;

/**
 * 目标文件存在,但MD5校验不一致
 */
public class Md5NotMatchException extends DownloadException {
    public Md5NotMatchException(String filePath, String thisMd5, String targetMd5) {
        super(1003, "filePath:" + filePath + " thisMd5:" + thisMd5 + " but targetMd5:" + targetMd5);
    }
}
