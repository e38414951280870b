/*
 * Sends one log entry, made of project name, level, tag and message, as a JSON POST to the report
 * URL read from AppConfig.
 */
package com.melvimex.ggwin.net.Command;

import com.melvimex.ggwin.utils.AppConfig;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPushCommand extends Command {
    private final Command owner;
    private final String projectName;
    private final String tag;
    private final String level;
    private final String message;

    /**
     * Read from AppConfig when the command is created, with a built-in fallback used when the key
     * is absent.
     */
    private final String baseUrl = AppConfig.getInstance().getString("value/report/url", "https://log-push.example");
    final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    public LogPushCommand(String projectName, String tag, String level, String message) {
        super();

        this.owner = this;
        this.projectName = projectName;
        this.tag = tag;
        this.level = level;
        this.message = message;
    }

    /**
     * Returns false only when building or sending the JSON throws; any HTTP status, including an
     * error status, counts as sent.
     */
    public Boolean sendLog() {
        Boolean result = true;

        try {
            postJson(baseUrl, new JSONObject() {
                {
                    put("projectName", projectName);
                    put("level", level);
                    put("tag", tag);
                    put("msg", message);
                }
            }.toString());

        } catch (JSONException | IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * Creates its own default OkHttpClient instead of using Command's httpClient, so the inherited
     * timeouts and TLS setup do not apply here; blocks until the reply body has been read and
     * returns it as text.
     */
    String postJson(String targetUrl, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(jsonType, json);
        Request request = new Request.Builder()
                .url(targetUrl)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}
