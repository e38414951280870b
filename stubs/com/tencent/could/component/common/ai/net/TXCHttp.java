/*
 * Stand-in for the HTTP client of the outside AI component library (the real one can't be had
 * here): sends the request's JSON body to its url on a worker thread with HttpURLConnection and
 * hands the reply to the listener on the main thread, where the SDK's listeners touch their views.
 */
package com.tencent.could.component.common.ai.net;

import android.os.Handler;
import android.os.Looper;

import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.utils.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TXCHttp {

    public static final int TIMEOUT_MS = 15000;

    public static void sendRequest(NetWorkParam param, IJsonDataListener listener) {
        ThreadPoolUtil.getInstance().addWork(() -> send(param, listener));
    }

    private static void send(NetWorkParam param, IJsonDataListener listener) {
        String body;
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(param.getUrl()).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod(param.getHttpMethod().name());
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] data = param.getRequestData() == null ? new byte[0]
                        : param.getRequestData().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : readAll(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            onMainThread(() -> listener.onFailed(String.valueOf(e)));
            return;
        }
        String reply = body;
        if (status / 100 == 2) {
            onMainThread(() -> listener.onSuccess(reply));
        } else {
            onMainThread(() -> listener.onFailed("http " + status + ": " + reply));
        }
    }

    private static void onMainThread(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
