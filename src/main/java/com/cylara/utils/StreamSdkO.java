package com.cylara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's shared background executor. */
public final class StreamSdkO {

    private static final StreamSdkO INSTANCE = new StreamSdkO();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static StreamSdkO StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(Runnable task) {
        executor.execute(task);
    }
}
