/*
 * Mutable record of one upgrade session: its number, status, host, version check result, per-file
 * download progress, and counts of required and ready files. UpgradeManager changes the
 * package-private fields directly, and toJson produces the snapshot used for polling and
 * archiving.
 */
package com.melvimex.ggwin.utils;

import com.melvimex.ggwin.events.DownloadEvent;
import com.melvimex.ggwin.net.CommandResult.VersionCheckResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeState {
	public int session = 0;
	public String host = "";
	public UpgradeStatus state = UpgradeStatus.NONE;
	VersionCheckResult version = VersionCheckResult.empty();
	Progress progress;
	int requires = 1;
	int ready = 0;

	public class Progress {
		public double duration = 0.0;
		public long bytesWritten = 0L;
		public long totalBytesWritten = 0L;
		public long totalBytesExpectedToWrite = 0L;

		public void update(DownloadEvent ev) {
			// Elapsed milliseconds become seconds, so 2500 gives 2.5.
			duration = ev.elapsedMillis / 1000.0;
			bytesWritten = ev.bytesWritten;
			totalBytesWritten = ev.totalBytesWritten;
			totalBytesExpectedToWrite = ev.totalBytesExpectedToWrite;
		}

		public void reset() {
			duration = 0.0;
			bytesWritten = 0L;
			totalBytesWritten = 0L;
			totalBytesExpectedToWrite = 0L;
		}

		public JSONObject toJson() {
			JSONObject obj = new JSONObject();
			try {
				obj
						.put("duration", duration)
						.put("bytesWritten", bytesWritten)
						.put("totalBytesWritten", totalBytesWritten)
						.put("totalBytesExpectedToWrite", totalBytesExpectedToWrite);
			} catch (JSONException ex) {
			}
			return obj;
		}
	}

	public UpgradeState() {
		progress = new Progress();
	}

	/**
	 * AppEnvironment.init must have run first, because its allowHttp flag is read for the version
	 * entry. A fresh state serializes with requires 1 and ready 0.
	 */
	public String toJson() {
		JSONObject root = new JSONObject();
		try {
			root
					.put("session", session)
					.put("state", state.getLabel())
					.put("host", host)
					.put("progress", progress.toJson())
					.put("version", version.toJson(AppEnvironment.getInstance().allowHttp))
					.put("requires", requires)
					.put("ready", ready);
		} catch (JSONException ignore) {
		}
		return root.toString();
	}
}
