/*
 * Tests the app's upgrade at start-up against a local server folder. Each test writes
 * versions.json and any files it names into the folder, then launch sets the domains, opens an
 * upgrade session, builds MainActivity and waits until the page is loaded and the upgrade state
 * reads synced or failed. state() asks for that same session number, so it only works after
 * launch. The tests then check the installed web bundle and its folder, the page the web view is
 * served, the APK handed to an installer intent, and which domain the upgrade used.
 */
package com.melvimex.ggwin;

import static com.melvimex.ggwin.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Rule
    public AppTestSupport.ServerFolder server = new AppTestSupport.ServerFolder();
    /**
     * launch sets activity, webView and session, and the helpers and assertions read them
     * afterwards.
     */
    private MainActivity activity;
    private WebView webView;
    private int session;

    /**
     * Writes versions.json at the server root with the newest and required versions, plus the
     * download names, for both the app and the web bundle; tests pass empty strings for downloads
     * the server does not hold.
     */
    private void versions(String app, String appRequired, String appFile, String asset, String assetRequired,
                          String assetFile, String hashtable) throws Exception {
        JSONObject versions = new JSONObject().put("app_newest_version", app).put("app_require_version", appRequired)
                .put("app_newest_download", appFile).put("asset_newest_version", asset)
                .put("asset_require_version", assetRequired).put("asset_newest_download", assetFile)
                .put("asset_newest_hashtable", hashtable);
        Files.write(new File(server.getRoot(), "versions.json").toPath(), versions.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The base href makes relative links resolve under /app/, the path the app loads, and the
     * version text lets served() tell one bundle from another.
     */
    private static String page(String version) {
        return "<html><head><base href=\"/app/\"></head><body>bundle " + version + "</body></html>";
    }

    /** A zip of the given names and contents, one after the other, with no entries for their folders. */
    private static void zip(File file, String... namesAndContents) throws Exception {
        // Parent folders such as hash/ are created first, because FileOutputStream does not create
        // them.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // The arguments come in name and content pairs, so their count must be even.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private String state() throws Exception {
        // Polls the session that launch opened; launch's own call with 0 is the one that opens it.
        return new JSONObject(AppEnvironment.getInstance().upgrade.getStateJson(session)).getString("state");
    }

    /** Launches the app with these domains, until its page is loaded and the upgrade is over. */
    private void launch(String... domains) throws Exception {
        // Domains are stored as a JSON array in the order given, and firstReachableDomainWins
        // depends on that order.
        AppEnvironment.getInstance().putPreference("GGWeb", "domains", new JSONArray(domains).toString());
        // the web side's first poll opens the session that the upgrade then runs in
        session = new JSONObject(AppEnvironment.getInstance().upgrade.getStateJson(0)).getInt("session");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = AppTestSupport.webView(activity);
        // Both conditions are needed because the URL can be loaded before the upgrade ends;
        // checked exceptions from state() are wrapped so the lambda can throw them.
        waitFor(() -> {
            try {
                return shadowOf(webView).getLastLoadedUrl() != null && state().matches("synced|failed");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Returns the body that the web view's request handler gives for the last loaded URL.
     */
    private String served() throws Exception {
        return new String(AppTestSupport.loadedPage(webView).getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void requiredBundleZipIsDownloadedExtractedAndLoaded() throws Exception {
        // The zip holds a file in a sub-folder with no folder entry, so extraction has to create
        // js/ itself before the check at the next line can pass.
        zip(new File(server.getRoot(), "asset-1.0.1.zip"), "index.html", page("1.0.1"), "js/app.js", "var ok = 1;");
        versions("1.0.0", "1.0.0", "", "1.0.1", "1.0.1", "asset-1.0.1.zip", "");

        launch(server.url);

        assertEquals("synced", state());
        assertEquals("1.0.1", AppEnvironment.getInstance().getWebVersion());
        assertTrue(new File(AppEnvironment.getInstance().getWebDir(), "js/app.js").isFile());
        // The bundle is loaded from the app-buildin host under /app/, with the query string the
        // app appends.
        assertEquals("https://app-buildin/app/?force=device&env=prod", shadowOf(webView).getLastLoadedUrl());
        assertTrue(served().contains("bundle 1.0.1"));
    }

    @Test
    public void requiredBundleFromHashManifestIsDownloadedAndLoaded() throws Exception {
        File index = server.newFile("index.html");
        Files.write(index.toPath(), page("1.0.2").getBytes(StandardCharsets.UTF_8));
        // The zip's name joins the manifest's platformName, envType and gitSha with the SHA-1 of
        // index.html, inside the manifest's /hash path, so the test only passes if the app fetches
        // the bundle by exactly that name.
        String sha1 = FileUtils.sha1File(index);
        zip(new File(server.getRoot(), "hash/android-prod-abc1234-" + sha1 + ".zip"), "index.html", page("1.0.2"));
        JSONObject manifest = new JSONObject().put("path", "/hash").put("platformName", "android").put("envType", "prod")
                .put("gitSha", "abc1234").put("files", new JSONObject().put("index.html", sha1));
        Files.write(new File(server.getRoot(), "manifest-1.0.2.json").toPath(), manifest.toString().getBytes(StandardCharsets.UTF_8));
        // No asset zip is named, only the manifest in the hashtable slot, so the bundle can only
        // come through the manifest.
        versions("1.0.0", "1.0.0", "", "1.0.2", "1.0.2", "", "manifest-1.0.2.json");

        launch(server.url);

        assertEquals("synced", state());
        assertEquals("1.0.2", AppEnvironment.getInstance().getWebVersion());
        assertTrue(served().contains("bundle 1.0.2"));
    }

    @Test
    public void requiredApkIsFetchedAndHandedToTheInstaller() throws Exception {
        Files.write(new File(server.getRoot(), "app-2.0.0.apk").toPath(), "apk 2.0.0".getBytes(StandardCharsets.UTF_8));
        // App 2.0.0 is both the newest and the required version, so the APK has to be fetched,
        // while the bundle stays at 1.0.0.
        versions("2.0.0", "2.0.0", "app-2.0.0.apk", "1.0.0", "1.0.0", "", "");

        launch(server.url);

        assertEquals("synced", state());
        Context context = RuntimeEnvironment.getApplication();
        // The APK is saved under files/download and handed to the installer as a content URI of
        // the app's download provider with read permission granted, not as a file path.
        assertEquals("apk 2.0.0", new String(Files.readAllBytes(new File(context.getFilesDir(), "download/app-2.0.0.apk").toPath()), StandardCharsets.UTF_8));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.melvimex.ggwin.download/download/app-2.0.0.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadFailsTheUpgradeAndTheBuiltInPageLoads() throws Exception {
        // asset-1.0.1.zip is required but never written to the folder, so the download fails; the
        // web version stays at the built-in 1.0.0 and that page is served.
        versions("1.0.0", "1.0.0", "", "1.0.1", "1.0.1", "asset-1.0.1.zip", "");

        launch(server.url);

        assertEquals("failed", state());
        assertEquals("1.0.0", AppEnvironment.getInstance().getWebVersion());
        assertTrue(served().contains("Built-in web bundle 1.0.0"));
    }

    @Test
    public void firstReachableDomainWins() throws Exception {
        versions("1.0.0", "1.0.0", "", "1.0.0", "1.0.0", "", "");
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port that is very likely free, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        // The refused domain comes first, so the upgrade has to move on to the second domain and
        // record it as state.host.
        launch("https://127.0.0.1:" + closedPort, server.url);

        assertEquals("synced", state());
        assertEquals(server.url, AppEnvironment.getInstance().upgrade.state.host);
    }
}
