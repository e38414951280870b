/*
 * Builds the asset directory asset_<version> from per-file hash zips listed in a JSON manifest,
 * looping until the directory exists. A pass returns an existing directory, or lets SOFT and NONE
 * fall back once to the web version. Otherwise it diffs the manifest's hashes against the hash
 * dir: zips the manifest does not name are deleted, and missing ones are downloaded, copied in and
 * verified. Once nothing is missing, FileUtils.unpackAssetFiles builds the directory and the next
 * pass returns it. Download progress goes through AppEnvironment's upgrade object.
 */
package com.melvimex.ggwin.futures;

import android.content.Context;
import android.content.res.AssetManager;

import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.FileUtils;
import com.melvimex.ggwin.utils.UpdateMode;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class ManifestExtractor extends DownloadTask {
    private final UpdateMode updateMode;
    private String assetVersion;
    private final String baseUrl;
    private AssetManager assets;
    private Context context;
    private final JSONObject manifest;
    private final String taskTag = "ExtractManifest";

    public ManifestExtractor(Context activity, String assetVersion, String baseUrl, JSONObject manifest, UpdateMode updateMode) {
        this.context = activity;
        this.assetVersion = assetVersion;
        this.baseUrl = baseUrl;
        this.manifest = manifest;
        this.updateMode = updateMode;
        this.assets = activity.getAssets();
    }

    /**
     * Compares canonical paths, so a name such as ../x or sub/x, whose zip would sit outside
     * hashDir or in a subfolder, gives false.
     */
    private static boolean isDirectChild(File dir, File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    @Override
    public File call() throws Exception {
        // From cache or zip-unpack
        File assetBundleDir = null;
        File assetsDir = AppEnvironment.getInstance().getAssetsDir();
        File hashDir = AppEnvironment.getInstance().getHashDir();
        // Counts unpack attempts. When nothing is missing and three unpacks have not produced the
        // directory, the task throws.
        int unpackLevel = 0;

        if (this.updateMode == UpdateMode.NONE) {
            this.assetVersion = AppEnvironment.getInstance().getWebVersion();
        }

        // JSONObject.getString and getJSONObject throw when a key is absent, so a manifest lacking
        // any of these fails before any file is touched.
        String remotePath = this.manifest.getString("path");
        String platformName = this.manifest.getString("platformName");
        String envType = this.manifest.getString("envType");
        String gitSha = this.manifest.getString("gitSha");
        JSONObject sumDict = this.manifest.getJSONObject("files");

        while (true) {
            EventLogger.info(this.taskTag, "Checking Asset Cache: " + this.assetVersion);

            // check extracted dir
            assetBundleDir = new File(assetsDir, "asset_" + this.assetVersion);  // path/asset_xxx

            if (assetBundleDir.exists() && assetBundleDir.isDirectory()) {

                EventLogger.info(this.taskTag, "Asset Bundle Ready: " + assetBundleDir.getAbsolutePath());

                return assetBundleDir;

            } else if (this.updateMode == UpdateMode.SOFT
                    || this.updateMode == UpdateMode.NONE) {

                if (this.assetVersion.equals(AppEnvironment.getInstance().getWebVersion())) {
                    throw new Exception("Load asset failed");
                }

                // use web version
                EventLogger.error(this.taskTag, "檢查失敗，替換為目前系統上的 Asset Bundle");
                this.assetVersion = AppEnvironment.getInstance().getWebVersion();
                continue;
            }

            EventLogger.warn(this.taskTag, "## 開始計算檔案差異");
            // start calculating diff of hashfiles
            HashSet<String> downList = new HashSet<>();
            HashSet<String> validList = new HashSet<>(); // only for zip

            Iterator<String> keys = sumDict.keys();
            while (keys.hasNext()) {
                // The hash is the value stored under each key of files, not the key itself. It
                // names both the local zip and the remote one.
                String filename = sumDict.getString(keys.next());
                File hashFile = new File(hashDir, filename + ".zip");
                if (!isDirectChild(hashDir, hashFile)) {
                    throw new Exception("Invalid hash file name: " + filename);
                }
                // validList holds every zip name the manifest needs, present or not, so the sweep
                // below keeps all of them.
                validList.add(filename + ".zip");
                if (!hashFile.exists() || !hashFile.isFile()) {
                    if (!downList.contains(filename)) {
                        downList.add(filename);
                    }
                }
            }

            // remove none use files
            EventLogger.warn(this.taskTag, "## 開始汰除多餘檔案");
            File hashFiles[] = hashDir.listFiles();
            int rmCount = 0;
            for (File h : hashFiles) {
                String filename = h.getName();

                // Any entry in hashDir the manifest does not name is deleted. rmCount counts these
                // entries whether or not delete succeeded.
                if (!validList.contains(filename)) {
                    rmCount++;
                    h.delete();
                }
            }

            EventLogger.warn(this.taskTag, "## 差異分析結果: +" + downList.size() + ", -" + rmCount);

            // download missing files
            if (!downList.isEmpty()) {
                // The total is set before downloading so each onFileDownloaded call below advances
                // against it.
                AppEnvironment.getInstance().upgrade.setRequiredFiles(downList.size());

                // hashfile not found
                EventLogger.warn(this.taskTag, "## 開始下載差異檔案: " + downList.size());
                Iterator<String> it = downList.iterator();
                while (it.hasNext()) {
                    String hashfile = it.next();
                    // For example, path /p, platformName web, envType prod, gitSha abc and hash f1
                    // give baseUrl followed by /p/web-prod-abc-f1.zip.
                    String zipFilePath = this.baseUrl + remotePath + "/" + platformName + "-" + envType + "-" + gitSha + "-" + hashfile + ".zip";

                    // The download is given the name hashfile-<hash>.zip. It is then copied to
                    // <hash>.zip in hashDir and the downloaded copy deleted.
                    File remoteZipFile = this.downloadFile(zipFilePath, "hashfile-" + hashfile + ".zip");
                    File localZipFile = new File(hashDir, hashfile + ".zip");

                    EventLogger.warn(this.taskTag, "Hashfile 下載完成 " + zipFilePath + " (" + remoteZipFile.length() + ")");

                    // extract
                    Thread.sleep(50);
                    if (!remoteZipFile.exists()) {
                        throw new Exception("Cannot download hash file: " + hashfile + ".zip");
                    }

                    // remote -> local
                    if (!localZipFile.exists()) {
                        if (!FileUtils.copyFile(remoteZipFile, localZipFile)) {
                            EventLogger.error(this.taskTag, "檔案搬移失敗!!");
                            throw new Exception("Move file failed: " + localZipFile.getName());
                        }
                        remoteZipFile.delete();

                        // integrity check
                        if (!FileUtils.unzipAndVerify(localZipFile, hashfile)) {
                            EventLogger.error(this.taskTag, "檔案校驗失敗(sha1): " + localZipFile.getName());
                            localZipFile.delete();
                            throw new Exception("Hash-file verification failed: " + localZipFile.getName());
                        }
                    } else {
                        EventLogger.warn(this.taskTag, "hash file already exists!! " + hashfile + ".zip");
                    }

                    // one hash file down/unzip completed
                    AppEnvironment.getInstance().upgrade.onFileDownloaded();
                }
            } else {
                // Reached only on a pass where every hash zip is present. After a download pass
                // the loop simply repeats, finds nothing missing and lands here.
                EventLogger.warn(this.taskTag, "## 開始解壓縮檔案 ##");

                // extract file here
                if (unpackLevel >= 3) {
                    throw new Exception("Cannot find asset (dir or zip)");
                } else {
                    // Unpacks into asset_<assetVersion>; continue lets the next pass return the
                    // directory once it exists.
                    FileUtils.unpackAssetFiles(this.manifest, "asset_" + this.assetVersion);
                    // try again
                    unpackLevel++;
                    continue;
                }
            }
        }
    }
}
