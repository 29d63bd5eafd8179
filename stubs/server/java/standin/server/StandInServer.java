/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP server on 127.0.0.1 answering POST .../WifiApp.API/CODE with the handler registered for
 * CODE. The state starts from seed.json on the classpath each time a server is started.
 */
public final class StandInServer {

    private final HttpServer http;
    private final State state;
    private final Map<String, Handler> codes = new HashMap<>();

    private StandInServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
        // One line per domain file (NetworkCodes, CustomerCodes, QuickCodes, MikrotikCodes go here).
        AccountCodes.register(codes);
        MikrotikCodes.register(codes);
        CustomerCodes.register(codes);
        QuickCodes.register(codes);
        NetworkCodes.register(codes);
    }

    /** Starts a server on the port (0 = any free port) with a fresh state from seed.json. */
    public static StandInServer start(int port) throws IOException {
        State st;
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the classpath");
            st = State.load(in);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StandInServer server = new StandInServer(http, st);
        http.createContext("/WifiApp.API/", server::serve);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app puts in front of every code. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/WifiApp.API/";
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String code = path.substring(path.lastIndexOf('/') + 1);
        Handler handler = codes.get(code);
        int status = 200;
        String reply;
        if (handler == null) {
            status = 404;
            reply = "unknown code: " + code;
        } else {
            JsonObject body = parse(ex.getRequestBody());
            if (body == null) {
                status = 400;
                reply = "the body is not a JSON object";
            } else {
                try {
                    synchronized (state) {
                        reply = handler.handle(state, body);
                    }
                } catch (RuntimeException e) {
                    status = 500;
                    reply = "error in " + code + ": " + e;
                }
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        boolean json = reply.startsWith("{");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The posted JSON object; an empty object for no body or "null"; null when not an object. */
    private static JsonObject parse(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
            if (e == null || e.isJsonNull()) return new JsonObject();
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Runs the server on the port given as the first argument (default 8093) until killed. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
