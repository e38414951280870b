/*
 * Stand-in for the logger settings of the outside AI component library.
 */
package com.tencent.could.component.common.ai.log;

public class AiLogConfig {
    public final String dirLog;
    public final boolean logCat;
    public final String logName;
    public final int minLevel;
    public final String defaultTag;
    public final boolean open;

    private AiLogConfig(AiLogConfigBuilder builder) {
        dirLog = builder.dirLog;
        logCat = builder.logCat;
        logName = builder.logName;
        minLevel = builder.minLevel;
        defaultTag = builder.defaultTag;
        open = builder.open;
    }

    public static class AiLogConfigBuilder {
        private String dirLog = "";
        private boolean logCat = true;
        private String logName = "log";
        private int minLevel = android.util.Log.VERBOSE;
        private String defaultTag = "";
        private boolean open = true;

        public AiLogConfigBuilder setDirLog(String dirLog) {
            this.dirLog = dirLog;
            return this;
        }

        public AiLogConfigBuilder setLogCat(boolean logCat) {
            this.logCat = logCat;
            return this;
        }

        public AiLogConfigBuilder setLogName(String logName) {
            this.logName = logName;
            return this;
        }

        /**
         * The lowest android.util.Log level that is written (3 = DEBUG).
         */
        public AiLogConfigBuilder setMinLevel(int minLevel) {
            this.minLevel = minLevel;
            return this;
        }

        public AiLogConfigBuilder setDefaultTag(String defaultTag) {
            this.defaultTag = defaultTag;
            return this;
        }

        /**
         * Whether lines are also written to the daily log file.
         */
        public AiLogConfigBuilder setOpen(boolean open) {
            this.open = open;
            return this;
        }

        /**
         * The stand-in deletes no old log files, so the time is not kept.
         */
        public AiLogConfigBuilder setFileOutTime(long fileOutTime) {
            return this;
        }

        public AiLogConfig create() {
            return new AiLogConfig(this);
        }
    }
}
