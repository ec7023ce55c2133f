/*
 * Replacement for the servers the app talks to (UserVoice REST, the knowledge base, Parse and the push message
 * backend, the country lookups, the log-task server, the translator credits, api.ai's query service):
 * a JDK HttpServer on 127.0.0.1 that loads a JSON data file (stubs/server-data.json), keeps in memory what
 * clients post, and answers from both. Runs and tests point the code's address fields at url().
 */
package com.teltario.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds to a free loopback port, loads the data file once, and lets each routes class register
 * handlers on the shared data object while it is built. Each request is keyed as "METHOD path"
 * without the query. handle tries the patterns in registration order: the first full match wins,
 * and no match gives a 404 JSON error. An exception from a route becomes a 400 whose message is
 * the exception text. Query and form pairs merge into one map, with body values overwriting query
 * values of the same name, and a body starting with "{" is left for the route to parse.
 */
public class ReplacementServer {

    /** One request: its path groups, query and form parameters. */
    public static class Call {
        public final Matcher path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Headers headers;
        public final String body;

        Call(Matcher path, Headers headers, String query, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            parse(query, params);
            parse(body, params);
        }

        public int pathInt(int group) {
            return Integer.parseInt(path.group(group));
        }

        public int intParam(String name, int fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }
    }

    /** An answer: status and JSON body, or other content, or a redirect. */
    public static class Answer {
        final int status;
        final byte[] body;
        String contentType = "application/json; charset=utf-8";
        String location;

        public Answer(int status, JsonElement json) {
            this.status = status;
            this.body = json.toString().getBytes(StandardCharsets.UTF_8);
        }

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Route {
        Answer answer(Call call) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Pattern> patterns = new ArrayList<>();
    /** What the server holds: the data file's content and what clients posted. */
    public final JsonObject data;

    public ReplacementServer(String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        new UserVoiceRoutes(this);
        new KnowledgeBaseRoutes(this);
        new PushRoutes(this);
        new TranslatorRoutes(this);
        new ApiAiRoutes(this);
        try {
            new LogTaskRoutes(this);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public ReplacementServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a route: method and a path pattern such as "/api/v1/forums/(\\d+)\\.json". */
    void route(String method, String path, Route route) {
        patterns.add(Pattern.compile(method + " " + path));
        routes.put(method + " " + path, route);
    }

    static Answer ok(JsonElement json) {
        return new Answer(200, json);
    }

    static Answer error(int status, String message) {
        JsonObject errors = new JsonObject();
        errors.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("errors", errors);
        return new Answer(status, json);
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject json = new JsonObject();
        json.add(key, value);
        return json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Answer answer = error(404, "no such resource: " + key);
        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(key);
            if (matcher.matches()) {
                try {
                    answer = routes.get(pattern.pattern())
                            .answer(new Call(matcher, exchange.getRequestHeaders(), query, body));
                } catch (Exception e) {
                    answer = error(400, String.valueOf(e));
                }
                break;
            }
        }
        byte[] bytes = answer.body;
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty() || text.startsWith("{")) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
