/*
 * Stand-in for the crash handler of the outside AI component library: an uncaught-exception
 * handler that gives the stack text to the crash listeners when one of its frames is in the
 * filtered package, then hands the exception on to the handler that was there before.
 */
package com.tencent.could.component.common.ai.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.could.component.common.ai.callback.CrashListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CloudCrashHandler INSTANCE = new CloudCrashHandler();

    private final List<CrashListener> listeners = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler previous;
    private String name = "";
    private String packageFilter = "";
    private boolean logCat;

    public static CloudCrashHandler instance() {
        return INSTANCE;
    }

    /**
     * Installs the handler once; a later call only updates the settings.
     */
    public synchronized void init(Context context, String name, boolean logCat, String packageFilter, boolean chain) {
        this.name = name;
        this.logCat = logCat;
        this.packageFilter = packageFilter == null ? "" : packageFilter;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = chain ? current : null;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void addCrashListener(CrashListener listener) {
        listeners.add(listener);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (matchesFilter(throwable)) {
            StringWriter text = new StringWriter();
            throwable.printStackTrace(new PrintWriter(text));
            if (logCat) {
                Log.e(name, text.toString());
            }
            for (CrashListener listener : listeners) {
                listener.onCrash(text.toString());
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private boolean matchesFilter(Throwable throwable) {
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            for (StackTraceElement element : cause.getStackTrace()) {
                if (element.getClassName().startsWith(packageFilter)) {
                    return true;
                }
            }
        }
        return false;
    }
}
