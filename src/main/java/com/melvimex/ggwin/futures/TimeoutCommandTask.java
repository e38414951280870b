/*
 * Runs a version check against url on a separate single-thread executor and waits at most
 * timeoutMillis milliseconds. When it takes longer, VersionCheckResult.empty() is returned
 * instead.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.net.Command.VersionCheckCommand;
import com.melvimex.ggwin.net.CommandResult.VersionCheckResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimeoutCommandTask implements Callable<VersionCheckResult> {
    private final String url;
    private final long timeoutMillis;

    public TimeoutCommandTask(String url, long millis) {
        this.url = url;
        this.timeoutMillis = millis;
    }

    private VersionCheckResult runCommand() {
        VersionCheckCommand cmd = new VersionCheckCommand(url);
        return cmd.checkVersion();
    }

    @Override
    public VersionCheckResult call() throws InterruptedException, ExecutionException {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<VersionCheckResult> future = executor.submit( ()-> runCommand() );
        // Shutting down right after submit lets the one check run to completion and then frees the
        // thread, since no further work is accepted.
        executor.shutdown();

        VersionCheckResult result;
        try {
            result = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker thread; whether the check actually stops depends
            // on how checkVersion reacts to interruption.
            future.cancel(true);
            result = VersionCheckResult.empty();
        }
        return result;
    }
}
