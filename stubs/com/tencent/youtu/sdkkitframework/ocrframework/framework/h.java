/*
 * Stand-in for the card-detection framework's pipeline settings (obfuscated class "h"): the states
 * of each framework type and its configuration.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class h {

    /** The state names of the pipeline, the first being the start state; empty when unknown. */
    public static ArrayList<String> a(OcrFramework.FrameworkType type) {
        ArrayList<String> names = new ArrayList<>();
        if (type == OcrFramework.FrameworkType.YT_FW_OCR_TYPE) {
            names.add(g.a(g.b.OCR_AUTO_DETECT_STATE));
            names.add(g.a(g.b.OCR_MANUAL_DETECT_STATE));
        }
        return names;
    }

    /** The framework defaults for the type, overlaid with the given base configuration. */
    public static JSONObject a(OcrFramework.FrameworkType type, JSONObject base) {
        JSONObject config = new JSONObject();
        try {
            config.put("frame_update_timeout_ms", f.a().c);
            config.put("valid_count_threshold", 3);
            if (base != null) {
                Iterator<String> keys = base.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    config.put(key, base.get(key));
                }
            }
        } catch (JSONException e) {
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.a("h", "config error", e);
        }
        return config;
    }
}
