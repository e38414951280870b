/*
 * Loads a JSON asset named config.json once and answers slash-separated key paths into it, such as
 * value/entry/host, from one shared instance. init must run before any lookup. Until it has run,
 * or if the asset failed to load, findValue throws and getString and getBoolean return their
 * defaults. findValue walks nested objects one segment at a time and memoizes each leaf it finds
 * in a map shared by all callers.
 */
package com.melvimex.ggwin.utils;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
	private static final AppConfig instance = new AppConfig();
	private final String tag = "ProjectConfigure";
	private JSONObject config;
	private final HashMap cache = new HashMap();
	private Context context;

	public static AppConfig getInstance() {
		return instance;
	}

	private String readStream(InputStream is) throws IOException {
		StringBuilder out = new StringBuilder();
		try (BufferedReader bReader = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = bReader.readLine()) != null)
				out.append(line).append('\n');
		}
		return out.toString();
	}

	/**
	 * Only a non-object leaf counts as a result: a path that ends on an object, or continues past
	 * a leaf, returns null, and such misses are never cached. Blank segments are dropped and the
	 * rest trimmed, so " value//entry/host " walks value, entry, host. The value is then cached
	 * under both the raw path and "value/entry/host", and the latter becomes the pair's first
	 * element. A cache hit instead returns the raw path as first.
	 */
	public synchronized Pair findValue(String keyPath) throws Exception {
		if (context == null)
			throw new Exception("ProjectConfigure not init");
		if (config == null)
			throw new Exception("Configure not init");
		synchronized (cache) {
			if (cache.containsKey(keyPath))
				return new Pair<>(keyPath, cache.get(keyPath));
		}
		JSONObject currentObject = config;
		List buffer = new ArrayList<>();
		Object value = null;
		for (String k : keyPath.split("/")) {
			k = k.trim();
			if (k.isEmpty())
				continue;
			if (currentObject == null || !currentObject.has(k))
				return null;
			buffer.add(k);
			Object o = currentObject.get(k);
			if (o instanceof JSONObject)
				currentObject = (JSONObject) o;
			else {
				value = o;
				currentObject = null;
			}
		}
		if (value != null) {
			String key = StringUtils.join(buffer, "/");
			synchronized (cache) {
				cache.put(keyPath, value);
				if (!key.equals(keyPath))
					cache.put(key, value);
			}
			return new Pair(key, value);
		}
		return null;
	}

	public boolean getBoolean(String keyPath, boolean def) {
		try {
			Pair value = findValue(keyPath);
			if (value != null && value.second instanceof Boolean)
				return ((boolean) value.second);
		} catch (Exception ex) {
		}
		return def;
	}

	public String getString(String keyPath, String def) {
		try {
			Pair value = findValue(keyPath);
			if (value != null && value.second instanceof String)
				return ((String) value.second);
		} catch (Exception ex) {
		}
		return def;
	}

	/**
	 * Only the first call has any effect: the context is kept even if reading or parsing fails, so
	 * a failed load is not retried.
	 */
	public synchronized void init(Context context) {
		if (this.context != null)
			return;
		this.context = context;
		try (InputStream is = context.getAssets().open("config.json")) {
			String jsonString = readStream(is);
			config = new JSONObject(jsonString);
		} catch (IOException | JSONException ex) {
			ex.printStackTrace();
		}
	}
}
