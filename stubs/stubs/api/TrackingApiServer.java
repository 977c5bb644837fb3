/*
 * Stand-in for the postal tracking web API that ParcelApi and PostTracker call, not the real
 * service: that one can't be reached here. It answers on 127.0.0.1 in the shapes JsonHelper reads,
 * and tells its four requests apart by method and the parameters the app sends:
 * - POST with deviceId in the form body: device sign-in, a fresh access token each time;
 * - POST with rpoId in the form body: registers that number for the MobileApiAccessToken header's
 *   token (an unknown token gets 403);
 * - GET with rpoId[] in the query: unregisters that number for the token; 204;
 * - GET with rpoId in the query: the number's history, only for a known token (else 403) and a
 *   registered number (else 404).
 * Histories come from a JSON file (tracking number -> list of {operationStatus, operationAddress,
 * operationDate}), read again on each request; a number not in it has an empty history.
 * Start: java stubs.api.TrackingApiServer <port> <histories.json>
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TrackingApiServer {

    private final HttpServer server;
    private final String dataFile;
    // access token -> tracking numbers registered under it
    private final Map<String, Set<String>> registrations = new HashMap<>();

    /**
     * Port 0 takes a free port; getPort tells which.
     */
    public TrackingApiServer(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Drops every issued token, as a server that lost its sessions.
     */
    public synchronized void forgetTokens() {
        registrations.clear();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("MobileApiAccessToken");
        Set<String> numbers = registrations.get(token);
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (form.containsKey("deviceId")) {
                String accessToken = UUID.randomUUID().toString();
                registrations.put(accessToken, new HashSet<>());
                reply(exchange, "sign-in", 200, "{\"accessToken\":\"" + accessToken + "\"}");
            } else if (form.containsKey("rpoId") && numbers != null) {
                numbers.add(form.get("rpoId"));
                reply(exchange, "item create " + form.get("rpoId"), 200, null);
            } else {
                reply(exchange, "item create " + form.get("rpoId"), 403, null);
            }
        } else {
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            if (query.containsKey("rpoId[]")) {
                if (numbers != null) numbers.remove(query.get("rpoId[]"));
                reply(exchange, "items delete " + query.get("rpoId[]"), 204, null);
            } else if (numbers == null) {
                reply(exchange, "item get " + query.get("rpoId"), 403, null);
            } else if (numbers.contains(query.get("rpoId"))) {
                String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
                reply(exchange, "item get " + query.get("rpoId"), 200, historyOf(json, query.get("rpoId")));
            } else {
                reply(exchange, "item get " + query.get("rpoId"), 404, null);
            }
        }
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * The list the data file's top-level object holds under the number, as written there (it is
     * already the shape JsonHelper.prepareFullResultStatusJson reads), or an empty list.
     */
    private static String historyOf(String json, String number) {
        int depth = 0;
        String key = null;
        int start = -1;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                int end = i + 1;
                while (json.charAt(end) != '"') end += json.charAt(end) == '\\' ? 2 : 1;
                if (depth == 1 && key == null) key = json.substring(i + 1, end);
                i = end;
            } else if (c == '[' || c == '{') {
                if (depth == 1 && number.equals(key)) start = i;
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
                if (depth == 1 && start >= 0) return json.substring(start, i + 1);
            } else if (c == ',' && depth == 1) {
                key = null;
            }
        }
        return "[]";
    }

    private static void reply(HttpExchange exchange, String request, int status, String body) throws IOException {
        System.out.println(request + " -> " + status);
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        TrackingApiServer server = new TrackingApiServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("Tracking API stand-in on http://127.0.0.1:" + server.getPort() + ", histories from " + args[1]);
    }
}
