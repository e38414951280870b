/*
 * Immutable event pairing a WebView with a URL string, both fixed at construction.
 */
package com.melvimex.ggwin.events;

import android.webkit.WebView;

public class WebViewEvent {
    public final WebView webView;
    public final String url;

    public WebViewEvent(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }
}
