package com.tencent.ocr.sdk.utils;

import android.util.Log;

/**
 * The SDK's logger. Debug lines are written only while debug logging is on.
 */
public class SdkLogUtils {

    /**
     * Volatile, so a change made from any thread reaches the next logDebug.
     */
    public volatile boolean debugEnabled;

    public static final class Holder {
        public static final SdkLogUtils INSTANCE = new SdkLogUtils();
    }

    public void logInfo(String tag, String message) {
        // A null message is logged as the text "null".
        Log.i(tag, String.valueOf(message));
    }

    public void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** Turns debug logging off again. */
    public void clear() {
        debugEnabled = false;
    }
}
