/*
 * Each method writes the message to the Android log at its own level under the given tag. It also
 * posts the same message, without the tag, as a TimedMessage on the default EventBus so
 * subscribers can show it. The four methods differ only in log level.
 */
package com.melvimex.ggwin.utils;

import android.util.Log;

import com.melvimex.ggwin.events.TimedMessage;

import org.greenrobot.eventbus.EventBus;

public abstract class EventLogger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        EventBus.getDefault().post(new TimedMessage(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        EventBus.getDefault().post(new TimedMessage(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        EventBus.getDefault().post(new TimedMessage(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        EventBus.getDefault().post(new TimedMessage(msg));
    }
}
