/*
 * Stand-in for the detection framework's error reporter (obfuscated class "d"): keeps a count per
 * state name and the last error code and message.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.common;

import java.util.HashMap;
import java.util.Map;

public class d {

    public static d f;

    /** Error count per state simple name. */
    public Map<String, Integer> a = new HashMap<>();

    public int lastErrorCode;
    public String lastErrorMessage;

    public static synchronized d b() {
        if (f == null) {
            f = new d();
        }
        return f;
    }

    public synchronized void a(int code, String message) {
        lastErrorCode = code;
        lastErrorMessage = message;
    }

    /** Clears the counts and the last error. */
    public synchronized void a() {
        a.clear();
        lastErrorCode = 0;
        lastErrorMessage = null;
    }
}
