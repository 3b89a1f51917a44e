/*
 * Creates threads through the JDK default factory and renames each one to the prefix plus a hyphen
 * and a shared counter.
 */
package com.elroVia.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();

    public final AtomicInteger threadNumber = new AtomicInteger(1);

    public final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = defaultThreadFactory.newThread(r);
        // getAndIncrement keeps numbers unique across concurrent callers; prefix "io" gives io-1,
        // then io-2.
        thread.setName(namePrefix + "-" + threadNumber.getAndIncrement());
        return thread;
    }
}
