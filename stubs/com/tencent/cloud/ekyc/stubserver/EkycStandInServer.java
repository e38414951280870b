/*
 * Stand-in for the eKYC SDK's server (the real service can't be had here): a small HTTPS server on
 * 127.0.0.1 with the stand-ins' certificate (standin.LoopbackTls), which the JVM it runs in
 * trusts. It reads ekyc_server_settings.json (beside this file): the tokens it issued with each
 * one's card OCR config, the card fields, the tries, the async wait. Card recognition and face
 * compare are models: plain stand-ins that answer the settings' card fields for a non-empty image
 * (a recognition error for an empty one) and a match for a non-empty face (a mismatch for an
 * empty one). Async OCR jobs really stay pending (3003) until their wait has passed. Each event
 * body is stored. Tokens not in the settings are refused with code 1001, which the SDK maps to a
 * token error.
 *
 * Run on its own (port from the settings): java ... com.tencent.cloud.ekyc.stubserver.EkycStandInServer [settings]
 */
package com.tencent.cloud.ekyc.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.LoopbackTls;

public class EkycStandInServer implements Closeable {
    public static final String DEFAULT_SETTINGS = "stubs/com/tencent/cloud/ekyc/stubserver/ekyc_server_settings.json";

    public static final int CODE_TOKEN_REFUSED = 1001;
    public static final int CODE_RECOGNITION_ERROR = 1007;
    public static final int CODE_NO_ASYNC_JOB = 1008;
    public static final int RESULT_PENDING = 3003;

    private final JsonObject settings;
    private final HttpsServer server;
    private final Map<String, Integer> triesLeft = new HashMap<>();
    private final Map<String, AsyncJob> asyncJobs = new HashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private static class AsyncJob {
        final long readyAt;
        final JsonObject reply;

        AsyncJob(long readyAt, JsonObject reply) {
            this.readyAt = readyAt;
            this.reply = reply;
        }
    }

    /**
     * Starts the server on port (0 = a free port, -1 = the settings' port).
     */
    public static EkycStandInServer start(File settingsFile, int port) throws Exception {
        JsonObject settings;
        try (Reader reader = new InputStreamReader(new FileInputStream(settingsFile), StandardCharsets.UTF_8)) {
            settings = JsonParser.parseReader(reader).getAsJsonObject();
        }
        return new EkycStandInServer(settings, port < 0 ? settings.get("port").getAsInt() : port);
    }

    private EkycStandInServer(JsonObject settings, int port) throws Exception {
        this.settings = settings;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.serverContext()));
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The host as the SDK's settings name it.
     */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    /**
     * The event bodies received so far, in order.
     */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = queryParameter(exchange.getRequestURI().getRawQuery(), "token");
            reply = answer(exchange.getRequestURI().getPath(), token, body);
        } catch (RuntimeException e) {
            reply = reply(500, String.valueOf(e), null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, String token, String body) {
        JsonObject tokens = settings.getAsJsonObject("tokens");
        if (token == null || !tokens.has(token)) {
            return reply(CODE_TOKEN_REFUSED, "token not issued by this server", null);
        }
        switch (path) {
            case "/api/v1/ekyc/config":
                return reply(0, "", tokens.getAsJsonObject(token));
            case "/api/v1/card/ocr": {
                JsonObject request = parse(body);
                String image = request.has("ImageBase64") ? request.get("ImageBase64").getAsString() : "";
                if (image.isEmpty()) {
                    useTry(token);
                    return reply(CODE_RECOGNITION_ERROR, settings.get("noCardResultCode").getAsString(), null);
                }
                return reply(0, "", recognise(token, image));
            }
            case "/api/v1/card/ocr/async": {
                JsonObject request = parse(body);
                String front = request.has("ImageBase64Front") ? request.get("ImageBase64Front").getAsString() : "";
                long readyAt = System.currentTimeMillis() + settings.get("asyncWaitMillis").getAsLong();
                asyncJobs.put(token, new AsyncJob(readyAt, reply(0, "", recognise(token, front))));
                JsonObject data = new JsonObject();
                data.addProperty("TryTimes", triesLeft(token));
                return reply(0, "", data);
            }
            case "/api/v1/card/ocr/asyncresult": {
                AsyncJob job = asyncJobs.get(token);
                if (job == null) {
                    return reply(CODE_NO_ASYNC_JOB, "no async OCR job for this token", null);
                }
                if (System.currentTimeMillis() < job.readyAt) {
                    JsonObject data = new JsonObject();
                    data.addProperty("ResultCode", RESULT_PENDING);
                    data.addProperty("TryTimes", triesLeft(token));
                    return reply(0, "", data);
                }
                asyncJobs.remove(token);
                return job.reply;
            }
            case "/api/v1/liveness/compare": {
                JsonObject request = parse(body);
                boolean face = request.has("LiveData") && !request.get("LiveData").getAsString().isEmpty();
                if (!face) {
                    useTry(token);
                }
                JsonObject data = new JsonObject();
                data.addProperty("ResultCode", face ? "0" : settings.get("faceMismatchResultCode").getAsString());
                data.addProperty("TryTimes", triesLeft(token));
                return reply(0, "", data);
            }
            case "/api/v1/common/event":
                events.add(body);
                return reply(0, "", null);
            default:
                return reply(404, "no such endpoint: " + path, null);
        }
    }

    /**
     * The card recognition stand-in: the settings' card fields for an image, a recognition error
     * (counting one try) for none.
     */
    private JsonObject recognise(String token, String image) {
        JsonObject data;
        if (image == null || image.isEmpty()) {
            useTry(token);
            data = new JsonObject();
            data.addProperty("ResultCode", settings.get("noCardResultCode").getAsString());
        } else {
            data = settings.getAsJsonObject("card").deepCopy();
            data.addProperty("ResultCode", "0");
        }
        data.addProperty("TryTimes", triesLeft(token));
        return data;
    }

    private int triesLeft(String token) {
        return triesLeft.getOrDefault(token, settings.get("tryTimes").getAsInt());
    }

    private void useTry(String token) {
        triesLeft.put(token, Math.max(0, triesLeft(token) - 1));
    }

    private static JsonObject parse(String body) {
        JsonElement element = body.isEmpty() ? null : JsonParser.parseString(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject reply(int code, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String queryParameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        File settings = new File(args.length > 0 ? args[0] : DEFAULT_SETTINGS);
        EkycStandInServer server = start(settings, -1);
        System.out.println("eKYC stand-in server on https://" + server.getHost() + " (" + settings + ")");
        Thread.currentThread().join();
    }
}
