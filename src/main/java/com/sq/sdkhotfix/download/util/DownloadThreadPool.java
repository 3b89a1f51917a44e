package com.sq.sdkhotfix.download.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool {

    public SUnionSdkQQ executor;

    public int corePoolSize = 3;

    public DownloadThreadPool() {

    }

    public synchronized SUnionSdkQQ getExecutor() {
        if (executor == null) {
            executor = new SUnionSdkQQ(corePoolSize,
                    5,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        }
        return executor;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            SUnionSdkQQ executor = getExecutor();
            executor.execute(runnable);
        } else {
            com.sq.base.pub.SUnionSdkQQ.SUnionSdkRR("DownloadThreadPool", "runnable is null, ignore run");
        }
    }
}
