/*
 * Sends one log record through LogPushCommand as a Callable so it can run on an executor; the
 * Boolean result is whatever sendLog returns.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.net.Command.LogPushCommand;

import java.util.concurrent.Callable;

public class CommandTask implements Callable<Boolean> {
	private final String projectName;
	private final String tag;
	private final String level;
	private final String message;

	public CommandTask(String projectName, String tag, String level, String message) {
		this.projectName = projectName;
		this.tag = tag;
		this.level = level;
		this.message = message;
	}

	@Override
	public Boolean call() {
		LogPushCommand command = new LogPushCommand(this.projectName, this.tag, this.level, this.message);
		return command.sendLog();
	}
}
