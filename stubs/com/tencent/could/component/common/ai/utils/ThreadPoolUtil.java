/*
 * Stand-in for the shared worker pool of the outside AI component library.
 */
package com.tencent.could.component.common.ai.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ai-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPoolUtil getInstance() {
        return INSTANCE;
    }

    public void addWork(Runnable work) {
        executor.execute(work);
    }
}
