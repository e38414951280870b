/*
 * Runs one reachability probe for a URL with an upper time bound, choosing ConnectivityCommand
 * when the current platform is RWD and PingCommand otherwise. The probe runs on its own
 * single-thread executor; on timeout it is cancelled with interruption and a disabled
 * CommandOption for the URL is returned.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.net.Command.ConnectivityCommand;
import com.melvimex.ggwin.net.Command.PingCommand;
import com.melvimex.ggwin.net.CommandResult.CommandOption;
import com.melvimex.ggwin.platform.PlatformHolder;
import com.melvimex.ggwin.platform.PlatformType;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CommandWithTimeoutTask implements Callable<CommandOption> {

	private final String url;
	private final long timeoutMillis;

	public CommandWithTimeoutTask(String url, long timeoutMillis) {
		this.url = url;
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public CommandOption call() throws InterruptedException, ExecutionException {

		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<CommandOption> future = executor.submit(new Callable<CommandOption>() {
			@Override
			public CommandOption call() {
				if (PlatformHolder.current == PlatformType.RWD) {
					return new ConnectivityCommand(url).checkConnection();
				} else {
					return new PingCommand(url).ping();
				}
			}
		});
		// Shutting down right after submit lets the worker thread end once the probe finishes,
		// without blocking here.
		executor.shutdown();
		try {
			return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (TimeoutException ignore) {
			future.cancel(true);
		}

		// A probe that throws surfaces as ExecutionException instead of reaching this line.
		return new CommandOption(url, false);
	}
}
