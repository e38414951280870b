/*
 * Hosts a single web view and drives the app's start. onCreate registers with EventBus and hands
 * startUp to a one-thread executor, which runs the data, cache and bundled-asset tasks in order,
 * tries an online upgrade when domains are configured, records the chosen web dir and version, and
 * loads the built URL on the UI thread. The upgrade picks a reachable domain and checks versions.
 * It may hand a downloaded APK to an installer activity and may replace the web bundle from a full
 * archive or a manifest. Subscriber methods open links, run scripts, stack popups, answer the web
 * file chooser, start downloads and keep a bounded log that a report event submits.
 */
package com.melvimex.ggwin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melvimex.ggwin.events.DownloadEvent;
import com.melvimex.ggwin.events.EmptyEvent;
import com.melvimex.ggwin.events.FileChooserEvent;
import com.melvimex.ggwin.events.LabelEvent;
import com.melvimex.ggwin.events.ResponseEvent;
import com.melvimex.ggwin.events.StringPair;
import com.melvimex.ggwin.events.StringTriple;
import com.melvimex.ggwin.events.TagEvent;
import com.melvimex.ggwin.events.TimedMessage;
import com.melvimex.ggwin.events.TokenEvent;
import com.melvimex.ggwin.events.UriEvent;
import com.melvimex.ggwin.events.UriResultEvent;
import com.melvimex.ggwin.futures.ApkUpdateResolver;
import com.melvimex.ggwin.futures.AppDataInitTask;
import com.melvimex.ggwin.futures.AssetBundleExtractor;
import com.melvimex.ggwin.futures.ClearCacheTask;
import com.melvimex.ggwin.futures.FirstResultTask;
import com.melvimex.ggwin.futures.JsonTimeoutTask;
import com.melvimex.ggwin.futures.ManifestExtractor;
import com.melvimex.ggwin.futures.TimeoutCommandTask;
import com.melvimex.ggwin.net.AppWebView;
import com.melvimex.ggwin.net.Command.FileDownloadCommand;
import com.melvimex.ggwin.net.CommandResult.VersionCheckResult;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.ReportSender;
import com.melvimex.ggwin.utils.StringUtils;
import com.melvimex.ggwin.utils.UpdateMode;
import com.melvimex.ggwin.utils.UpgradeManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Launcher: hosts one AppWebView, runs the startup tasks and the upgrade off the main thread and answers
 * the events that the web view, the JS bridge and the tasks post.
 */
