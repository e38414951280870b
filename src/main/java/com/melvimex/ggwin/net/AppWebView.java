/*
 * Configures a WebView for the app's web front end and turns its browser callbacks into EventBus
 * events for other components to handle: page start and finish, pop-up windows, file choosers,
 * external schemes and downloads. Requests to the app-buildin host are answered from files in the
 * environment's web directory, with extension-less paths falling back to index.html. OPTIONS
 * requests to other hosts may get a locally built CORS preflight reply. Pop-up windows are new
 * instances of this class built on a MutableContextWrapper, so their base context can later be
 * swapped through updateBaseContext. A CloseListener, if set, is told when the page closes the
 * window.
 */
package com.melvimex.ggwin.net;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvimex.ggwin.events.FileChooserEvent;
import com.melvimex.ggwin.events.IdleEvent;
import com.melvimex.ggwin.events.ResponseEvent;
import com.melvimex.ggwin.events.StringPair;
import com.melvimex.ggwin.events.UriEvent;
import com.melvimex.ggwin.events.UriResultEvent;
import com.melvimex.ggwin.events.WebViewEvent;
import com.melvimex.ggwin.utils.AppConfig;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.JsBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AppWebView extends WebView {
    private final String tag = "GGWebview";
    /**
     * Fallback MIME types, consulted only when the platform MimeTypeMap has no type for an
     * extension; .map is served as text/html.
     */
    private final Map mimeTypes = new HashMap() {{
        put("html", "text/html");
        put("css", "text/css");
        put("jpg", "image/jpeg");
        put("png", "image/png");
        put("js", "text/javascript");
        put("svg", "image/svg+xml");
        put("woff2", "font/woff2");
        put("map", "text/html");
        put("json", "application/json");
    }};


    public AppWebView(Context context) {
        super(context);
        // Only a MutableContextWrapper is kept, because updateBaseContext can only retarget a
        // wrapper; pop-ups made in onCreateWindow always pass one.
        if (context instanceof MutableContextWrapper)
            contextWrapper = (MutableContextWrapper) context;

        WebView.setWebContentsDebuggingEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        WebSettings settings = this.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptEnabled(true);
        // Together with setSupportMultipleWindows, this lets window.open reach onCreateWindow
        // instead of replacing the current page.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Pins text scaling at 100% so the system font size does not change page layout.
        settings.setTextZoom(100);
        // The app's own user-agent token is appended to the platform default rather than replacing
        // it; ConnectionTester sends the same token.
        settings.setUserAgentString(settings.getUserAgentString() + " " + AppEnvironment.getInstance().getUserAgent());
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                EventLogger.info(tag, "onPageFinished: " + url);

                // Carries the view as well as the URL, since pop-up windows get this same client
                // setup and post the same event.
                EventBus.getDefault().post(new WebViewEvent(webView, url));
            }

            @Override
            public void onPageStarted(
                    WebView webView,
                    String url,
                    Bitmap favicon) {
                // idle event
                EventBus.getDefault().post(new IdleEvent());
            }

            @Override
            public void onReceivedSslError(
                    WebView webView,
                    SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load; there is no override path, so pages with
                // certificate errors never display.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                EventLogger.warn(tag,"shouldOverrideUrlLoading: " + request.getUrl().toString());

                Uri url = request.getUrl();
                String url_str = url.toString();
                // These payment-app links are handed to listeners as UriResultEvent and never
                // loaded; the check runs before the general scheme check so they get this event
                // rather than UriEvent.
                if (url_str.startsWith("alipays:") || url_str.startsWith("alipay")) {
                    EventBus.getDefault().post(new UriResultEvent(url));
                    return true;
                }
                // 網址
                String scheme = url.getScheme();
                if (scheme != null) {
                    // Any scheme other than http, https or ggwin, such as tel: or intent:, is
                    // handed off as a UriEvent and the WebView does not load it.
                    if (!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("ggwin")) {
                        EventBus.getDefault().post(new UriEvent(url));
                        return true;
                    }
                }
                // Navigation to .apk URLs is cancelled without posting any event.
                if (url_str.endsWith(".apk")) {
                    return true;
                }
                // 內建重定向
                if (url.getHost() != null && url.getHost().equals("app-buildin")) {
                    String path = url.getPath();
                    if (path == null) path = "";
                    switch (path) {
                        case "/home":
                        case "/user/login":
                        case "/login":
                            view.loadUrl(AppEnvironment.getInstance().buildUrl(false));
                            return true;
                    }
                }
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                String path = request.getUrl().getPath();


                if (request.getUrl().getHost() != null && request.getUrl().getHost().equals("app-buildin")) {
                    if (path == null) path = "";
                    // 從路由中提取檔案名稱
                    // 取最後一個 "/" 起的那一段為 filename
                    String filename = path.lastIndexOf("/") > 0
                            ? path.substring(path.lastIndexOf("/"))
                            : path;
                    // E.g. /app/user/profile gives filename /profile, which has no dot, so
                    // index.html is served; /app/js/main.js gives /main.js and keeps its path.
                    // Because lastIndexOf must be above 0, a single-segment path like /logo.png
                    // uses the whole path as filename.
                    if (filename.isEmpty() || !filename.contains(".")) {
                        EventLogger.warn(tag, "Ext-less file, return index: " + filename);
                        path = "index.html";
                    }
                    // 請求路徑中的 /app 前綴要刪除
                    if (path.startsWith("/app/"))
                        path = path.substring(4);
                    // 別名mapping
                    switch (path) {
                        case "/user/login":
                        case "/home":
                        case "/login":
                        case "/":
                        case "":
                            path = "index.html";
                            break;
                    }
                    // 去除開頭的 '/'
                    String filePath = path.replaceAll("^/*", "");
                    // 加強類型判斷
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    String type = null;
                    if (extension != null) {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (type == null && AppWebView.this.mimeTypes.containsKey(extension))
                            type = (String) AppWebView.this.mimeTypes.get(extension);
                    }
                    // Unknown extensions are still served, typed as binary.
                    if (type == null) type = "application/octet-stream";
                    // loadCachedAsset always returns a response (a 404 when the file is missing),
                    // so built-in requests end here and the CORS and default handling below apply
                    // only to other hosts.
                    WebResourceResponse response = loadCachedAsset(filePath, type);
                    if (response != null) return response;
                }

                // Only OPTIONS preflights may be answered locally; all other requests go to the
                // network through the default handler.
                WebResourceResponse corsResponse = AppWebView.this.handleCorsPreflight(request);
                if (corsResponse != null) {
                    return corsResponse;
                }
                return super.shouldInterceptRequest(webView, request);
            }

        });
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                Log.e(tag, "onCloseWindow: ");
                super.onCloseWindow(window);
                // Notifies the listener after the default handling; with no listener set the close
                // is only logged.
                if (null != closeListener)
                    closeListener.onClose();
            }

            @Override
            public boolean onCreateWindow(
                    WebView parent,
                    boolean isDialog,
                    boolean isUserGesture,
                    Message resultMsg) {
                // Each pop-up gets its own MutableContextWrapper over the constructor's context so
                // it can later be rebound via updateBaseContext; this local variable shadows the
                // field of the same name.
                MutableContextWrapper contextWrapper = new MutableContextWrapper(context);
                AppWebView view = new AppWebView(contextWrapper);
                // Listeners receive the new view before the transport is completed, so they can
                // attach it to a layout; sending resultMsg then makes the WebView load the
                // pop-up's content into it.
                EventBus.getDefault().post(new ResponseEvent(view));
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> valueCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true claims the request; whoever handles the event must eventually
                // call valueCallback (with null to cancel), or the page's file input stops
                // responding.
                EventBus.getDefault().post(new FileChooserEvent(webView, valueCallback, fileChooserParams));
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String logMsg = "[JS] " + cm.message();
                // Maps console levels onto EventLogger levels; LOG and TIP fall through to info.
                switch (cm.messageLevel()) {
                    case ERROR:
                        EventLogger.error("ConsoleMessage", logMsg);
                        break;
                    case DEBUG:
                        EventLogger.debug("ConsoleMessage", logMsg);
                        break;
                    case WARNING:
                        EventLogger.warn("ConsoleMessage", logMsg);
                        break;
                    default:
                        EventLogger.info("ConsoleMessage", logMsg);
                }
                // Returning true marks the message handled so the WebView does not also write it
                // to the system log.
                return true;
            }
        });

        this.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            AppWebView.downloadFile(url, userAgent, contentDisposition, mimetype, contentLength);
        });
        // Exposes the shared JsBridge singleton to page scripts as window.WebViewJavascriptBridge;
        // every instance, pop-ups included, registers the same object.
        this.addJavascriptInterface(JsBridge.getInstance(), "WebViewJavascriptBridge");

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Third-party cookie acceptance is per view, so each new instance, including every pop-up,
        // sets it again here.
        cm.setAcceptThirdPartyCookies(this, true);
    }



    /**
     * Downloads nothing itself: it computes a target path in the public Downloads directory from
     * the URL, Content-Disposition and MIME type, then posts the URL and that path as a StringPair
     * for a listener to fetch.
     */
    private static void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String fullpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + filename;
        EventBus.getDefault().post(new StringPair(url, fullpath));
    }

    /**
     * Null until setCloseListener is called; onCloseWindow skips notification while it is null.
     */
    private CloseListener closeListener = null;

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Returns null, meaning fall back to the network, for non-OPTIONS requests, when the hook-cors
     * flag (default on) is off, or when Origin differs from the base URL's origin. Otherwise it
     * builds an empty 204 reply that echoes the requested headers and origin.
     */
    protected WebResourceResponse handleCorsPreflight(WebResourceRequest request) {
        WebResourceResponse response = null;
        // Options method only
        if (!"OPTIONS".equalsIgnoreCase(request.getMethod()))
            return response;
        if (AppConfig.getInstance().getBoolean("flags/webview/hook-cors", true)) {
            EventLogger.warn(this.tag, "CORS Policy Required for: " + request.getUrl());
            String corsOrigin = "*";
            String corsHeaders = "*";
            // Header names are matched case-insensitively; a header that is absent leaves its *
            // default.
            for (String key : request.getRequestHeaders().keySet()) {
                if (key.equalsIgnoreCase("Access-Control-Request-Headers"))
                    corsHeaders = request.getRequestHeaders().get(key);
                if (key.equalsIgnoreCase("Origin"))
                    corsOrigin = request.getRequestHeaders().get(key);
            }
            // only the app's own pages; any other origin gets the server's own CORS answer
            Uri entry = Uri.parse(AppEnvironment.getInstance().getBaseUrl());
            if (!(entry.getScheme() + "://" + entry.getAuthority()).equals(corsOrigin))
                return response;
            Map<String, String> all_headers = new HashMap<String, String>() {{
                put("access-control-allow-methods", "GET, POST, PUT, DELETE, OPTIONS");
                put("Access-Control-Max-Age", "86400"); //24 hours
                put("Access-Control-Allow-Credentials", "true");
            }};
            all_headers.put("access-control-allow-headers", corsHeaders);
            all_headers.put("access-control-allow-origin", corsOrigin);
            // Null MIME type, encoding and data give an empty 204 reply carrying only these
            // headers; the reason phrase is free text.
            response = new WebResourceResponse(null, null, 204,
                    "access-control-allow", all_headers, null);
        } else {
            EventLogger.info(this.tag, "skip hooking cors requests");
        }
        return response;
    }

    /**
     * Serves path relative to the web directory and never returns null: a 404 comes back when no
     * web directory is set, when the path resolves outside it, or when the file cannot be opened.
     */
    protected WebResourceResponse loadCachedAsset(String path, String type) {
        File webDir = AppEnvironment.getInstance().getWebDir();
        if (webDir != null) {
            File assetFile = new File(webDir, path);
            // Compares canonical paths, so ../ segments or symlinks leading out of webDir get a
            // 404 instead of reading other files.
            if (!isInsideDir(webDir, assetFile)) {
                return new WebResourceResponse(
                        null, null, 404, "Not Found",
                        null, null);
            }
            try {
                WebResourceResponse response = new WebResourceResponse(type, "utf-8", new FileInputStream(assetFile));
                EventLogger.warn(this.tag, "Asset Preloaded: " + assetFile.getName());
                return response;
            } catch (FileNotFoundException e) {
                return new WebResourceResponse(
                        null, null, 404, "Not Found",
                        null, null);

            }

        } else {
            EventLogger.warn(this.tag, "assetBundleCacheDir = null");
        }
        return new WebResourceResponse(
                null, null, 404, "Not Found",
                null, null);
    }

    /**
     * Appending the separator stops a sibling such as web2 from matching a base of web; the base
     * directory itself is not inside, and an IOException while resolving also counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Set only when the constructor received a MutableContextWrapper.
     */
    private MutableContextWrapper contextWrapper;

    /**
     * Rebinds the view to a new base context and returns true; returns false and changes nothing
     * when the view was built on a plain Context.
     */
    public boolean updateBaseContext(Context context) {
        if (this.contextWrapper != null) {
            this.contextWrapper.setBaseContext(context);
            return true;
        }
        return false;
    }

    public interface CloseListener {
        void onClose();
    }


}
