/*
 * Wraps the AiLog library as one shared logger. init configures file and console output once, and
 * debug and error forward messages to AiLog while isOpen is true. release shuts AiLog down and
 * clears the flag so a later init can configure it again. Log files go under a cloud-ekyc/log
 * folder in the app's external files directory, or in internal storage when that is unavailable,
 * and are kept for three days.
 */
package com.tencent.cloud.ekyc.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.log.AiLogConfig;
import com.tencent.could.component.common.ai.log.AiLogger;

import java.io.File;

/**
 * 日志打印封装
 *
 */
public class LogUtil {

    /**
     * 标志前缀
     */
    public static final String TAG = "[ekyc-sdk-log]";

    /**
     * 日志文件名称
     */
    public static final String LOG_FILE_NAME = "ekyc-log";

    /**
     * 日志文件目录名称
     */
    public static final String LOG_DIR_NAME = "log";

    /**
     * 日志在 磁盘 上保存的时常
     */
    public static final long FILE_OUT_TIME_MILL = 3 * 24 * 60 * 60 * 1000;

    /**
     * 日志插件目录名称
     */
    public static final String DIR_NAME = "cloud-ekyc";

    /**
     * 打印日志的策略
     */
    public boolean isOpen = true;

    /**
     * 添加是否初始化 防止重复初始化
     */
    public boolean isInit = false;

    public static final class LogUtilHolder {

        /**
         * Built when LogUtilHolder is first loaded, which getInstance triggers, so class
         * initialization creates the one instance lazily.
         */
        public static final LogUtil INSTANCE = new LogUtil();

    }

    public static LogUtil getInstance() {
        return LogUtilHolder.INSTANCE;
    }

    private LogUtil() {
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Repeat calls do nothing until release runs; the flag is set before the config is built.
     */
    public void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        //获取日志文件路径
        String fileDir = "";
        // getExternalFilesDir can return null, for example when shared storage is not available.
        // fileDir then stays empty and the internal files directory is used.
        File ekycDir = context.getExternalFilesDir(null);
        if (ekycDir != null) {
            fileDir = ekycDir + File.separator + DIR_NAME + File.separator + LOG_DIR_NAME;
        }
        if (TextUtils.isEmpty(fileDir)) {
            fileDir = context.getFilesDir() + File.separator + DIR_NAME + File.separator + LOG_DIR_NAME;
        }

        AiLogConfig aiLogConfig = new AiLogConfig.AiLogConfigBuilder()
                //日志的存储路径
                .setDirLog(fileDir)
                //是否在控制台打印日志
                .setLogCat(true)
                //日志文件前缀
                .setLogName(LOG_FILE_NAME)
                //日志存储等级
                .setMinLevel(Log.DEBUG)
                //默认tag
                .setDefaultTag(TAG)
                //是否记录到文件
                .setOpen(true)
                .setFileOutTime(FILE_OUT_TIME_MILL)
                .create();
        AiLog.init(new AiLogger(context, aiLogConfig));
    }

    public void release() {
        isInit = false;
        AiLog.release();
    }

    /**
     * debug信息
     *
     * @param tag 日志TAG
     * @param msg debug信息
     */
    public void debug(String tag, String msg) {
        // After setOpen(false), messages are dropped here before reaching AiLog; the one-argument
        // overloads pass through this check too.
        if (!isOpen) {
            return;
        }
        AiLog.debug(tag, msg);
    }

    /**
     * debug信息
     *
     * @param msg debug信息
     */
    public void debug(String msg) {
        debug(TAG, msg);
    }

    /**
     * error信息
     *
     * @param tag 日志TAG
     * @param msg error信息
     */
    public void error(String tag, String msg) {
        if (!isOpen) {
            return;
        }
        AiLog.error(tag, msg);
    }

    /**
     * error信息
     *
     * @param msg error信息
     */
    public void error(String msg) {
        error(TAG, msg);
    }
}
