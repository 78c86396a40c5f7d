/*
 * Stand-in for the servers the SDK talks to (the SDK's API server, cross promotion, rewards,
 * referral, and the images and sounds that pushes name). It is not the real service: one small
 * HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, any free port) to which each area adds
 * routes that keep what they are sent and answer in the shapes the SDK parses.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** One request as the routes see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return parsePairs(body);
        }
    }

    public static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        private Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int code, String json) {
            return new Reply(code, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(int code, String contentType, byte[] body) {
            return new Reply(code, contentType, body);
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static HttpServer server;
    private static final Map<String, Route> routes = new LinkedHashMap<>();
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private LocalServer() {
    }

    /** Starts the server once and returns its base URL, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() {
        if (server == null) {
            try {
                // Port 0 lets the OS choose a free port, so the base URL changes between runs and
                // must be read from start or baseUrl.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", LocalServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds or replaces the route for a path prefix; the longest matching prefix answers. */
    public static synchronized void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** "METHOD path" of every request received, in order. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static synchronized Route find(String path) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                // Header names are lower-cased and only the first value of each header is kept, so
                // routes look headers up by lower-case name.
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            Request request = new Request(ex.getRequestMethod(), path,
                    parsePairs(ex.getRequestURI().getRawQuery()), headers, read(ex.getRequestBody()));
            requests.add(request.method + " " + path);
            Route route = find(path);
            reply = route == null ? Reply.json(404, "{\"status\":false,\"message\":\"no route\"}")
                    : route.handle(request);
        } catch (Exception e) {
            // A route that throws gets a 500 answer whose JSON message is the exception's
            // toString.
            reply = Reply.json(500, "{\"status\":false,\"message\":\"" + e + "\"}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body, so
        // empty replies must pass -1.
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
