/*
 * Singleton exposed to page script in a WebView. Each @JavascriptInterface method turns a call
 * into an event posted on the default EventBus, where other code handles it; nativeSetInfoFunc
 * instead stores device info straight into AppEnvironment. nativeGetInfoFunc builds a script
 * expression that calls the page's bridge with the callback name and the stored device info, and
 * posts that expression as a TokenEvent. Together nativeSetInfoFunc and nativeGetInfoFunc let the
 * page store device info and read it back.
 */
package com.melvimex.ggwin.utils;

import android.webkit.JavascriptInterface;

import com.melvimex.ggwin.events.EmptyEvent;
import com.melvimex.ggwin.events.LabelEvent;
import com.melvimex.ggwin.events.StringTriple;
import com.melvimex.ggwin.events.TimedMessage;
import com.melvimex.ggwin.events.TokenEvent;

import org.greenrobot.eventbus.EventBus;

public class JsBridge {
    private static final JsBridge instance
            = new JsBridge();

    public static JsBridge getInstance() {
        return instance;
    }

    /**
     * Computed once when the single instance is built, so it stays the same for the whole process.
     */
    public final String alphabet
            = StringUtils.randomString(
                    64,
                    "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-*#@!"
            );

    @JavascriptInterface
    public void nativeCall(String app, String destination, String cmd) {
        // The three arguments are passed on unchanged as a StringTriple; this method does not log
        // the call.
        EventBus.getDefault().post(new StringTriple(app, destination, cmd));
    }

    @JavascriptInterface
    public void nativeDebugLog(String msg) {
        EventLogger.info(tag, "JS/Interface: nativeDebugLog");
        EventBus.getDefault().post(new TimedMessage("[JS] " + msg));
    }

    @JavascriptInterface
    public void nativeExternalBrowser(String url) {
        EventLogger.info(tag, "JS/Interface: nativeExternalBrowser");
        EventBus.getDefault().post(new LabelEvent(url));
    }

    @JavascriptInterface
    public void nativeGetInfoFunc(String callback) {
        EventLogger.info(tag, "JS/Interface: nativeGetInfoFunc");

        // E.g. callback "cb" gives window['WebViewJavascriptBridge']['nativeSendInfoFunc']('cb',
        // '<device info>'), with both values placed inside single quotes as they are.
        String expr = String.format("window['WebViewJavascriptBridge']['nativeSendInfoFunc']('%s', '%s')",
                callback, AppEnvironment.getInstance().getDeviceInfo()
        );
        EventBus.getDefault().post(new TokenEvent(expr));
    }

    @JavascriptInterface
    public void nativeReport() {
        EventLogger.info(tag, "JS/Interface: nativeReport");
        EventBus.getDefault().post(new EmptyEvent());
    }

    @JavascriptInterface
    public void nativeSetInfoFunc(String deviceInfo) {
        EventLogger.info(tag, "JS/Interface: nativeSetInfoFunc");
        AppEnvironment.getInstance().setDeviceInfo(deviceInfo);
    }

    private final String tag = "JavascriptBridge";
    private JsBridge() { }
}
