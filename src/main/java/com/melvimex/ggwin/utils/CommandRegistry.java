/*
 * Parks AppWebView instances under random ten-character alphanumeric ids so a later callback can
 * claim its view by id. register keeps drawing ids until one is unused. take removes and returns
 * the view and gives null for an unknown or already taken id, so each id works once.
 */
package com.melvimex.ggwin.utils;

import java.util.HashMap;

import com.melvimex.ggwin.net.AppWebView;

public class CommandRegistry {
	private static final CommandRegistry instance = new CommandRegistry();
	private final HashMap pending = new HashMap();

	private CommandRegistry() {
	}

	public static CommandRegistry getInstance() {
		return instance;
	}

	public AppWebView take(String callbackId) {
		AppWebView output = null;
		synchronized (pending) {
			if (pending.containsKey(callbackId)) {
				output = (AppWebView) pending.remove(callbackId);
			}
		}
		return output;
	}

	public String register(AppWebView appWebView) {
		String randomId;
		synchronized (pending) {
			do {
				randomId = StringUtils.randomAlphanumeric(10);
			} while (pending.containsKey(randomId));
			pending.put(randomId, appWebView);
		}
		return randomId;
	}
}
