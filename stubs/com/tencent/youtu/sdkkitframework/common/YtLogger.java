/*
 * Stand-in for the detection framework's logger (YtLogger): writes to android.util.Log.
 */
package com.tencent.youtu.sdkkitframework.common;

import android.util.Log;

public class YtLogger {

    public static void o(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
