/*
 * Process-wide holder, created once by init(Context), for the app's private directory paths, its
 * app and web versions, namespaced shared preferences and a set of public fields that other code
 * reads and writes directly. getInstance returns null until init has run. Entry URLs are built
 * from the config entries value/entry/scheme and value/entry/host in AppConfig, or from
 * customEntryUrl when it is set. buildUrl also reads the web directory's index.html and stored
 * user info. Preference helpers store keys as prefId::key and serialize access through one lock.
 * The device info blob sits under its own fixed key and feeds getDomains, getDeviceId and
 * buildUrl.
 */
package com.melvimex.ggwin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppEnvironment {
	private static AppEnvironment instance = null;
	private SharedPreferences preferences;
	private File downloadDir;
	private File assetsDir;
	private File hashDir;
	private File tmpDir;
	private String appVersion = "0";
	private String webVersion = "0";
	private String builtInVersion = "0";
	private File webDir = null;
	private final Object lock = new Object();
	private final String sessionId;
	public int loadCount = 0;
	public int lastErrorCode = -1;
	public boolean debugMode = false;
	public boolean hasCustomHost = false;
	public boolean ready = false;
	/**
	 * When non-null, getBaseUrl returns it as is and buildUrl takes its scheme, authority and
	 * path; buildHomeUrl ignores it.
	 */
	public String customEntryUrl = null;
	public Set domainSet = new HashSet();
	public Set blockedSet = new HashSet();
	public BuildEnvironment environment = BuildEnvironment.PROD;
	public UpgradeManager upgrade = new UpgradeManager();
	public ServerType platform = ServerType.WIN;
	public String deviceModel = "";
	public String deviceName = "";
	public TaskState phase = TaskState.PICKING;
	public Float progressRatio = 0.0f;
	public String deviceTag = "";
	public String extraInfo;
	/**
	 * Set false in the constructor. When true, getDomains also keeps stored preference domains
	 * that do not start with https, and UpgradeState.toJson passes the flag to the version JSON.
	 */
	public boolean allowHttp;

	private AppEnvironment(Context context) {
		preferences = context.getSharedPreferences("userDefaults", Context.MODE_PRIVATE);
		// Only File paths under the app files directory are built here and nothing is created on
		// disk, except tmp, which getTmpDir makes on demand.
		downloadDir = new File(context.getFilesDir(), "download");
		assetsDir = new File(context.getFilesDir(), "assets");
		hashDir = new File(context.getFilesDir(), "hashfiles");
		tmpDir = new File(context.getFilesDir(), "tmp");
		sessionId = StringUtils.randomUuid();

		PackageManager packageManager = context.getPackageManager();
		try {
			// If the package lookup fails, appVersion keeps its initial "0".
			appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		allowHttp = false;
	}

	public static AppEnvironment getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance; later calls, even with another context, are
	 * ignored.
	 */
	public static synchronized void init(Context context) {
		if (instance != null)
			return;
		instance = new AppEnvironment(context);
	}

	public void setBuiltInVersion(String version) {
		builtInVersion = version;
	}

	public void putPreference(String prefId, String key, String value) {
		// Keys are namespaced as prefId::key, so GGWeb and domains give GGWeb::domains.
		// getPreferenceKeys and clearPreferences rely on this prefix to find them.
		String userDefaultsKey = prefId + "::" + key;
		synchronized (lock) {
			preferences.edit().putString(userDefaultsKey, value).apply();
		}
	}

	public void removePreference(String prefId, String key) {
		String userDefaultsKey = prefId + "::" + key;
		synchronized (lock) {
			preferences.edit().remove(userDefaultsKey).apply();
		}
	}

	/**
	 * Reads index.html in the web directory and returns the object literal assigned to
	 * window.myInfo. It returns "undefined" if the file, the marker or the brace is missing, or if
	 * anything throws.
	 */
	public String readMyInfo() {
		String myInfo = "undefined";
		try {
			File webDir = AppEnvironment.getInstance().getWebDir();
			File indexFile = new File(webDir, "index.html");
			try (FileInputStream stream = new FileInputStream(indexFile)) {
				String html = FileUtils.readText(stream);
				// 取得 html 中 window.myInfo 的值
				int scriptStart = html.indexOf("<script>window.myInfo");
				if (scriptStart >= 0) {
					// Skipping the 8 characters of "<script>" leaves the script text starting at
					// window.myInfo. Everything from the first brace up to </script> is taken, so
					// <script>window.myInfo = {"a":1};</script> yields {"a":1}; with its trailing
					// semicolon kept.
					scriptStart += 8;
					int scriptEnd = html.indexOf("</script>", scriptStart);
					if (scriptEnd > 0) {
						String script = html.substring(scriptStart, scriptEnd);
						int objStart = script.indexOf("{");
						if (objStart > 0) {
							myInfo = script.substring(objStart).trim();
						}
					}
				}
			}
		} catch (Exception ignore) {
		}
		return myInfo;
	}

	public String buildHomeUrl() {
		String scheme = AppConfig.getInstance().getString("value/entry/scheme", "https");
		String host = AppConfig.getInstance().getString("value/entry/host", "app-buildin");
		Uri.Builder builder = new Uri.Builder()
				.scheme(scheme)
				.authority(host)
				.path("home");
		return builder.build().toString();
	}

	public String getBaseUrl() {
		if (getInstance().customEntryUrl != null) {
			return getInstance().customEntryUrl;
		}
		String scheme = AppConfig.getInstance().getString("value/entry/scheme", "https");
		String host = AppConfig.getInstance().getString("value/entry/host", "app-buildin");
		Uri.Builder builder = new Uri.Builder()
				.scheme(scheme)
				.authority(host);
		return builder.build().toString();
	}

	public String buildUrl(boolean enabledMyInfo) {

		String basePath = "/";
		File webDir = getWebDir();
		File indexFile = new File(webDir, "index.html");
		try (InputStream is = new FileInputStream(indexFile)) {
			String html = FileUtils.readText(is);
			// DOTALL lets the match span lines, and the greedy first .* means the last base tag
			// inside head wins. Without a match, or if index.html can't be read, the path stays /.
			Pattern headTagPattern = Pattern.compile("<head>.*<base\\s+href=\"([^\"]*)\">.*</head>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
			Matcher matcher = headTagPattern.matcher(html);
			if (matcher.find()) {
				basePath = matcher.group(1);
			}
		} catch (IOException ignore) {
		}
		Uri.Builder builder = new Uri.Builder();
		if (getInstance().customEntryUrl == null) {
			String scheme = AppConfig.getInstance().getString("value/entry/scheme", "https");
			String host = AppConfig.getInstance().getString("value/entry/host", "app-buildin");
			builder.scheme(scheme)
					.authority(host)
					.path(basePath)
					.appendQueryParameter("force", "device")
					.appendQueryParameter("env", this.environment.getValue());
		} else {
			// Only the scheme, authority and path of the custom URL are kept, so its own query and
			// fragment are dropped and the base href read above goes unused. Both branches then
			// add force=device and env.
			Uri uri = Uri.parse(getInstance().customEntryUrl);
			builder.scheme(uri.getScheme())
					.authority(uri.getAuthority())
					.path(uri.getPath())
					.appendQueryParameter("force", "device")
					.appendQueryParameter("env", this.environment.getValue());
		}
		if (enabledMyInfo) {
			// Stored GGWeb::userInfo takes precedence: once it parses as a JSON object, each entry
			// becomes a query parameter and the URL is returned. deviceInfo is therefore consulted
			// only when that preference is absent or not valid JSON. Entries whose value can't be
			// read as a string are skipped.
			String userInfo = getInstance().getPreference("GGWeb", "userInfo", null);
			if (userInfo != null) {
				try {
					JSONObject userInfoJSON = new JSONObject(userInfo);
					Iterator<String> keys = userInfoJSON.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						try {
							builder.appendQueryParameter(key, userInfoJSON.getString(key));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return builder.build().toString();
				} catch (JSONException e) {
				}
			}
			// fall back to the user info stored in deviceInfo
			try {
				String deviceInfo = getDeviceInfo();
				if (deviceInfo != null && !deviceInfo.isEmpty()) {
					JSONObject jsonObject = new JSONObject(deviceInfo);
					// If the device info has no userInfo object, the URL is returned without user
					// parameters.
					JSONObject myInfoJSONObject = jsonObject.getJSONObject("userInfo");
					Iterator<String> myInfoKeys = myInfoJSONObject.keys();
					while (myInfoKeys.hasNext()) {
						String key = myInfoKeys.next();
						try {
							builder.appendQueryParameter(key, myInfoJSONObject.getString(key));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException ignore) {
			}
		}
		return builder.build().toString();
	}

	/**
	 * The app version follows the slash, so the value ends in /0 when the version lookup failed.
	 */
	public String getUserAgent() {
		return "DACHIYIDUN/" + getAppVersion();
	}

	public String getAppVersion() {
		return appVersion;
	}

	public File getWebDir() {
		return webDir;
	}

	public String getWebVersion() {
		return webVersion;
	}

	public File getAssetsDir() {
		return assetsDir;
	}

	/**
	 * Any failure is logged and yields an empty string. This covers the empty string stored before
	 * setDeviceInfo runs, a parse error, and a missing userInfo or device_id.
	 */
	public String getDeviceId() {
		String deviceId = "";

		try {
			JSONObject deviceInfoJSONObject = new JSONObject(getDeviceInfo());
			JSONObject myInfoJSONObject = deviceInfoJSONObject.getJSONObject("userInfo");
			deviceId = myInfoJSONObject.getString("device_id");
		} catch (JSONException e) {
			EventLogger.error("UserInfo", e.getMessage());
			deviceId = "";
		}
		if (deviceId == null)
			deviceId = "";
		return deviceId;
	}

	/**
	 * Stored under a fixed key outside the prefId::key scheme and read without the lock; returns
	 * an empty string when never set.
	 */
	public String getDeviceInfo() {
		return preferences.getString("EMPIRE_GGWIN_DEVICE_INFO", "");
	}

	public ArrayList getDomains() {
		ArrayList domains = new ArrayList();
		//check from local userDefault
		String jsonStringDomains = getInstance().getPreference("GGWeb", "domains", null);
		if (jsonStringDomains != null) {
			try {
				JSONArray jsonArrayDomains = new JSONArray(jsonStringDomains);
				for (int i = 0; i < jsonArrayDomains.length(); i++) {
					String domain;
					try {
						domain = jsonArrayDomains.get(i).toString();
					} catch (JSONException e) {
						continue;
					}
					// The test is a plain prefix match on "https"; allowHttp lets any other entry
					// through.
					if (domain.startsWith("https") || AppEnvironment.getInstance().allowHttp) {
						if (domain.endsWith("/")) // remove end slash
							domain = domain.substring(0, domain.length() - 1);
						if (!domains.contains(domain)) {
							domains.add(domain);
						}
					}
				}
			} catch (JSONException ignore) {
			}
		}
		//check if get local userDefault data fail use deviceInfo
		if (domains.size() > 0) {
			return domains;
		}
		String deviceInfo = getDeviceInfo();
		if (deviceInfo == null || deviceInfo.equals("")) {
			return domains;
		}

		JSONObject deviceInfoObject;
		try {
			deviceInfoObject = new JSONObject(deviceInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			return domains;
		}
		JSONArray jsonArrayDomains;
		try {
			jsonArrayDomains = deviceInfoObject.getJSONArray("domains");
		}
		catch (JSONException e) {
			return domains;
		}
		if (jsonArrayDomains == null || jsonArrayDomains.length() == 0) {
			return domains;
		}

		for (int i = 0; i < jsonArrayDomains.length(); i++) {
			String domain;
			try {
				domain = jsonArrayDomains.get(i).toString();
			} catch (JSONException e) {
				continue;
			}
			// Unlike the preference list, this source ignores allowHttp and keeps only https
			// entries.
			if (domain.startsWith("https")) {
				if (domain.endsWith("/")) // remove end slash
					domain = domain.substring(0, domain.length() - 1);
				if (!domains.contains(domain)) {
					domains.add(domain);
				}
			}
		}
		return domains;
	}

	public File getDownloadDir() {
		return downloadDir;
	}

	public File getHashDir() {
		return hashDir;
	}

	public String getBuiltInVersion() {
		return builtInVersion;
	}

	public String getPreference(String prefId, String key, String def) {
		String userDefaultsKey = prefId + "::" + key;
		synchronized (lock) {
			return preferences.getString(userDefaultsKey, def);
		}
	}

	/**
	 * Returns the key parts after the prefix, so GGWeb::domains gives domains; order follows the
	 * preferences map and is not defined.
	 */
	public String[] getPreferenceKeys(String prefId) {
		List out = new ArrayList();
		String cf = prefId + "::";
		synchronized (lock) {
			Map<String, ?> all = preferences.getAll();
			for (String key : all.keySet()) {
				if (key.startsWith(cf)) {
					out.add(key.substring(cf.length()));
				}
			}
		}
		return (String[]) out.toArray(new String[0]);
	}

	public File getTmpDir() {
		// mkdir creates only the last directory and returns false when it already exists, hence
		// the second check. Null means the path can't serve as a directory, for example when a
		// plain file occupies it.
		if (tmpDir.mkdir()) {
			return tmpDir;
		} else if (tmpDir.exists() && tmpDir.isDirectory()) {
			return tmpDir;
		}
		return null;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void clearPreferences(String prefId) {
		List<String> list = new ArrayList();
		String cf = prefId + "::";
		// Matching keys are gathered first, then removed through one editor and a single apply;
		// nothing is written when none match.
		synchronized (lock) {
			Map<String, ?> all = preferences.getAll();
			Set<String> keys = all.keySet();
			for (String key : keys) {
				if (key.startsWith(cf)) {
					list.add(key);
				}
			}
			if (!list.isEmpty()) {
				SharedPreferences.Editor editor = preferences.edit();
				for (String key : list) {
					editor.remove(key);
				}
				editor.apply();
			}
		}
	}

	public void setWebDir(File file) {
		webDir = file;
	}

	public void setWebVersion(String webVersion) {
		this.webVersion = webVersion;
	}

	public void setDeviceInfo(String deviceInfo) {
		// Replaces the whole blob that getDomains, getDeviceId and buildUrl parse.
		preferences.edit().putString("EMPIRE_GGWIN_DEVICE_INFO", deviceInfo).apply();
	}
}
