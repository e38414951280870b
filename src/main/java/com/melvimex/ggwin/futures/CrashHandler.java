/*
 * Lazily created singleton uncaught-exception handler that forwards each uncaught throwable to
 * ACRA's error reporter, passing true so ACRA ends the application after reporting.
 */
package com.melvimex.ggwin.futures;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    public static CrashHandler getInstance() {
        synchronized (CrashHandler.class) {
            if (instance != null) {
                return instance;
            } else {
                instance = new CrashHandler();
                return instance;
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        org.acra.ACRA.getErrorReporter().handleException(exception, true);
    }
}
