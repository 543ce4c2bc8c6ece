/* A stand-in for the Jira Cloud REST API v3 used by this project's tests and README (not the real server). */
package standin.jira;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small in-memory server answering part of the Jira Cloud REST API v3 under /rest/api/3, seeded
 * from jira-seed.json; each instance has its own state. It routes on the request's path alone, so it
 * also answers requests sent to it as an HTTP proxy (absolute-form request lines).
 */
public final class JiraStandIn {
    private static final String PREFIX = "/rest/api/3";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;

    private JiraStandIn(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
        this.api = new Api(store);
    }

    /**
     * Runs a stand-in until the process ends.
     *
     * @param args optional port (default 8089)
     * @throws Exception if the server cannot start
     */
    public static void main(String[] args) throws Exception {
        JiraStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Jira stand-in listening on " + standIn.getUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        new CountDownLatch(1).await();
    }

    /**
     * Starts a stand-in with fresh seed state on the loopback address.
     *
     * @param port the port, or 0 for a free one
     * @return the running stand-in
     * @throws IOException if the port cannot be bound or the seed cannot be read
     */
    public static JiraStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "jira-standin");
            t.setDaemon(true);
            return t;
        });
        JiraStandIn standIn = new JiraStandIn(server, executor, new Store());
        server.setExecutor(executor);
        server.createContext("/", standIn::serve);
        server.start();
        return standIn;
    }

    /**
     * The port the stand-in listens on.
     *
     * @return the bound port
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL of the stand-in.
     *
     * @return http://localhost:&lt;port&gt;
     */
    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    /** Stops the server and its threads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Api.Reply reply;
        try {
            reply = api.handle(request(exchange));
        } catch (ApiError e) {
            reply = new Api.Reply(e.status, e.body);
        } catch (RuntimeException e) {
            reply = new Api.Reply(500, ApiError.of(500, e.toString()).body);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                byte[] bytes = store.json.writeValueAsBytes(reply.body);
                exchange.sendResponseHeaders(reply.status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** Reads the exchange into a request, checking the caller, the path and the body on the way. */
    private Api.Request request(HttpExchange exchange) throws IOException {
        JsonNode user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            throw ApiError.of(401, "Client must be authenticated to access this resource.");
        }
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod().toUpperCase();
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (!path.startsWith(PREFIX + "/")) {
            throw ApiError.notFound("No route for " + method + " " + path);
        }
        List<String> segments = new ArrayList<String>();
        for (String s : path.substring(PREFIX.length() + 1).split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null || host.isEmpty() ? "localhost:" + getPort() : host;
        byte[] raw = readAll(exchange.getRequestBody());
        JsonNode body = null;
        if (raw.length > 0) {
            try {
                body = store.json.readTree(raw);
            } catch (IOException e) {
                throw ApiError.badRequest("The request body is not valid JSON: " + e.getMessage().split("\n")[0]);
            }
        }
        return new Api.Request(method, path, segments, query(uri.getRawQuery()), "http://" + host + PREFIX, body, user);
    }

    /** The user of a "Basic base64(email:token)" header, or null. */
    private JsonNode authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : store.authenticate(decoded.substring(0, colon), decoded.substring(colon + 1));
    }

    /** Decodes a query string as UTF-8; a repeated parameter's values are joined with commas. */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.put(name, out.containsKey(name) ? out.get(name) + "," + value : value);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
