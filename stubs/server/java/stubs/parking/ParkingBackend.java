package stubs.parking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's parking backend, for tests and local runs only. One HTTP server plays
 * every host the app calls, each under its own prefix of the root URL B:
 * the REST API (B), the OAuth token server (B/oauth/), card tokenising and zero-auth
 * (B/payments/), the zones microservice (B/zones-service/), the EV charge-point API (B/ev/), the
 * connected-account provider's sign-in page (B/provider/) and the outside services of
 * {@link Services}. It was written from the app's own callers (ParkingApi, its request and
 * response models and their Gson deserializers) and answers
 * from in-memory state seeded from parking-backend-seed.json on the class path.
 * <p>
 * Start it with {@link #start(int)} (port 0 takes any free port) or from the command line with
 * {@link #main(String[])}. Tests may move its clock with {@link #advanceClock(long)} and read the
 * text messages and e-mails it "sent" with {@link #outbox()}.
 */
public final class ParkingBackend {

    /** Who may call a route: anyone, any holder of a valid token, or a logged-in user. */
    enum Auth { NONE, ANY, USER }

    interface Handler {
        Object handle(Call call);
    }

    record Route(String method, String[] pattern, Auth auth, Handler handler) {
    }

    /** A reply that is not a 200 JSON body (pages, PDFs, redirects, other status codes). */
    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Reply redirect(String location) {
            return new Reply(302, "text/plain", new byte[0], Map.of("Location", location));
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), Map.of());
        }
    }

    /** An error answer; the body shape follows the host and the model the app reads it into. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body, String message) {
            super(message);
            this.status = status;
            this.body = body;
        }

        /** BaseResponse shape: ReturnCode, Success, Errors[errorCode, errorField, errorMessage]. */
        static Fail api(int status, int code, String field, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", code);
            error.addProperty("errorField", field);
            error.addProperty("errorMessage", message);
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject body = new JsonObject();
            body.addProperty("ReturnCode", code);
            body.addProperty("Success", false);
            body.add("Errors", errors);
            return new Fail(status, body, message);
        }

        static Fail notFound(String what) {
            return api(404, 404, null, what + " was not found");
        }

        /** ApiError shape of the token server: error, message. */
        static Fail oauth(int status, String error, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", error);
            body.addProperty("message", message);
            return new Fail(status, body, message);
        }

        /** ErrorResponse shape of the tokenising service: code, errors[code, field, message], message (a flag). */
        static Fail tokenise(int code, String field, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("field", field);
            error.addProperty("message", message);
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.add("errors", errors);
            body.addProperty("message", false);
            return new Fail(400, body, message);
        }
    }

    /** One request: method, path, query, path variables, body and the caller's token. */
    static final class Call {
        final String method;
        final String path;
        final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> vars = new LinkedHashMap<>();
        final HttpExchange exchange;
        final byte[] body;
        Store.Token token;
        Store.User user;
        private JsonObject json;

        Call(HttpExchange exchange, String path, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            this.path = path;
            this.body = body;
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        Integer qInt(String name) {
            String v = q(name);
            try {
                return v == null ? null : Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw Fail.api(400, 400, name, name + " must be a whole number");
            }
        }

        Double qDouble(String name) {
            String v = q(name);
            try {
                return v == null ? null : Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw Fail.api(400, 400, name, name + " must be a number");
            }
        }

        boolean qTrue(String name) {
            String v = q(name);
            return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
        }

        String var(String name) {
            return vars.get(name);
        }

        int varInt(String name) {
            try {
                return Integer.parseInt(vars.get(name));
            } catch (NumberFormatException e) {
                throw Fail.api(400, 400, name, name + " must be a whole number");
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body; an empty body reads as an empty object. */
        JsonObject json() {
            if (json == null) {
                String text = text().trim();
                try {
                    JsonElement parsed = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw Fail.api(400, 400, null, "The request body is not valid JSON");
                }
            }
            return json;
        }

        /** The form-urlencoded body (token calls, the provider sign-in page). */
        Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(text(), form);
            return form;
        }
    }

    final Store store;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong clockOffset = new AtomicLong();
    private final List<JsonObject> outbox = new ArrayList<>();
    private final List<String> analyticsEvents = new ArrayList<>();

    private ParkingBackend(int port, String seedResource) throws IOException {
        try (InputStream in = ParkingBackend.class.getResourceAsStream(seedResource)) {
            if (in == null) {
                throw new IOException("seed data " + seedResource + " is not on the class path");
            }
            JsonObject seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            this.store = new Store(this, seed);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", this::serve);
        Accounts.register(this);
        Parking.register(this);
        Services.register(this);
        route("GET", "__stub/outbox", Auth.NONE, c -> {
            JsonArray list = new JsonArray();
            outbox().forEach(list::add);
            return list;
        });
        route("POST", "__stub/clock", Auth.NONE, c -> {
            Integer minutes = c.qInt("advanceMinutes");
            advanceClock(minutes == null ? 0 : minutes * 60L);
            JsonObject now = new JsonObject();
            now.addProperty("now", Store.utc(now()));
            return now;
        });
    }

    /** Starts a backend on 127.0.0.1; port 0 picks a free port (see {@link #port()}). */
    public static ParkingBackend start(int port) {
        try {
            ParkingBackend backend = new ParkingBackend(port, "/parking-backend-seed.json");
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in backend could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The root URL B, ending in "/": baseUrl = B, oAuthUrl = B + "oauth/" and so on. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The backend's clock: real time moved on by {@link #advanceClock(long)}. */
    public long now() {
        return System.currentTimeMillis() + clockOffset.get();
    }

    /** Test hook: moves the backend's clock forward, so sessions and tokens expire without waiting. */
    public void advanceClock(long seconds) {
        clockOffset.addAndGet(seconds * 1000L);
    }

    /** Text messages and e-mails the backend "sent", oldest first: {to, channel, text, code, at}. */
    public synchronized List<JsonObject> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The names of the analytics events uploaded to the stand-in Amplitude, oldest first. */
    public synchronized List<String> analyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    synchronized void analyticsEventReceived(String name) {
        analyticsEvents.add(name);
    }

    /** The last verification code sent to a mobile number or e-mail address, or null. */
    public synchronized String lastCodeSentTo(String destination) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JsonObject m = outbox.get(i);
            if (destination.equalsIgnoreCase(m.get("to").getAsString()) && m.has("code")) {
                return m.get("code").getAsString();
            }
        }
        return null;
    }

    synchronized void send(String to, String channel, String text, String code) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("channel", channel);
        m.addProperty("text", text);
        m.addProperty("code", code);
        m.addProperty("at", Store.utc(now()));
        outbox.add(m);
        System.out.println("[stand-in backend] " + channel + " to " + to + ": " + text);
    }

    void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), auth, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            Call call = new Call(exchange, path, body);
            Reply reply;
            try {
                reply = dispatch(call);
            } catch (Fail f) {
                reply = Reply.json(f.status, f.body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.json(500, Fail.api(500, 500, null, "The stand-in backend failed: " + e).body);
            }
            reply.headers().forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            // Tests start a new stand-in on the same port: no client may reuse a connection to an old one.
            exchange.getResponseHeaders().set("Connection", "close");
            boolean empty = reply.body().length == 0 || "HEAD".equals(call.method);
            exchange.sendResponseHeaders(reply.status(), empty ? -1 : reply.body().length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body());
                }
            }
        }
    }

    private Reply dispatch(Call call) {
        String[] segments = call.path.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!matches(route.pattern(), segments, call.vars)) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(call.method)) {
                continue;
            }
            synchronized (store) {
                authenticate(call, route.auth());
                Object result = route.handler().handle(call);
                return result instanceof Reply r ? r : Reply.json(200, (JsonElement) result);
            }
        }
        throw pathKnown ? Fail.api(405, 405, null, call.method + " is not allowed on /" + call.path)
                : Fail.notFound("/" + call.path);
    }

    private static boolean matches(String[] pattern, String[] segments, Map<String, String> vars) {
        if (pattern.length != segments.length) {
            return false;
        }
        Map<String, String> found = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            String s = URLDecoder.decode(segments[i], StandardCharsets.UTF_8);
            if (p.startsWith("{")) {
                found.put(p.substring(1, p.length() - 1), s);
            } else if (!p.equalsIgnoreCase(s)) {
                return false;
            }
        }
        vars.clear();
        vars.putAll(found);
        return true;
    }

    /** 401 for a missing, unknown or expired token; 403 when a route needs a user but got a client token. */
    private void authenticate(Call call, Auth auth) {
        if (auth == Auth.NONE) {
            return;
        }
        String header = call.header("Authorization");
        String value = header == null ? "" : header.trim();
        if (value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            value = value.substring(7).trim();
        }
        Store.Token token = store.tokens.get(value);
        if (token == null || token.refresh || token.expiresAt <= now()) {
            throw Fail.oauth(401, "invalid_token", token == null ? "The access token is missing or not valid" : "The access token has expired");
        }
        Store.User user = token.userId == null ? null : store.users.get(token.userId);
        if (token.userId != null && (user == null || user.archived)) {
            throw Fail.oauth(401, "invalid_token", "The account of this token no longer exists");
        }
        if (auth == Auth.USER && user == null) {
            throw Fail.api(403, 403, null, "Log in to use this service");
        }
        call.token = token;
        call.user = user;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** Starts the backend on the port given (default 8089) and runs until the process ends. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8089;
        ParkingBackend backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        String b = backend.baseUrl();
        System.out.println("Stand-in parking backend on " + b);
        System.out.println("  baseUrl=" + b + "  oAuthUrl=paymentOAuthUrl=" + b + "oauth/  tokeniseUrl=" + b + "payments/");
        System.out.println("  zonesMicroserviceUrl=" + b + "zones-service/  EV API=" + b + "ev/  provider sign-in=" + b + "provider/");
    }
}
