/*
 * Stand-in for the logger of the outside AI component library: writes each line to logcat and
 * appends it to one file a day (<logName>-yyyyMMdd.log in dirLog).
 */
package com.tencent.could.component.common.ai.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AiLogger {
    private final AiLogConfig config;
    private final File dir;

    public AiLogger(Context context, AiLogConfig config) {
        this.config = config;
        dir = TextUtils.isEmpty(config.dirLog) ? null : new File(config.dirLog);
        if (dir != null && config.open) {
            dir.mkdirs();
        }
    }

    public void log(int level, String tag, String msg) {
        if (level < config.minLevel) {
            return;
        }
        String fullTag = TextUtils.isEmpty(tag) ? config.defaultTag : config.defaultTag + tag;
        if (config.logCat) {
            Log.println(level, fullTag, String.valueOf(msg));
        }
        if (dir != null && config.open) {
            writeLine(level, fullTag, msg);
        }
    }

    private synchronized void writeLine(int level, String tag, String msg) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (Writer writer = new FileWriter(new File(dir, config.logName + "-" + day + ".log"), true)) {
            writer.write(time + " " + (level >= Log.ERROR ? "E" : "D") + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(config.defaultTag, "write log file error: " + e);
        }
    }
}
