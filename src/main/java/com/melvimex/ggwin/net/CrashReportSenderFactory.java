/*
 * Supplies ACRA with a report sender that wraps each crash report's JSON in an envelope with
 * project name, level and tag, then posts it over HTTP with OkHttp. The factory initialises
 * AppConfig with the supplied context before reading the project name and tag, falling back to
 * unknown and app-android. The report URL comes from the first HTTP sender plugin configuration,
 * with a built-in default when there is none.
 */
package com.melvimex.ggwin.net;

import android.content.Context;
import android.util.Log;

import com.melvimex.ggwin.utils.AppConfig;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.acra.config.CoreConfiguration;
import org.acra.config.Configuration;
import org.acra.config.HttpSenderConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONObject;

public class CrashReportSenderFactory implements ReportSenderFactory {
    @Override
    public ReportSender create(Context context, CoreConfiguration config) {

        AppConfig.getInstance().init(context);
        String projectName = AppConfig.getInstance().getString("value/report/proj", "unknown");
        String tag = AppConfig.getInstance().getString("value/report/tag", "app-android");
        return new CrashReportSender(config, projectName, tag);

    }

    @Override
    public boolean enabled(CoreConfiguration config) {
        // Always enabled, so ACRA uses this sender whenever the factory is registered.
        return true;
    }

    class CrashReportSender implements ReportSender {
        final String logTag = "ReportSender";
        final String projectName;
        final String fullTag;
        /**
         * Every report goes out as level error; nothing in this class changes it.
         */
        String level = "error";
        final String reportUrl;
        final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

        CrashReportSender(CoreConfiguration config, String proj_name, String tag) {
            String url = "https://log-push.example";
            // the first matching plugin configuration supplies the report URL
            for (Configuration pluginConfig : config.pluginConfigurations()) {
                if (pluginConfig instanceof HttpSenderConfiguration) {
                    url = ((HttpSenderConfiguration) pluginConfig).uri();
                    break;
                }
            }
            this.reportUrl = url;
            this.projectName = proj_name;
            // E.g. project shop with the default tag gives shop-app-android-crash.
            this.fullTag = this.projectName + "-" + tag + "-crash";
        }

        @Override
        public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
            try {
                String msg = errorContent.toJSON();
                JSONObject jsonObject = new JSONObject() {
                    {
                        put("projectName", projectName);
                        put("level", level);
                        put("tag", fullTag);
                        // The whole ACRA report is nested as one string field, not as a JSON
                        // object.
                        put("msg", msg);
                    }
                };
                String resp = post(this.reportUrl, jsonObject.toString());
                // The server's reply is only logged; any body, whatever the HTTP status, counts as
                // sent.
                Log.e(logTag, "resp:" + resp);

            } catch (Exception e) {
                // Any failure, JSON or network, is rethrown as ReportSenderException so ACRA
                // treats the report as not delivered.
                throw new ReportSenderException("crash report not sent", e);
            }
        }

        /**
         * Builds a new client per call and blocks until the server answers, reading the whole body
         * into a string; only I/O failures throw, not HTTP error statuses.
         */
        String post(String url, String json) throws IOException {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(jsonMediaType, json);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            return client.newCall(request).execute().body().string();

        }
    }

}
