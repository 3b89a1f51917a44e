/*
 * Runs download jobs on a ThreadPoolExecutor that is built on first use; execute drops null
 * runnables with a warning.
 */
package com.sq.sdkhotfix.download.util;

import com.sq.base.pub.SUnionSdkUtils;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool {

    public ThreadPoolExecutor executor;

    /**
     * Read only when the executor is first built, so changing it afterwards has no effect.
     */
    public int corePoolSize = 3;

    public DownloadThreadPool() {

    }

    public synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // The queue is unbounded, so jobs beyond corePoolSize wait there and the pool does not
            // grow toward 5 threads. AbortPolicy throws RejectedExecutionException, for example
            // after shutdown.
            executor = new ThreadPoolExecutor(corePoolSize,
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
            ThreadPoolExecutor executor = getExecutor();
            executor.execute(runnable);
        } else {
            SUnionSdkUtils.logWarn("DownloadThreadPool", "runnable is null, ignore run");
        }
    }
}
