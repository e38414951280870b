/*
 * Prepares the on-disk folders at startup and settles which asset version the web content uses. It
 * reads the bundled version from the asset_bundle.ver asset, stores it as the built-in version,
 * makes sure the download, assets and hash folders exist, and deletes leftover temporary files. It
 * then scans the assets folder for asset_<version> folders and stores the resulting version as the
 * web version. A folder that cannot be created aborts with an exception before setWebVersion is
 * reached.
 */
package com.melvimex.ggwin.futures;

import android.content.Context;
import android.content.res.AssetManager;

import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.FileUtils;
import com.melvimex.ggwin.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class AppDataInitTask implements Callable<Boolean> {

    private final String tag = "AppDataInitialize";
    private Context context;

    public AppDataInitTask(final Context context) {
        this.context = context;
    }

    @Override
    public Boolean call() throws Exception {
        final AssetManager assetManager = context.getAssets();
        final InputStream inputStream = assetManager.open("asset_bundle.ver");
        // Trimmed so a trailing newline in the asset does not become part of the version string.
        String defaultVersion = FileUtils.readText(inputStream).trim();
        AppEnvironment.getInstance().setBuiltInVersion(defaultVersion);
        final File downloadDir = AppEnvironment.getInstance().getDownloadDir();
        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
            // mkdir creates only the last path element, so the parent folder must already exist.
            if (!downloadDir.mkdir()) {
                throw new Exception("Cannot create folder: cache/download");
            }
        }
        final File assetsDir = AppEnvironment.getInstance().getAssetsDir();
        if (!assetsDir.exists() || !assetsDir.isDirectory()) {
            if (!assetsDir.mkdir()) {
                throw new Exception("Cannot create folder: cache/assets");
            }
        }

        final File hashDir = AppEnvironment.getInstance().getHashDir();
        if (!hashDir.exists() || !hashDir.isDirectory()) {
            if (!hashDir.mkdir()) {
                throw new Exception("Cannot create folder: cache/assets");
            }
        }

        for (final File tmpFile : downloadDir.listFiles()) {
            // Only names like a1b2c3.tmp are removed; any other file in the download folder is
            // kept.
            if (tmpFile.getName().matches("^[a-z0-9]+\\.tmp$")) {
	            if (!tmpFile.delete()) {
	                EventLogger.warn(tag, "cannot remove tmp file: " + tmpFile.getAbsolutePath());
                }
            }
        }

        for (final File file : assetsDir.listFiles()) {
            final String path = file.getName();

            if (path.matches("^[a-z0-9]+\\.tmp$")) {
	            if (!file.delete()) {
		            EventLogger.warn(tag, "cannot remove tmp file: " + file.getAbsolutePath());
	            }
            }

            if (path.matches("^asset_\\d+(\\.\\d+)*$") && file.isDirectory()) {
                // Drops the asset_ prefix, for example asset_1.4.2 gives 1.4.2.
                final String tempVersion = path.substring(6);
                // The candidate starts as the built-in version and is swapped for a folder's
                // version each time compareVersions(current, folder) is positive.
                if (StringUtils.compareVersions(defaultVersion, tempVersion) > 0) {
                    defaultVersion = tempVersion;
                }
            }
        }
        // With no matching asset_ folders this stays the built-in version read above.
        AppEnvironment.getInstance().setWebVersion(defaultVersion);
        return true;
    }
}
