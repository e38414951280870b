/*
 * Tracks one upgrade session at a time in an UpgradeState whose session number is its start time
 * in epoch seconds. JSON snapshots of finished sessions are kept in sessionCache, keyed by that
 * number. markPending or startUpgrade opens a session, and the mark methods and download callbacks
 * advance it. completeUpgrade or failUpgrade then snapshot the session and reset to idle.
 * getStateJson lets callers poll the live session, an archived one or an expired one.
 */
package com.melvimex.ggwin.utils;

import java.util.HashMap;

import com.melvimex.ggwin.events.DownloadEvent;
import com.melvimex.ggwin.net.CommandResult.VersionCheckResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {
	private final String tag = "UpgradeContext";
	public UpgradeState state;
	public boolean pending;
	HashMap sessionCache;
	int lastSession = 0;
	int retryCount = 0;
	public String upgradeUrl = "";
	public String upgradeHash = "";
	public String upgradeVersion = "";
	public String upgradeTarget = "";
	public String appCandidateVersion = "";
	public String appCandidateDownload = "";
	public String assetCandidateVersion = "";
	public String assetCandidateDownload = "";

	public UpgradeManager() {
		pending = false;
		sessionCache = new HashMap();
		state = new UpgradeState();
	}

	/**
	 * Repeatedly drops the smallest key, which is the earliest-started session, until at most
	 * count remain. 0 means no minimum has been found yet, and session numbers are always above 0.
	 */
	private void trimSessionCache(int count) {
		while (sessionCache.size() > count) {
			Integer _min = 0;
			for (Object obj : sessionCache.keySet()) {
				Integer item = (Integer) obj;
				if (_min == 0 || _min > item)
					_min = item;
			}
			sessionCache.remove(_min);
		}
	}

	private void archiveSession() {
		if (state.session > 0) {
			// The snapshot is taken after the final status is set, so archived JSON reads synced
			// or failed. Host, version and progress are left for startUpgrade to reset.
			sessionCache.put(state.session, state.toJson());
			state.session = 0;
			state.state = UpgradeStatus.NONE;
			pending = false;
		}
	}

	private int nowSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public void startUpgrade() {
		EventLogger.debug(tag, "更新開始");
		trimSessionCache(5);
		// A session opened by markPending keeps its number, so a caller already polling it still
		// matches; from idle a fresh number is taken.
		if (state.state == UpgradeStatus.NONE)
			state.session = nowSeconds();
		state.state = UpgradeStatus.CHECKING;
		state.host = null;
		state.version = VersionCheckResult.empty();
		state.progress.reset();
	}

	public void completeUpgrade() {
		EventLogger.debug(tag, "更新完成");
		state.state = UpgradeStatus.SYNCED;
		archiveSession();
	}

	public void markAbDownloading() {
		state.state = UpgradeStatus.AB_DOWNLOADING;
	}

	public void markApDownloading() {
		state.state = UpgradeStatus.AP_DOWNLOADING;
	}

	public void onDownloadProgress(DownloadEvent ev) {
		if (state.state == UpgradeStatus.AP_DOWNLOADING ||
				state.state == UpgradeStatus.AB_DOWNLOADING)
			state.progress.update(ev);
	}

	public void onFileDownloaded() {
		state.ready += 1;
		// Cleared so the next file's progress starts from zero; the log then shows, for example,
		// 2/3 files ready.
		state.progress.totalBytesWritten = 0L;
		EventLogger.debug(tag, "## Files progress: " + state.ready + "/" + state.requires);
	}

	public void failUpgrade() {
		EventLogger.debug(tag, "更新失敗");
		state.state = UpgradeStatus.FAILED;
		archiveSession();
	}

	public String getStateJson(int session) {
		try {
			if (session > 0) {
				if (session == state.session)
					return state.toJson();
				if (sessionCache.containsKey(session)) {
					EventLogger.debug("????", "恩, 撈救資料就好了");
					return (String) sessionCache.get(session);
				}
				return new JSONObject()
						.put("state", UpgradeStatus.EXPIRED.getLabel())
						.put("session", session)
						.toString();
			} else if (state.state == UpgradeStatus.NONE) {
				// Called without a session while idle, this returns a session archived under the
				// current second if there is one. Otherwise it opens a pending session as a side
				// effect and returns {"state":"pending","session":<now>}.
				int now = nowSeconds();
				if (sessionCache.containsKey(now)) {
					EventLogger.debug("????", "恩, 撈救資料就好了");
					return (String) sessionCache.get(now);
				}
				markPending();
			}
			if (state.state == UpgradeStatus.PENDING)
				return new JSONObject()
						.put("state", state.state.getLabel())
						.put("session", state.session)
						.toString();
			return state.toJson();
		} catch (JSONException ex) {
			return "{}";
		}
	}

	public void setHost(String host) {
		state.host = host;
	}

	public void markInstalling() {
		state.state = UpgradeStatus.INSTALLING;
	}

	public void markPending() {
		if (state.state == UpgradeStatus.NONE) {
			EventLogger.debug(tag, "更新等待中");
			state.state = UpgradeStatus.PENDING;
			state.session = nowSeconds();
			pending = true;
		}
	}

	public void setRequiredFiles(int count) {
		state.requires = count;
		state.ready = 0;
		EventLogger.debug(tag, "## download require: " + count);
	}

	public void setVersion(VersionCheckResult ver) {
		state.version = ver;
	}
}
