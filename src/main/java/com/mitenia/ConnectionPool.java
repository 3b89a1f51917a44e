package com.mitenia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that initiates network requests
 * Send http or https request
 */
class ConnectionPool {

    /**
     * Default value of Keep-alive
     */
    private static final int KEEP_ALIVE_TIME = 30;

    /**
     * Default size of core thread pool
     */
    private static final int CORE_THREAD_COUNT = 10;

    /**
     * Default size of max thread pool
     */
    private static final int MAX_THREAD_COUNT = 10;

    /**
     * Null after shutDown; later execute calls are dropped without error.
     */
    private ExecutorService service;

    protected ConnectionPool() {
        // Core and max are both 10 and the queue is unbounded, so at most 10 tasks run at once and
        // the rest wait. The 30 s keep-alive applies only to threads above core, so it never takes
        // effect here.
        service = new ThreadPoolExecutor(CORE_THREAD_COUNT, MAX_THREAD_COUNT, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }

    protected void execute(Runnable runnable) {
        if (service != null) {
            service.execute(runnable);
        }
    }

    protected void shutDown() {
        if (service != null) {
            service.shutdown();
            service = null;
        }
    }
}