public class MainActivity extends Activity {
    /**
     * Request code that onActivityResult matches to know the result belongs to the pending web
     * file chooser.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;
    /**
     * Cap on recentLog entries; onLog drops the oldest once the count passes it.
     */
    private static final int RECENT_LOG_SIZE = 200;
    /**
     * The same limit is passed to both the version check and the manifest fetch in upgrade.
     */
    private static final long UPGRADE_TIMEOUT = 15000;
    private final String tag = "MainActivity";
    /**
     * Runs startUp only; onDestroy calls shutdownNow, which interrupts startUp if it is still
     * running.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by its own monitor because onLog and onReport use EventBus's default posting mode
     * and so run on whatever thread posted the event.
     */
    private final ArrayDeque<String> recentLog = new ArrayDeque<>();
    private FrameLayout layout;
    private AppWebView webView;
    /**
     * Set by onFileChooser and answered once, by onActivityResult or by the chooser-launch failure
     * path; it is nulled after each answer so a second result is not delivered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new AppWebView(new MutableContextWrapper(this));
        layout = new FrameLayout(this);
        layout.addView(webView);
        setContentView(layout);
        // Registered before startUp is submitted, so events posted by the startup tasks already
        // find this subscriber.
        EventBus.getDefault().register(this);
        // startUp calls each task synchronously with call(), so it runs on the executor rather
        // than blocking the main thread.
        executor.submit(this::startUp);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops main-thread handlers from reaching the web view after it is
        // destroyed below.
        EventBus.getDefault().unregister(this);
        executor.shutdownNow();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first and only leaves the activity when there is
        // nothing to go back to.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    private void startUp() {
        UpgradeManager upgrade = AppEnvironment.getInstance().upgrade;
        try {
            new AppDataInitTask(this).call();
            new ClearCacheTask(this).call();
            // Extracts the bundled web assets, with no download URL and mode NONE; this dir is the
            // fallback used offline, when the upgrade throws, or when it returns null.
            File webDir = new AssetBundleExtractor(this, AppEnvironment.getInstance().getWebVersion(), "", UpdateMode.NONE).call();
            // no domain: the offline start
            ArrayList domains = AppEnvironment.getInstance().getDomains();
            // An empty domain list skips the upgrade entirely and also skips completeUpgrade
            // below.
            boolean online = !domains.isEmpty();
            if (online) {
                try {
                    File upgraded = upgrade(upgrade, domains);
                    if (upgraded != null)
                        webDir = upgraded;
                } catch (Exception e) {
                    // Any upgrade failure is logged and reported through failUpgrade, and online
                    // is cleared so completeUpgrade is not called; webDir keeps the bundled dir.
                    EventLogger.error(tag, "upgrade failed: " + e);
                    upgrade.failUpgrade();
                    online = false;
                }
            }
            AppEnvironment.getInstance().setWebDir(webDir);
            // The version is the dir name after the "asset_" prefix, e.g. "asset_1.4.0" gives
            // "1.4.0"; a name shorter than the prefix throws here, lands in the outer catch, and
            // no page is loaded.
            AppEnvironment.getInstance().setWebVersion(webDir.getName().substring("asset_".length()));
            String url = AppEnvironment.getInstance().buildUrl(true);
            // WebView calls must run on the UI thread, so the load is posted there; url is
            // effectively final for the lambda.
            runOnUiThread(() -> webView.loadUrl(url));
            // completeUpgrade runs only after the page load is queued and only if the upgrade did
            // not throw.
            if (online)
                upgrade.completeUpgrade();
        } catch (Exception e) {
            // A failure in any step before the load leaves the web view without a page; the
            // activity stays open.
            EventLogger.error(tag, "startup failed: " + e);
        }
    }

    /** Returns the new web bundle's dir, or null when the one in use stays. */
    private File upgrade(UpgradeManager upgrade, ArrayList domains) throws Exception {
        // startUpgrade comes first; every throw below reaches the caller, which answers with
        // failUpgrade.
        upgrade.startUpgrade();
        // A null host means no domain answered, which aborts the upgrade.
        String host = new FirstResultTask((String[]) domains.toArray(new String[0])).call();
        if (host == null)
            throw new Exception("no domain reachable");
        upgrade.setHost(host);
        VersionCheckResult version = new TimeoutCommandTask(host, UPGRADE_TIMEOUT).call();
        upgrade.setVersion(version);
        // An invalid version reply aborts the whole upgrade, so neither the APK nor the web bundle
        // is updated.
        if (!version.valid)
            throw new Exception("version check failed");

        UpdateMode appMode = updateMode(AppEnvironment.getInstance().getAppVersion(), version.appRequireVersion, version.appNewestVersion);
        if (appMode != UpdateMode.NONE) {
            // The APK step runs before the web bundle step, and its result does not stop the
            // bundle update below.
            upgrade.markApDownloading();
            // A null file means no APK to install, and the flow moves on to the web bundle.
            File apk = new ApkUpdateResolver(this, version.appNewestVersion, version.appNewestDownload, appMode).call();
            if (apk != null) {
                upgrade.markInstalling();
                // The authority must match a FileProvider declared as the package name plus
                // ".download"; the read grant lets the installer open the content URI.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".download", apk);
                Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The installer is started on the UI thread, and the upgrade goes on without
                // waiting for it.
                runOnUiThread(() -> openExternal(install));
            }
        }
        // Compared against the web version recorded before this upgrade, the one startUp read from
        // the bundled extract.
        UpdateMode assetMode = updateMode(AppEnvironment.getInstance().getWebVersion(), version.assetRequireVersion, version.assetNewestVersion);
        if (assetMode == UpdateMode.NONE)
            return null;
        upgrade.markAbDownloading();
        // With no manifest URL the whole bundle is downloaded and extracted; otherwise the
        // manifest JSON is fetched and ManifestExtractor rebuilds the bundle from the chosen host.
        if (version.assetNewestHashtable.isEmpty())
            return new AssetBundleExtractor(this, version.assetNewestVersion, version.assetNewestDownload, assetMode).call();
        JSONObject manifest = new JsonTimeoutTask(version.assetNewestHashtable, UPGRADE_TIMEOUT).call();
        return new ManifestExtractor(this, version.assetNewestVersion, host, manifest, assetMode).call();
    }

