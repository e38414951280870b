/*
 * Removes stale files from the download and assets folders. Names matching the temporary pattern
 * are deleted; versioned APKs, asset zips and asset_<version> folders are deleted when
 * StringUtils.compareVersions against the current app or web version is negative. Files matching
 * no pattern stay, and a missing folder is skipped.
 */
package com.melvimex.ggwin.futures;

import android.content.Context;

import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.FileUtils;
import com.melvimex.ggwin.utils.StringUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class ClearCacheTask implements Callable<Boolean> {

    private final String tag = "ClearCacheDir";
    private final Context context;

    public ClearCacheTask(final Context context) {
        this.context = context;
    }

    @Override
	public Boolean call() {
        final String appVersion = AppEnvironment.getInstance().getAppVersion();
	    final String webVersion = AppEnvironment.getInstance().getWebVersion();
        final File downloadDir = AppEnvironment.getInstance().getDownloadDir();
        if (downloadDir.exists() && downloadDir.isDirectory()) {
	        for (final File file : downloadDir.listFiles()) {
                EventLogger.info(tag, "check file: " + file.getName());
				String path = file.getName();
	            if (path.matches("^[a-z0-9]+\\.tmp$")) {
                    EventLogger.error(tag, "remove tmp file: " + file.getAbsolutePath());
                    file.delete();
                } else if (path.matches("^app-\\d+(\\.\\d+)*\\.apk$")) {
					// For app-1.2.3.apk, cutting the four-character app- prefix and the .apk
					// suffix gives 1.2.3; the file goes when compareVersions(appVersion, 1.2.3) is
					// negative.
					final int gap = StringUtils.compareVersions(appVersion, path.substring(4, path.length() - 4));
	                if (gap < 0) {
                        EventLogger.error(tag, "remove overdue file: " + file.getAbsolutePath());
                        FileUtils.deleteFile(file);
	                }
                } else if (path.matches("^asset-\\d+(\\.\\d+)*\\.zip$")) {
					// asset package
		            int gap = StringUtils.compareVersions(webVersion, path.substring(6, path.length() - 4));
		            // For asset-2.0.zip the compared version is 2.0, checked against the web
		            // version rather than the app version.
		            if (gap < 0) {
                        EventLogger.error(tag, "remove overdue file: " + file.getAbsolutePath());
                        FileUtils.deleteFile(file);
		            }
                }
            }
        }

        final File assetsDir = AppEnvironment.getInstance().getAssetsDir();
        if (assetsDir.exists() && assetsDir.isDirectory()) {
            for (final File file : assetsDir.listFiles()) {
                EventLogger.info(tag, "check file: " + file.getName());
                String path = file.getName();

                if (path.matches("^[a-z0-9]+\\.tmp$")) {
		            FileUtils.deleteFile(file);
	            } else if (path.matches("^asset_\\d+(\\.\\d+)*$") && file.isDirectory()) {
		            // A folder such as asset_3.1 gives 3.1 via substring(6); a plain file with
		            // that name is skipped by the isDirectory check.
		            int gap = StringUtils.compareVersions(webVersion, path.substring(6));
		            if (gap < 0) {
			            FileUtils.deleteFile(file);
		            }
	            }
            }
        }
        // Returns true regardless of whether individual deletions succeeded.
        return true;
    }
}
