package com.sq.sdkhotfix.download;

public interface  DownloadListener {

}
