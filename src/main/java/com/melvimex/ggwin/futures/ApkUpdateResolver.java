/*
 * Picks an APK file for an app update, based on the update mode. NONE ends at once with null. In
 * other modes the download directory is scanned for names like app-<version>.apk. AUTO keeps the
 * file that compares ahead of a moving baseline, and the other modes take the first file whose
 * version equals the requested one. When no file is picked, only HARD mode downloads
 * app-<version>.apk through the inherited downloadFile; other modes return null.
 */
package com.melvimex.ggwin.futures;

import android.content.Context;

import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.StringUtils;
import com.melvimex.ggwin.utils.UpdateMode;

import java.io.File;

public class ApkUpdateResolver extends DownloadTask {
    private final UpdateMode updateMode;
    private final String downloadUrl;
    private String version;
    private final String taskTag = "UpdateApp";

    public ApkUpdateResolver(Context activity, String version, String downloadUrl, UpdateMode updateMode) {
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.updateMode = updateMode;
    }

    @Override
    public File call() throws Exception {
        File apk = null;

        // return when app version is correct and valid.
        if (this.updateMode == UpdateMode.NONE) {
            EventLogger.info(this.taskTag, "App up to date");
            return null;
        }

        File localDir = AppEnvironment.getInstance().getDownloadDir();
        File localDirs[] = localDir.listFiles();

        EventLogger.info(this.taskTag, "Checking downloaded APKs");

        // check all APKs
        String apkRegex = "^app-\\d+(\\.\\d+)*\\.apk$";
        String localVersion = AppEnvironment.getInstance().getAppVersion();
        for (File thisApk : localDirs) {
            String thisVersion = thisApk.getName();

            // Names outside the pattern are skipped. For a match such as app-1.2.3.apk (13 chars),
            // the substring from 4 to 9 yields 1.2.3.
            if (!thisVersion.matches(apkRegex)) continue;

            // trim down app-1.0.0.apk to 1.0.0
            thisVersion = thisVersion.substring(4, thisVersion.length() - 4);

            if (this.updateMode == UpdateMode.AUTO) {
                // localVersion starts as the installed version and is replaced by each pick, so a
                // later file must compare past the best pick so far, not just past the installed
                // version.
                if (StringUtils.compareVersions(localVersion, thisVersion) > 0) {
                    apk = thisApk;
                    localVersion = thisVersion;
                }
            } else if (this.version.equals(thisVersion)) {
                apk = thisApk;
                break;
            }
        }

        if (apk != null) {
            return apk;
        }

        if (this.updateMode == UpdateMode.HARD) {
            return this.downloadFile(this.downloadUrl, "app-" + this.version + ".apk");
        }

        return null;
    }
}
