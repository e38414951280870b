/*
 * Launches the app under Robolectric from the package's own launch intent, waits until its web
 * view has loaded a URL, then prints the application and activity classes, the web bundle version
 * and folder, the loaded URL and the page served for it. Finally it draws the window into
 * target/ggwin-start.png. When the ggwin.server property is set, a local AppServer on a free port
 * is written into the domains preference before launch and is stopped at the end.
 */
package com.melvimex.ggwin;

import static com.melvimex.ggwin.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.melvimex.ggwin.server.AppServer;
import com.melvimex.ggwin.utils.AppEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does here (README): mvn -B -ntp test -Dtest=StartApp. Not a test: the default test run
 * leaves it out. With -Dggwin.server=<folder>, the stand-in server serves that folder first and is the app's domain.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppServer server = null;
        if (System.getProperty("ggwin.server") != null) {
            server = new AppServer(new File(System.getProperty("ggwin.server")));
            // Port 0 lets the system choose a free port; start returns the url that reaches it.
            String url = server.start(0);
            // This must happen before the activity is built, so the app's first read of its
            // domains already finds this server.
            AppEnvironment.getInstance().putPreference("GGWeb", "domains", new JSONArray().put(url).toString());
            System.out.println("Server: " + url + " serves " + System.getProperty("ggwin.server"));
        }
        // Resolving the entry activity from the package's launch intent, rather than naming
        // MainActivity, starts whatever activity the manifest declares as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        WebView webView = AppTestSupport.webView(activity);
        // The URL may be loaded after setup returns, so the test waits until the web view has one
        // before it reads it back.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        String url = shadowOf(webView).getLastLoadedUrl();
        WebResourceResponse page = AppTestSupport.loadedPage(webView);
        System.out.println("Application: " + app.getClass().getName() + ", activity: " + activity.getClass().getName());
        System.out.println("Web bundle: " + AppEnvironment.getInstance().getWebVersion() + " in " + AppEnvironment.getInstance().getWebDir());
        System.out.println("URL loaded: " + url);
        System.out.println("Page served (" + page.getMimeType() + "):\n"
                + new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));

        // setup() has already laid out the decor view, so its width and height give the bitmap its
        // size; with a zero size createBitmap would throw.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/ggwin-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/ggwin-start.png");
        // The server is stopped only when the property started one above.
        if (server != null)
            server.stop();
    }
}
