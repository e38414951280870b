/*
 * Groups a WebView, a ValueCallback and WebChromeClient.FileChooserParams into one immutable
 * object, matching the argument types of WebChromeClient's file chooser hook.
 */
package com.melvimex.ggwin.events;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FileChooserEvent {
    public final WebView webView;
    /**
     * Raw ValueCallback type, so the value type it accepts is not checked here.
     */
    public final ValueCallback filePathCallback;
    public final WebChromeClient.FileChooserParams params;

    public FileChooserEvent(
            WebView webView,
            ValueCallback filePathCallback,
            WebChromeClient.FileChooserParams params
    ) {
        this.webView = webView;
        this.filePathCallback = filePathCallback;
        this.params = params;
    }
}
