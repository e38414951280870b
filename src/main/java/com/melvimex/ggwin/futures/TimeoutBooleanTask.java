/*
 * Runs the order-file upload on its own thread and waits at most timeoutSeconds seconds for its
 * result, returning false when the wait runs out.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.net.Command.UploadOrderFileCommand;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimeoutBooleanTask implements Callable<Boolean> {
    private final String filePath;
    private final long timeoutSeconds;

    public TimeoutBooleanTask(String filePath, long seconds) {
        this.filePath = filePath;
        this.timeoutSeconds = seconds;
    }

    private Boolean runCommand() {
        UploadOrderFileCommand cmd = new UploadOrderFileCommand(filePath);
        return cmd.uploadOrderFile();
    }

    @Override
    public Boolean call() throws InterruptedException, ExecutionException {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executor.submit( ()-> runCommand() );
        // shutdown lets the submitted upload finish and its thread exit, but no more work is
        // accepted. An exception thrown by the upload reaches the caller as ExecutionException
        // from get.
        executor.shutdown();

        Boolean result;
        try {
            result = future.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // The future is not cancelled, so the upload may still complete after false is
            // returned.
            result = false;   // default to false on timeout
        }

        return result;
    }
}
