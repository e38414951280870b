package com.melvimex.ggwin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;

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
import com.melvimex.ggwin.futures.AppDataInitTask;
import com.melvimex.ggwin.futures.AssetBundleExtractor;
import com.melvimex.ggwin.futures.ClearCacheTask;
import com.melvimex.ggwin.net.AppWebView;
import com.melvimex.ggwin.net.Command.FileDownloadCommand;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.ReportSender;
import com.melvimex.ggwin.utils.UpdateMode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launcher: hosts one AppWebView, runs the startup tasks off the main thread and answers the events
 * that the web view, the JS bridge and the tasks post.
 */
public class MainActivity extends Activity {
    private static final int FILE_CHOOSER_REQUEST = 1;
    private static final int RECENT_LOG_SIZE = 200;
    private final String tag = "MainActivity";
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ArrayDeque<String> recentLog = new ArrayDeque<>();
    private FrameLayout layout;
    private AppWebView webView;
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new AppWebView(new MutableContextWrapper(this));
        layout = new FrameLayout(this);
        layout.addView(webView);
        setContentView(layout);
        EventBus.getDefault().register(this);
        executor.submit(this::startUp);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        executor.shutdownNow();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    private void startUp() {
        try {
            new AppDataInitTask(this).call();
            new ClearCacheTask(this).call();
            File webDir = new AssetBundleExtractor(this, AppEnvironment.getInstance().getWebVersion(), "", UpdateMode.NONE).call();
            AppEnvironment.getInstance().setWebDir(webDir);
            AppEnvironment.getInstance().setWebVersion(webDir.getName().substring("asset_".length()));
            String url = AppEnvironment.getInstance().buildUrl(true);
            runOnUiThread(() -> webView.loadUrl(url));
        } catch (Exception e) {
            EventLogger.error(tag, "startup failed: " + e);
        }
    }

    private void openExternal(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            EventLogger.warn(tag, "no app for " + uri);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToken(TokenEvent event) {
        webView.evaluateJavascript(event.token, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLabel(LabelEvent event) {
        openExternal(Uri.parse(event.label));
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
        AppWebView popup = event.getClient();
        popup.setCloseListener(() -> {
            layout.removeView(popup);
            popup.destroy();
        });
        layout.addView(popup);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChooser(FileChooserEvent event) {
        if (filePathCallback != null)
            filePathCallback.onReceiveValue(null);
        filePathCallback = event.filePathCallback;
        try {
            startActivityForResult(event.params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebDownload(StringPair event) {
        new FileDownloadCommand(event.getFirst(), event.getSecond()).startDownload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebDownloaded(TagEvent event) {
        Toast.makeText(this, event.tag, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onDownloadProgress(DownloadEvent event) {
        AppEnvironment.getInstance().upgrade.onDownloadProgress(event);
    }

    @Subscribe
    public void onNativeCall(StringTriple event) {
        AppEnvironment.getInstance().putPreference(event.first, event.second, event.third);
    }

    // Must not log through EventLogger: that posts another TimedMessage.
    @Subscribe
    public void onLog(TimedMessage event) {
        synchronized (recentLog) {
            recentLog.addLast(event.startTime + " " + event.message);
            if (recentLog.size() > RECENT_LOG_SIZE)
                recentLog.removeFirst();
        }
    }

    @Subscribe
    public void onReport(EmptyEvent event) {
        synchronized (recentLog) {
            ReportSender.getInstance().submitInfo(TextUtils.join("\n", recentLog));
        }
    }
}
