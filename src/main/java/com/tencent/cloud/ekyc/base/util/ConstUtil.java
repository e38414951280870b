package com.tencent.cloud.ekyc.base.util;

import com.tencent.cloud.ekyc.base.entity.HostEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The servers the SDK talks to, read from the settings file ekyc_hosts.properties that ships
 * beside this class: "host.XX" gives the host for the token's host code XX, "event.host" the host
 * the event records go to.
 */
public class ConstUtil {

    public static final String HOST_SETTINGS_FILE = "ekyc_hosts.properties";

    public static final String HOST_KEY_PREFIX = "host.";

    public static final String EVENT_HOST_KEY = "event.host";

    public static final Properties HOST_SETTINGS = new Properties();

    /**
     * Keyed by the two-character host code of the token.
     */
    public static final Map<String, HostEntity> HOST_ENTITIES = new HashMap<>();

    static {
        // A relative name resolves in this class's package. A missing file leaves the settings
        // empty, so HOST_ENTITIES stays empty too.
        try (InputStream in = ConstUtil.class.getResourceAsStream(HOST_SETTINGS_FILE)) {
            if (in != null) {
                HOST_SETTINGS.load(in);
            }
        } catch (IOException e) {
            LogUtil.getInstance().error("ConstUtil", "read " + HOST_SETTINGS_FILE + " error: " + e.getLocalizedMessage());
        }
        // "host.ab" maps code "ab" to its trimmed value. Keys without the prefix, event.host among
        // them, are skipped here.
        for (String key : HOST_SETTINGS.stringPropertyNames()) {
            if (key.startsWith(HOST_KEY_PREFIX)) {
                HOST_ENTITIES.put(key.substring(HOST_KEY_PREFIX.length()),
                        new HostEntity(HOST_SETTINGS.getProperty(key).trim()));
            }
        }
    }

    /**
     * The host of the event upload, or defaultHost when the settings name none.
     */
    public static String getEventHost(String defaultHost) {
        // The default is trimmed as well.
        return HOST_SETTINGS.getProperty(EVENT_HOST_KEY, defaultHost).trim();
    }
}
