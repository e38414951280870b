/*
 * Fetches a file list as JSON through FileListCommand on a one-off single-thread executor, waiting
 * at most timeoutMillis. On timeout the fetch is cancelled with interruption and null is returned,
 * so callers must treat null as no answer; a failure inside the fetch surfaces as
 * ExecutionException.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.net.Command.FileListCommand;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JsonTimeoutTask implements Callable<JSONObject> {

	private final String url;
	private final long timeoutMillis;

	public JsonTimeoutTask(String url, long timeoutMillis) {
		this.url = url;
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public JSONObject call() throws InterruptedException, ExecutionException {

		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<JSONObject> future = executor.submit(() -> new FileListCommand(this.url).fetchFileList());
		executor.shutdown();
		try {
			return future.get(this.timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (TimeoutException ignore) {
			future.cancel(true);
		}

		return null;
	}
}
