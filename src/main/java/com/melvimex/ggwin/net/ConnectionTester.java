/*
 * Measures reachability of an API host by posting a GraphQL Ping query and recording duration,
 * HTTP status and any error message as JSON. testConnection blocks its caller for at most three
 * seconds while a worker thread runs the request with two-second timeouts per phase. The worker
 * publishes its JSON through the volatile result field; a null return means the request did not
 * finish in time, the wait was interrupted, or the JSON could not be built.
 */
package com.melvimex.ggwin.net;

import com.melvimex.ggwin.futures.CrashHandler;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionTester {


    /**
     * Written by the worker thread and read after join; volatile makes the worker's write visible
     * to the waiting thread.
     */
    private volatile JSONObject result;
    private OkHttpClient client;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public ConnectionTester() {
        // Two-second limits per phase keep a typical run inside the three-second join, though a
        // slow connect plus a slow read can exceed it.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .build();
    }


    public JSONObject testConnection(String apiUrl) {
        String location = apiUrl + "/APIV2/GraphQL";
        JSONObject body = new JSONObject();
        try {
            // operationName is the literal string "null" and variables is a JSON string rather
            // than an object; only query carries the Ping.
            body.put("operationName", "null");
            body.put("variables", "{}");
            String requestV2 = "{ Ping }";
            body.put("query", requestV2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String jsonString = body.toString();
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonString);
        Request request = new Request.Builder()
                .url(location)
                .header("User-Agent", "ConnectionTester/1.0 " + AppEnvironment.getInstance().getUserAgent())
                .post(requestBody)
                .build();
        try {
            // Cleared first so a result left by an earlier call is not mistaken for this one's.
            this.result = null;
            // If the join times out, the thread keeps running and may set result later, but this
            // call has already returned null.
            Thread thread = new Thread(() -> runRequest(request));
            thread.start();
            thread.join(3000); // 等待最多3秒
            JSONObject result = this.result; // null while the request still runs
            if (result == null)
                return null;
            EventLogger.error("ConnectionAbility", "網路測試結果:\n" + result.toString(4));
            return result;
        } catch (InterruptedException | JSONException e) {
            e.printStackTrace();
            return null;
        }

    }


    private void runRequest(Request request) {
        // Sets the process-wide default uncaught-exception handler, not only this thread's.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        long start = System.currentTimeMillis();
        long end;
        // When the call throws, statusCode stays 0 and error holds the exception message, so 0
        // marks no HTTP response; a non-2xx status still counts as a response with a null error.
        int statusCode = 0;
        String error = null;
        try (Response response = client.newCall(request).execute()) {
            end = System.currentTimeMillis();
            statusCode = response.code();
        } catch (Exception e) {
            end = System.currentTimeMillis();
            error = e.getMessage();
            // 保留errmsg
            EventLogger.error("ConnectionAbility", "連線測試異常:" + e.getMessage());
        }
        JSONObject json = new JSONObject();
        try {
            json.put("duration", end - start);
            json.put("code", statusCode);
            // JSONObject.put with a null value removes the key, so a run that got a response has
            // no error key at all.
            json.put("error", error);
        } catch (JSONException e) {
            ;
        }
        this.result = json;
    }
}
