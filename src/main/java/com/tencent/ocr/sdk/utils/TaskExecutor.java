/*
 * Queues background tasks on one shared worker thread, so they run in the order they were handed
 * in.
 */
package com.tencent.ocr.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work, one task at a time.
 */
public class TaskExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "OcrTaskExecutor");
        // Daemon, so a queued or running task does not keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static final class Holder {
        public static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    public void execute(Runnable task) {
        // Returns at once. If a task throws, the worker thread dies and the executor starts a new
        // one for the next task.
        executor.execute(task);
    }
}
