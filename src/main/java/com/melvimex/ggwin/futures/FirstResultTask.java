/*
 * Probes several URLs in parallel and returns the name of the first probe, in completion order,
 * that reports itself enabled. Each URL runs a CommandWithTimeoutTask capped at 3000 ms on a
 * cached pool, and this thread polls for finished futures, returning null once all have finished
 * without an enabled result.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.net.CommandResult.CommandOption;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FirstResultTask implements Callable<String> {

	private String[] urls;

	public FirstResultTask(final String[] urls) {
		this.urls = urls;
	}

	@Override
	public String call() throws InterruptedException, ExecutionException {
		final ExecutorService executor = Executors.newCachedThreadPool();

		// put all future tasks into list
		final List<Future<CommandOption>> futures = new ArrayList<>();
		for (final String pingAddr : this.urls) {
			final CommandWithTimeoutTask task = new CommandWithTimeoutTask(pingAddr, 3000L);
			final Future<CommandOption> future = executor.submit(task);
			futures.add(future);
		}

		while (futures.size() > 0) {
			Future<CommandOption> checkFuture = null;

			// check any task is done
			for (final Future<CommandOption> future : futures) {
				if (future.isDone()) {
					checkFuture = future;
					break;
				}
			}

			if (checkFuture == null) {
				// Nothing has finished yet: wait 10 ms and scan again instead of blocking on one
				// slow future.
				Thread.sleep(10);
				continue;
			}

			futures.remove(checkFuture);
			// isDone was true, so get returns at once; a probe that threw rethrows here as
			// ExecutionException.
			final CommandOption option = checkFuture.get();
			if (option.enabled) {
				return option.name;
			}
		}

		return null;
	}
}
