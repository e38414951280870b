/*
 * Checks AppWebView's request interception. Requests to the app-buildin host are answered from the
 * web folder set in AppEnvironment, and paths that climb out of that folder get a 404 with no
 * body. CORS preflight OPTIONS requests to other hosts are answered locally only when they come
 * from the app's own origin. request() builds a fake main-frame WebResourceRequest carrying the
 * Origin and the requested-headers values that the interceptor reads.
 */
package com.melvimex.ggwin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.melvimex.ggwin.utils.AppEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppWebViewTest {
    public static WebResourceRequest request(String url, String method) {
        return request(url, method, "https://app-buildin");
    }

    static WebResourceRequest request(String url, String method, String origin) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() {
                // Each fake request asks for a content-type header in preflight, and the local
                // answer echoes that value in access-control-allow-headers.
                return Map.of("Origin", origin, "Access-Control-Request-Headers", "content-type");
            }
        };
    }

    @Test
    public void servesWebDirFileForAppBuildinRequestAndRefusesPathsOutsideIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // AppEnvironment is initialised with the application context before its instance is used
        // below or the view is built.
        AppEnvironment.init(context);
        File webDir = new File(context.getFilesDir(), "web");
        new File(webDir, "js").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(webDir, "js/app.js"))) {
            out.write("var ok = 1;".getBytes(StandardCharsets.UTF_8));
        }
        AppEnvironment.getInstance().setWebDir(webDir);
        AppWebView view = new AppWebView(new MutableContextWrapper(context));

        // The /app/ prefix maps onto the web folder, so app.js is read from web/js/app.js, and its
        // .js extension gives the text/javascript MIME type.
        WebResourceResponse response = shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, request("https://app-buildin/app/js/app.js", "GET"));

        assertEquals("text/javascript", response.getMimeType());
        assertEquals("var ok = 1;", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));

        // secret.js really exists one level above web/, so the 404 shows that the .. path was
        // refused rather than that the file was missing.
        new File(context.getFilesDir(), "secret.js").createNewFile();
        WebResourceResponse outside = shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, request("https://app-buildin/app/../secret.js", "GET"));
        assertEquals(404, outside.getStatusCode());
        assertNull(outside.getData());
    }

    @Test
    public void answersCorsPreflightForOtherHostsToTheAppsPagesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvironment.init(context);
        AppWebView view = new AppWebView(new MutableContextWrapper(context));

        WebResourceResponse response = shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, request("https://api.example.com/APIV2/GraphQL", "OPTIONS"));

        // A preflight from the app's origin gets 204 with no body, allow-origin set to that
        // origin, the requested headers echoed back and a fixed list of methods.
        assertEquals(204, response.getStatusCode());
        assertEquals("https://app-buildin", response.getResponseHeaders().get("access-control-allow-origin"));
        assertEquals("content-type", response.getResponseHeaders().get("access-control-allow-headers"));
        assertEquals("GET, POST, PUT, DELETE, OPTIONS", response.getResponseHeaders().get("access-control-allow-methods"));

        // a page of another site, opened in the web view, gets the server's own answer
        assertNull(shadowOf(view).getWebViewClient()
                .shouldInterceptRequest(view, request("https://api.example.com/APIV2/GraphQL", "OPTIONS", "https://www.example.org")));
    }
}
