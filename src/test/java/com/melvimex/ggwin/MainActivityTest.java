/*
 * Robolectric tests of MainActivity: the load of the built-in web bundle, the JS bridge,
 * downloads, popup windows and the file chooser. Before each test the singletons are reset, a
 * fresh activity is built, its web view is found and the test waits for the first page load. Some
 * tests drive the web view's client, chrome client or download listener directly, as the web view
 * would. The chosen list collects the file chooser's answers.
 */
package com.melvimex.ggwin;

import static com.melvimex.ggwin.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.melvimex.ggwin.events.TagEvent;
import com.melvimex.ggwin.net.AppWebView;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.JsBridge;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ViewGroup layout;
    private AppWebView webView;
    /**
     * Each answer the file chooser callback receives, in order; a null entry is a cancelled
     * choice. JUnit makes a new instance per test, so the list starts empty.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, so it starts with a fresh environment and event
        // bus instead of the previous test's.
        AppTestSupport.resetSingletons();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (AppWebView) AppTestSupport.webView(activity);
        // The layout holding the web view; the popup test checks that new windows land in it.
        layout = (ViewGroup) webView.getParent();
        // The first load is not done when setup returns, so wait until some URL has been loaded.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
    }

    @Test
    public void startLoadsTheExtractedBuiltInBundle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("https://app-buildin/app/?force=device&env=prod", url);
        // The bundle is expected to be extracted under files/assets, in a folder named with its
        // version.
        assertEquals(new File(context.getFilesDir(), "assets/asset_1.0.0"), AppEnvironment.getInstance().getWebDir());

        // Asks the client for the last loaded URL, as the web view would, to see what is served
        // from the extracted files.
        WebResourceResponse page = AppTestSupport.loadedPage(webView);
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("<base href=\"/app/\">"));

        // A TagEvent naming a file that was never written must not bring up a toast.
        EventBus.getDefault().post(new TagEvent(new File(context.getFilesDir(), "failed-download.bin").getPath()));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void jsBridgeCallsReachTheirResults() {
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");

        bridge.nativeSetInfoFunc("{\"userInfo\":{\"device_id\":\"d1\"}}");
        bridge.nativeGetInfoFunc("onInfo");
        // The reply is posted to the main looper, so it must be idled before the evaluated script
        // can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window['WebViewJavascriptBridge']['nativeSendInfoFunc']('onInfo', '{\"userInfo\":{\"device_id\":\"d1\"}}')",
                shadowOf(webView).getLastEvaluatedJavascript());

        // A userInfo call from the GGWeb module should add its uid to the app URL.
        bridge.nativeCall("GGWeb", "userInfo", "{\"uid\":\"u7\"}");
        assertEquals("https://app-buildin/app/?force=device&env=prod&uid=u7", AppEnvironment.getInstance().buildUrl(true));

        // Opening an external link should start an ACTION_VIEW activity for that URL, again after
        // the main looper runs.
        bridge.nativeExternalBrowser("https://example.com/help");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/help"), intent.getData());
    }

    @Test
    public void pageDownloadOverPlainHttpIsSavedAndShown() throws Exception {
        // A local HTTP server on a free loopback port serves six bytes, so the download runs over
        // plain http.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/report.txt", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("report".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        http.start();
        try {
            // The public Downloads folder may not exist in the test environment, so it is created
            // first.
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
            shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:" + http.getAddress().getPort()
                    + "/report.txt", "", "", "text/plain", 6);
            // The download finishes in the background. The toast text is the saved file's path,
            // which the next line reads back.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("report", Files.readString(new File(ShadowToast.getTextOfLatestToast()).toPath()));
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void popupOpensAboveTheWebViewAndClosesAway() {
        // Mimics a page opening a new window: the chrome client must hand a popup back through the
        // transport in the message.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
        AppWebView popup = (AppWebView) transport.getWebView();
        // The popup should be added to the same layout, above the main web view at index 1.
        assertSame(layout, popup.getParent());
        assertSame(popup, layout.getChildAt(1));

        // Closing the popup should take it out of the layout.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
    }

    /** A page's <input type=file>, as the web view hands it to the app; returns the chooser started. */
    private Intent openFileChooser() {
        // A minimal params object that accepts images; createIntent supplies the intent the
        // chooser starts.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // chosen::add is the callback, so each answer the app gives lands in the list.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chosen::add, params);
        // The chooser is the next activity the activity started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fileChooserAnswersThePickedFile() {
        Intent chooser = openFileChooser();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");

        // Delivering the result through the activity is what passes the picked URI back to the
        // callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));
    }

    @Test
    public void cancelledFileChooserAnswersNull() {
        // A cancelled choice should still call back once, with null, which the web view needs
        // before it can show another chooser.
        shadowOf(activity).receiveResult(openFileChooser(), Activity.RESULT_CANCELED, null);

        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }
}
