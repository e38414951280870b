/*
 * Resolves an extracted asset directory asset_<version> under the environment's assets dir,
 * looping until it can return one or must throw. Each pass hashes the bundled asset_bundle.zip
 * when the wanted version is the built-in one, then checks the directory. An existing directory is
 * returned once its stored checksum matches. A missing built-in one is unpacked from the APK
 * assets. SOFT and NONE fall back once to the web version, and other modes download
 * asset-<version>.zip from baseUrl and unpack it. Each unpack leads to another pass that finds the
 * new directory.
 */
package com.melvimex.ggwin.futures;

import android.content.Context;
import android.content.res.AssetManager;

import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.FileUtils;
import com.melvimex.ggwin.utils.UpdateMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class AssetBundleExtractor extends DownloadTask {
    private final UpdateMode updateMode;
    private String assetVersion;
    private final String baseUrl;
    private AssetManager assets;
    private Context context;
    private final String taskTag = "ExtractAssetBundle";

    public AssetBundleExtractor(Context activity, String assetVersion, String baseUrl, UpdateMode updateMode) {
        this.context = activity;
        this.assetVersion = assetVersion;
        this.baseUrl = baseUrl;
        this.updateMode = updateMode;
        this.assets = activity.getAssets();
    }

    @Override
    public File call() throws Exception {
        // From cache or zip-unpack
        File assetBundleDir = null;
        File assetsDir = AppEnvironment.getInstance().getAssetsDir();
        // Counts only download-and-unpack rounds, so the fourth time the download branch is
        // reached it throws instead. Built-in unpacks and checksum redos are not counted.
        int unpackLevel = 0;
        String originChecksum = null;

        // NONE ignores the requested version and starts from the web version the environment
        // reports.
        if (this.updateMode == UpdateMode.NONE) {
            this.assetVersion = AppEnvironment.getInstance().getWebVersion();
        }

        while (true) {
            EventLogger.info(this.taskTag, "Checking Asset Cache: " + this.assetVersion);

            // for checksum use
            if (assetVersion.equals(AppEnvironment.getInstance().getBuiltInVersion())) {
                // Recomputed on every pass because assetVersion can change after a fallback. It
                // stays null for versions other than the built-in one, which skips the checksum
                // test below.
                originChecksum = FileUtils.hashStream(context.getAssets().open("asset_bundle.zip"));
            } else {
                originChecksum = null;
            }

            // check extracted dir
            assetBundleDir = new File(assetsDir, "asset_" + this.assetVersion);  // path/asset_xxx

            if (assetBundleDir.exists() && assetBundleDir.isDirectory()) {

                EventLogger.info(this.taskTag, "Asset Bundle Ready: " + assetBundleDir.getAbsolutePath());

                if (originChecksum != null) {
                    boolean sumDiff = true;
                    File checksum = new File(assetBundleDir, "checksum");
                    if (checksum.exists() && checksum.isFile()) {
                        String storedChecksum = FileUtils.readText(new FileInputStream(checksum));
                        EventLogger.info(this.taskTag, "verifying checksum");
                        sumDiff = !originChecksum.equals(storedChecksum);
                    }

                    // A missing checksum file counts as a mismatch. The directory is deleted so
                    // the next pass takes the built-in unpack branch. If deletion fails, the loop
                    // would find the same stale directory again, so it throws instead.
                    if (sumDiff) {
                        EventLogger.error(this.taskTag, "checksum 衝突，重新解壓縮");
                        if (!FileUtils.deleteFile(assetBundleDir)) {
                            EventLogger.error(this.taskTag, "刪除失敗");
                            throw new Exception("Cannot delete asset directory: " + assetBundleDir.getName());
                        }
                        continue;
                    }
                }

                return assetBundleDir;

            } else if (this.assetVersion.equals(AppEnvironment.getInstance().getBuiltInVersion())) {
                try (InputStream assetZipStream = assets.open("asset_bundle.zip")) {
                    String bundleDirName = "asset_" + AppEnvironment.getInstance().getBuiltInVersion();
                    ZipInputStream zipStream = new ZipInputStream(assetZipStream);
                    FileUtils.extractAssetBundle(zipStream, bundleDirName);

                    // store checksum
                    File dest = new File(AppEnvironment.getInstance().getAssetsDir(), bundleDirName);
                    if (dest.exists() && dest.isDirectory()) {
                        // originChecksum is non-null here because this branch runs only for the
                        // built-in version, the same test that set it at the top of the pass.
                        FileUtils.writeText(new File(dest, "checksum"), originChecksum);
                        FileUtils.cacheFile(dest, null); // cache all
                    }
                }
                EventLogger.error(this.taskTag, "完成 Asset Bundle (Origin) 解壓縮");
                // Loops back so the fresh directory is checked against the checksum just written
                // before it is returned.
                continue;

            } else if (this.updateMode == UpdateMode.SOFT
                    || this.updateMode == UpdateMode.NONE) {

                // The fallback happens only once: if the web version is already the one that
                // failed, there is nothing left to try.
                if (this.assetVersion.equals(AppEnvironment.getInstance().getWebVersion())) {
                    throw new Exception("Load asset failed");
                }

                // use web version
                EventLogger.error(this.taskTag, "檢查失敗，替換為目前系統上的 Asset Bundle");
                this.assetVersion = AppEnvironment.getInstance().getWebVersion();
                continue;

            } else if (unpackLevel >= 3) {
                throw new Exception("Cannot find asset (dir or zip)");

            } else {
                // No extracted dir found, download zip bundle instead.
                File assetBundleZip = this.downloadFile(this.baseUrl, "asset-" + this.assetVersion + ".zip");

                // A null download ends the task with an error instead of counting as a failed
                // round.
                if (assetBundleZip == null) {
                    throw new Exception("Cannot download newest asset bundle");
                }

                // unzip asset-*.zip to path/asset_xxx/
                try (InputStream assetZip = new FileInputStream(assetBundleZip)) {
                    String bundleDirName = "asset_" + this.assetVersion;
                    ZipInputStream zipInputStream = new ZipInputStream(assetZip);
                    FileUtils.extractAssetBundle(zipInputStream, bundleDirName);
                }

                // The zip is removed after unpacking; the delete result is only logged.
                boolean deleted = assetBundleZip.delete();
                EventLogger.warn(this.taskTag, "Asset bundle unpacked, remove zip pack file: " + deleted);
                unpackLevel++;
                continue;
            }
        }
    }
}
