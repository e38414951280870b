package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.net.Command.LogPushCommand;

import java.util.concurrent.Callable;

public class CommandTask implements Callable<Boolean> {
	private final String url;
	private final String name;
	private final String value;
	private final String extra;

	public CommandTask(String url, String name, String value, String extra) {
		this.url = url;
		this.name = name;
		this.value = value;
		this.extra = extra;
	}

	@Override
	public Boolean call() {
		LogPushCommand command = new LogPushCommand(this.url, this.name, this.value, this.extra);
		return command.sendLog();
	}
}
