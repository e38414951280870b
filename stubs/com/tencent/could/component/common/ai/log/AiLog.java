/*
 * Stand-in for the static log front of the outside AI component library. Before init (and after
 * release) lines go to logcat only, so it is safe to call at any time.
 */
package com.tencent.could.component.common.ai.log;

import android.util.Log;

public class AiLog {
    private static volatile AiLogger logger;

    public static void init(AiLogger aiLogger) {
        logger = aiLogger;
    }

    public static void release() {
        logger = null;
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        AiLogger current = logger;
        if (current == null) {
            Log.println(level, String.valueOf(tag), String.valueOf(msg));
        } else {
            current.log(level, tag, msg);
        }
    }
}
