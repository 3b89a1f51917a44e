package com.sq.sdkhotfix.download;

public class DownloadTaskDelegate {

    DownloadTaskDelegate(DownloadTask downloadTask) {
    }

    DownloadRecord record;

    public void cancel() {
    }

}
