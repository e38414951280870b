/*
 * Stand-in for the detection framework's logger (obfuscated class "c"): a log level, a replaceable
 * sink, and info, warning and error calls written to android.util.Log when the level allows.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.common;

import android.util.Log;

public class c {

    /** Log level: 0 logs nothing, 1 warnings and errors, 4 everything. */
    public static int e_3 = 0;

    /** The sink that also receives each message; null for none. */
    public static a a;

    /** A log sink; its methods do nothing unless overridden. */
    public abstract static class a {
        public void log(String tag, String message) {
        }
    }

    public static void a(int level) {
        e_3 = level;
    }

    /** Info. */
    public static void a(String tag, Object message) {
        if (e_3 >= 4) {
            Log.i(tag, String.valueOf(message));
            sink(tag, String.valueOf(message));
        }
    }

    /** Error. */
    public static void a(String tag, String message, Throwable throwable) {
        if (e_3 >= 1) {
            Log.e(tag, message, throwable);
            sink(tag, message);
        }
    }

    /** Warning. */
    public static void b(String tag, String message, Throwable throwable) {
        if (e_3 >= 1) {
            Log.w(tag, message, throwable);
            sink(tag, message);
        }
    }

    private static void sink(String tag, String message) {
        a current = a;
        if (current != null) {
            current.log(tag, message);
        }
    }
}
