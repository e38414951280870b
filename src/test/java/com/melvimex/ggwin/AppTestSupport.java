package com.melvimex.ggwin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.melvimex.ggwin.net.AppWebViewTest;
import com.melvimex.ggwin.server.AppServer;
import com.melvimex.ggwin.utils.AppConfig;
import com.melvimex.ggwin.utils.AppEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

public final class AppTestSupport {
    /** Robolectric makes a new Application for each test, while the app's singletons live as long as the JVM. */
    public static void resetSingletons() throws Exception {
        // Nulled before init, so nothing from an earlier test's Application is reused.
        setStatic(AppEnvironment.class, "instance", null);
        // EventBus.getDefault() then builds a new bus, dropping subscribers registered by earlier
        // tests.
        setStatic(EventBus.class, "defaultInstance", null);
        AppEnvironment.init(RuntimeEnvironment.getApplication());
    }

    /** Around each test: the singletons reset and the app's server (the stand-in) on a free port over this folder. */
    public static class ServerFolder extends TemporaryFolder {
        public String url;
        private AppServer server;

        @Override
        protected void before() throws Throwable {
            super.before();
            resetSingletons();
            server = new AppServer(getRoot());
            // Port 0 lets the system pick a free port; url holds the address start returns.
            url = server.start(0);
        }

        @Override
        protected void after() {
            // Stopped before super.after deletes the folder it serves.
            server.stop();
            super.after();
        }
    }

    /** Points the log push and the crash reports at the given URL, as value/report/url in config.json would. */
    public static void pointReportsAt(String url) throws Exception {
        Field config = AppConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(AppConfig.getInstance())).getJSONObject("value").getJSONObject("report").put("url", url);
        Field cache = AppConfig.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(AppConfig.getInstance())).clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // set(null, ...) works only for static fields; an instance field throws
        // NullPointerException.
        field.set(null, value);
    }

    /** The app's web view: the first child of the layout in the activity's content view. */
    public static WebView webView(Activity activity) {
        // Breaks if the layout nesting changes: content view, then the layout, then the web view
        // at index 0.
        return (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** What the web view's client serves for the URL the web view loaded last. */
    public static WebResourceResponse loadedPage(WebView webView) {
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView,
                AppWebViewTest.request(shadowOf(webView).getLastLoadedUrl(), "GET"));
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30-second limit, checked every 20 ms. Idling the main looper runs whatever the worker
        // threads have posted to it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AppTestSupport() { }
}
