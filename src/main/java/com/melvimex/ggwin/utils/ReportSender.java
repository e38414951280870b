/*
 * Singleton that queues info reports as CommandTask jobs on one background thread, so reports run
 * one at a time in the order they were submitted. The project name and tag come from AppConfig
 * when the instance is created.
 */
package com.melvimex.ggwin.utils;

import com.melvimex.ggwin.futures.CommandTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportSender {
    private static final ReportSender instance = new ReportSender();

    private final String project = AppConfig.getInstance().getString("value/report/proj", "unknown");

    /**
     * E.g. with both config keys missing the tag is "unknown-app-android".
     */
    private final String tag = project + "-" + AppConfig.getInstance().getString("value/report/tag", "app-android");

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static ReportSender getInstance() {
        return instance;
    }

    private ReportSender() { }
    public void submitInfo(String message) {
        executor.submit(new CommandTask(project, tag, "info", message));
    }
}
