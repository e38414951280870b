/*
 * Stand-in for the ggwin app's server, which can't be had here: a small HTTPS server (the JDK's own) on the loopback
 * address. It answers the GraphQL queries Ping and Config on /APIV2/GraphQL and /graphql, serves the files of its
 * folder, and stores what a log push (POST /log) or an order-file upload (multipart POST
 * /graphql) sends under its folder's received/. The folder's versions.json says which versions are newest and
 * required and which of its files hold them; Config answers with those versions and the files' URLs. Its
 * certificate is the stand-ins' (standin.LoopbackTls), which the JVM the server runs in trusts.
 */
package com.melvimex.ggwin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import standin.LoopbackTls;

public class AppServer {
    private final File folder;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpsServer server;
    private int received = 0;

    public AppServer(File folder) {
        this.folder = folder;
    }

    /** Port 0 takes a free one. Returns the server's base URL. */
    public String start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.serverContext()));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        return url();
    }

    public String url() {
        return "https://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (method.equals("POST") && (path.equals("/APIV2/GraphQL") || path.equals("/graphql"))) {
                if (type != null && type.startsWith("multipart/form-data"))
                    reply(exchange, 200, upload(exchange.getRequestHeaders().getFirst("Authorization"), type, body));
                else
                    reply(exchange, 200, query(new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("query")));
            } else if (method.equals("POST") && path.equals("/log")) {
                Files.write(new File(receivedDir(), "log-" + next() + ".json").toPath(), body);
                reply(exchange, 200, "{\"ok\":true}");
            } else {
                File file = new File(folder, path).getCanonicalFile();
                if (method.equals("GET") && file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator))
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                else
                    reply(exchange, 404, "not found");
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private String query(String query) throws Exception {
        JSONObject data = new JSONObject();
        if (query.contains("Ping"))
            data.put("Ping", "PONG");
        else if (query.contains("app_setting"))
            data.put("Config", new JSONObject().put("app_setting", new JSONObject().put("android_v2", versions())));
        else
            return "{\"errors\":[{\"message\":\"unknown query\"}]}";
        return new JSONObject().put("data", data).toString();
    }

    /** versions.json with each named file turned into its URL here. */
    private JSONObject versions() throws Exception {
        JSONObject versions = new JSONObject(new String(Files.readAllBytes(new File(folder, "versions.json").toPath()), StandardCharsets.UTF_8));
        Iterator<String> keys = versions.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ((key.endsWith("_download") || key.endsWith("_hashtable")) && !versions.getString(key).isEmpty())
                versions.put(key, url() + "/" + versions.getString(key));
        }
        if (!versions.has("asset_enabled"))
            versions.put("asset_enabled", true);
        return versions;
    }

    /** Stores each part of the multipart upload, and the Authorization header, in received/upload-n/. */
    private String upload(String authorization, String type, byte[] body) throws Exception {
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7)
            return "{\"errors\":[{\"message\":\"not signed in\"}]}";
        File dir = new File(receivedDir(), "upload-" + next());
        dir.mkdirs();
        Files.write(new File(dir, "authorization").toPath(), authorization.getBytes(StandardCharsets.UTF_8));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char, so file parts keep their bytes
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find())
                Files.write(new File(dir, name.group(1)).toPath(),
                        part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return "{\"data\":{\"investor\":{\"uploadPurchaseOrderFile\":{\"success\":true}}}}";
    }

    private File receivedDir() {
        File dir = new File(folder, "received");
        dir.mkdirs();
        return dir;
    }

    private synchronized int next() {
        return ++received;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
