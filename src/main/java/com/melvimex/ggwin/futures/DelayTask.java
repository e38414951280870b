/*
 * Sleeps the calling thread for the configured milliseconds, then returns true; an interrupt ends
 * the wait early with InterruptedException.
 */
package com.melvimex.ggwin.futures;

import java.util.concurrent.Callable;

public class DelayTask implements Callable<Boolean> {
    private long delayMillis;

    public DelayTask(final long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public Boolean call() throws InterruptedException {
        Thread.sleep(delayMillis);
        return true;
    }
}
