/*
 * Holds a shared executor with exactly five threads and an unbounded queue, so extra tasks wait
 * rather than being rejected.
 */
package net.jalvovia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Dispatcher {
    public ExecutorService executor;

    public Dispatcher() {
        executor = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
    }
}