    /** A required version above the installed one must be had; a newer one is taken when it is already here. */
    private static UpdateMode updateMode(String installed, String required, String newest) {
        // The required version is tested first, so a version below both required and newest yields
        // HARD, not SOFT; a positive compare means the second argument is the newer one.
        if (StringUtils.compareVersions(installed, required) > 0)
            return UpdateMode.HARD;
        if (StringUtils.compareVersions(installed, newest) > 0)
            return UpdateMode.SOFT;
        return UpdateMode.NONE;
    }

    private void openExternal(Intent intent) {
        try {
            // A missing handler app is only logged, so an unopenable link or installer does not
            // crash the main-thread subscriber.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EventLogger.warn(tag, "no app for " + intent.getData());
        }
    }

    private void openExternal(Uri uri) {
        openExternal(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Subscribers marked MAIN touch views or start activities, which must run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScript(TokenEvent event) {
        // A null callback discards the script's result.
        webView.evaluateJavascript(event.script, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExternalBrowser(LabelEvent event) {
        openExternal(Uri.parse(event.url));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUri(UriEvent event) {
        openExternal(Uri.parse(event.getUriString()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUriResult(UriResultEvent event) {
        openExternal(event.getUri());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopup(ResponseEvent event) {
        AppWebView popup = event.getPopup();
        // The popup removes itself from the layout and is destroyed when it closes, so closed
        // popups do not pile up.
        popup.setCloseListener(() -> {
            layout.removeView(popup);
            popup.destroy();
        });
        // Added after the main web view in the FrameLayout, so it is drawn above it.
        layout.addView(popup);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChooser(FileChooserEvent event) {
        filePathCallback = event.filePathCallback;
        try {
            // If no app can handle the chooser, the callback is answered with null at once so the
            // page's file request does not stay pending.
            startActivityForResult(event.params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check ignores a result that arrives when no chooser is pending.
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            filePathCallback.onReceiveValue(pickedUris(resultCode, data));
            filePathCallback = null;
        }
    }

    /** The Uri(s) picked in the chooser, null on cancel or no data. */
    private static Uri[] pickedUris(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return null;
        // A multi-select result comes in ClipData and is preferred over the single getData URI.
        ClipData clip = data.getClipData();
        if (clip != null) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++)
                uris[i] = clip.getItemAt(i).getUri();
            return uris;
        }
        return data.getData() == null ? null : new Uri[]{data.getData()};
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebDownload(StringPair event) {
        // Each pair starts its own download; completion comes back as a TagEvent to
        // onWebDownloaded.
        new FileDownloadCommand(event.getFirst(), event.getSecond()).startDownload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebDownloaded(TagEvent event) {
        // posted after a failed download too
        if (new File(event.filePath).isFile())
            Toast.makeText(this, event.filePath, Toast.LENGTH_LONG).show();
    }

    /**
     * No thread mode is given, so this runs on the posting thread; UpgradeManager receives the
     * progress there.
     */
    @Subscribe
    public void onDownloadProgress(DownloadEvent event) {
        AppEnvironment.getInstance().upgrade.onDownloadProgress(event);
    }

    @Subscribe
    public void onNativeCall(StringTriple event) {
        // The three strings are handed to putPreference as they came, in first, second, third
        // order.
        AppEnvironment.getInstance().putPreference(event.first, event.second, event.third);
    }

    // Must not log through EventLogger: that posts another TimedMessage.
    @Subscribe
    public void onLog(TimedMessage event) {
        synchronized (recentLog) {
            // Entries are added in arrival order; the 201st drops the oldest, so at most
            // RECENT_LOG_SIZE lines are held.
            recentLog.addLast(event.startTime + " " + event.message);
            if (recentLog.size() > RECENT_LOG_SIZE)
                recentLog.removeFirst();
        }
    }

    @Subscribe
    public void onReport(EmptyEvent event) {
        synchronized (recentLog) {
            // Joined under the same lock so onLog cannot change the deque while it is read.
            ReportSender.getInstance().submitInfo(TextUtils.join("\n", recentLog));
        }
    }
}
