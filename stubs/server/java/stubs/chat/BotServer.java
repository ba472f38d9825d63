package stubs.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the bot knowledge-base API that the chat's bot client
 * (com.welrolix.nanoengine.bot.WelrolixApi) calls, for tests and local runs only. It answers the
 * paths of that client under {@code /~{account}/} (the form the client builds when
 * {@code BotAccount.host} is set) or at the root, from the small knowledge base in
 * stubs/chat/knowledge-base.json on the class path: conversations are created and kept in memory,
 * a statement is answered with the article that shares the most words with it (with the
 * article's title and quick options, such as the live-chat channel that hands over to an agent),
 * and the FAQ list, article answers, autocomplete, channeling, feedback, event tracking, widget
 * configuration and keep-alive are served from the same data; the contact-form page is a plain form
 * whose submit navigates to {@code welrolix://formData/} with what was filled in.
 * <p>
 * Errors come as JSON in the SDK's error shape ({@code errorCode}, {@code reason}, {@code error}).
 * Query parameters that the client sends with an empty name are read by their position.
 * <p>
 * Start it with {@link #start(int)} (port 0 takes any free port) or with {@link #main(String[])}.
 */
public final class BotServer {

    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "a", "an", "the", "i", "do", "does", "how", "what", "can", "my", "to", "for", "of", "is",
            "it", "in", "on", "me", "you", "your", "about", "with", "and", "or", "please"));

    private static final String CONTACT_FORM = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>Send us a message</title></head><body><form onsubmit=\"location.href="
            + "'welrolix://formData/'+new URLSearchParams(new FormData(this));return false\">"
            + "<label>Email <input name=\"email\" type=\"email\" required></label>"
            + "<label>Message <textarea name=\"message\" required></textarea></label>"
            + "<input type=\"submit\" name=\"submitbutton\" value=\"Send\"></form></body></html>";

    private final HttpServer server;
    private final JsonObject kb;
    /** conversation id → account name */
    private final Map<String, String> conversations = new ConcurrentHashMap<>();

    private BotServer(HttpServer server, JsonObject kb) {
        this.server = server;
        this.kb = kb;
    }

    public static BotServer start(int port) throws IOException {
        JsonObject kb;
        try (InputStream in = BotServer.class.getResourceAsStream("/stubs/chat/knowledge-base.json")) {
            if (in == null) throw new IOException("stubs/chat/knowledge-base.json is not on the class path");
            kb = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BotServer bot = new BotServer(http, kb);
        http.createContext("/", bot::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return bot;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BotServer bot = start(port);
        System.out.println("bot knowledge-base stand-in at " + bot.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for BotAccount.host. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    // region HTTP

    private static final class Query {
        final Map<String, String> named = new LinkedHashMap<>();
        /** values sent under an empty name, in order */
        final List<String> unnamed = new ArrayList<>();

        String get(String name) {
            return named.get(name);
        }

        String unnamed(int index) {
            return index < unnamed.size() ? unnamed.get(index) : null;
        }
    }

    private static Query parse(String rawQuery) {
        Query query = new Query();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (name.isEmpty()) query.unnamed.add(value);
            else query.named.put(name, value);
        }
        return query;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String account = null;
            if (path.startsWith("/~")) {
                int slash = path.indexOf('/', 2);
                account = slash < 0 ? path.substring(2) : path.substring(2, slash);
                path = slash < 0 ? "/" : path.substring(slash);
            }
            Query query = parse(exchange.getRequestURI().getRawQuery());
            Object body = route(path.substring(1), account, query);
            if (body instanceof String) {
                String type = path.endsWith(".html") ? "text/html" : "application/javascript";
                reply(exchange, 200, type + "; charset=utf-8", (String) body);
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", body.toString());
            }
        } catch (Fail fail) {
            reply(exchange, fail.status, "application/json; charset=utf-8", fail.body().toString());
        } catch (RuntimeException e) {
            reply(exchange, 500, "application/json; charset=utf-8",
                    new Fail(500, "server_error", null, String.valueOf(e)).body().toString());
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** An error answer in the SDK's error shape. */
    private static final class Fail extends RuntimeException {
        final int status;
        final String code;
        final String reason;

        Fail(int status, String code, String reason, String description) {
            super(description);
            this.status = status;
            this.code = code;
            this.reason = reason;
        }

        JsonObject body() {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", code);
            if (reason != null) error.addProperty("reason", reason);
            error.addProperty("error", getMessage());
            return error;
        }
    }

    private static String require(Query query, String name) {
        String value = query.get(name);
        if (value == null || value.isBlank()) {
            throw new Fail(400, "missing_params_error", null, "missing parameter: " + name);
        }
        return value;
    }

    // endregion

    private Object route(String path, String account, Query query) {
        switch (path) {
            case "api/conversation/v2/create":
                return createConversation(account, query);
            case "api/conversation/v1/statement":
                return statement(query);
            case "api/conversation/v1/autoComplete":
                return autocomplete(query);
            case "api/conversation/v1/createFeedbackResponse":
                return textStatement(kb.get("feedbackReply").getAsString(), 0, "feedbackResponse");
            case "api/faq/v1/list.json":
                return faqList();
            case "api/faq/v1/answer.js":
                return answer(query.unnamed(0));
            case "api/channeling/v1/get":
                require(query, "articleId");
                JsonObject holder = new JsonObject();
                holder.add("rechanneling", kb.get("channels").deepCopy());
                return holder;
            case "api/channeling/v1/report":
                conversationOf(query.get("values") == null ? null : query.get("values").replaceFirst("^conversationId:", ""));
                return new JsonObject();
            case "api/analytics/v1/track/feedback":
                return trackFeedback(query);
            case "api/analytics/v1/addFeedback":
                require(query, "action");
                return "true";
            case "api/analytics/v1/track/event":
                return trackEvent(query);
            case "api/widget/v1/keepAlive.js":
                return "// alive\n";
            case "widget/scripts/cnf.json":
                return configuration();
            case "sdk/mobile/contactform.html":
                return CONTACT_FORM;
            default:
                throw new Fail(404, "not_found_error", null, "no such path: " + path);
        }
    }

    private JsonObject createConversation(String pathAccount, Query query) {
        require(query, "apiKey");
        String account = require(query, "account");
        if (pathAccount != null && !pathAccount.equals(account)) {
            throw new Fail(403, "forbidden_error", null, "account " + account + " is not served at ~" + pathAccount);
        }
        String id = UUID.randomUUID().toString();
        conversations.put(id, account);
        JsonObject session = new JsonObject();
        session.addProperty("id", id);
        return session;
    }

    private String conversationOf(String id) {
        String account = id == null ? null : conversations.get(id);
        if (account == null) {
            throw new Fail(404, "not_found_error", "Conversation_not_found", "no conversation " + id);
        }
        return account;
    }

    private JsonObject statement(Query query) {
        conversationOf(query.get("id"));
        String articleId = query.get("articleId");
        if (articleId != null) {
            JsonObject article = article(Long.parseLong(articleId));
            if (article == null) throw new Fail(404, "not_found_error", null, "no article " + articleId);
            return answerStatement(article);
        }
        String text = query.get("statement");
        if (text == null) text = query.get("postback");
        if (text == null || text.isBlank()) {
            throw new Fail(400, "statement_error", null, "empty statement");
        }
        JsonObject best = bestMatch(text);
        if (best == null) {
            return textStatement(kb.get("noAnswer").getAsString().replace("{QUERY}", text), 0, "normal");
        }
        JsonObject answer = answerStatement(best);
        answer.addProperty("statement", text);
        return answer;
    }

    private JsonObject answerStatement(JsonObject article) {
        JsonObject statement = textStatement(article.get("body").getAsString(), article.get("id").getAsLong(), "normal");
        JsonObject feedback = new JsonObject();
        feedback.addProperty("isEnabled", true);
        statement.add("feedbackMeta", feedback);
        JsonObject meta = new JsonObject();
        meta.addProperty("transformedTitle", article.get("title").getAsString());
        statement.add("articleMeta", meta);
        if (article.has("quickOptions")) {
            statement.add("quickOptions", article.get("quickOptions").deepCopy());
        }
        return statement;
    }

    private static JsonObject textStatement(String text, long articleId, String responseType) {
        JsonObject statement = new JsonObject();
        statement.addProperty("text", text);
        statement.addProperty("articleId", articleId);
        statement.addProperty("responseType", responseType);
        return statement;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            if (!word.isEmpty() && !STOP_WORDS.contains(word)) words.add(word);
        }
        return words;
    }

    private JsonObject bestMatch(String text) {
        List<String> asked = words(text);
        JsonObject best = null;
        int bestScore = 0;
        for (JsonElement element : kb.getAsJsonArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            Set<String> known = new HashSet<>(words(article.get("title").getAsString()));
            for (JsonElement keyword : article.getAsJsonArray("keywords")) known.add(keyword.getAsString());
            int score = 0;
            for (String word : asked) if (known.contains(word)) score++;
            if (score > bestScore) {
                bestScore = score;
                best = article;
            }
        }
        return best;
    }

    private JsonObject article(long id) {
        for (JsonElement element : kb.getAsJsonArray("articles")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject autocomplete(Query query) {
        String text = require(query, "text");
        int max = query.get("maxResults") == null ? 3 : Integer.parseInt(query.get("maxResults"));
        List<String> typed = words(text);
        JsonArray answers = new JsonArray();
        for (JsonElement element : kb.getAsJsonArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            String title = article.get("title").getAsString();
            List<String> titleWords = words(title);
            boolean matches = !typed.isEmpty();
            for (String word : typed) {
                matches &= titleWords.stream().anyMatch(w -> w.startsWith(word));
            }
            if (matches && answers.size() < max) {
                JsonObject answer = new JsonObject();
                answer.addProperty("words", title);
                answer.addProperty("articleId", article.get("id").getAsString());
                answers.add(answer);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("query", text);
        response.add("answers", answers);
        return response;
    }

    private JsonArray faqList() {
        JsonArray list = new JsonArray();
        for (JsonElement element : kb.getAsJsonArray("faqGroups")) {
            JsonObject group = element.getAsJsonObject();
            JsonArray articles = new JsonArray();
            for (JsonElement id : group.getAsJsonArray("articleIds")) {
                JsonObject article = article(id.getAsLong());
                JsonObject item = new JsonObject();
                item.addProperty("label", article.get("title").getAsString());
                item.addProperty("objectId", article.get("id").getAsString());
                item.addProperty("data", article.get("id").getAsLong());
                articles.add(item);
            }
            JsonObject articleGroup = new JsonObject();
            articleGroup.addProperty("id", group.get("id").getAsString());
            articleGroup.add("data", articles);
            JsonArray groups = new JsonArray();
            groups.add(articleGroup);
            JsonObject response = new JsonObject();
            response.addProperty("behavior", 0);
            response.addProperty("title", group.get("title").getAsString());
            response.add("data", groups);
            list.add(response);
        }
        return list;
    }

    private JsonObject answer(String articleId) {
        if (articleId == null) throw new Fail(400, "missing_params_error", null, "missing article id");
        JsonObject article = article(Long.parseLong(articleId));
        if (article == null) throw new Fail(404, "not_found_error", null, "no article " + articleId);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", article.get("id").getAsString());
        answer.addProperty("title", article.get("title").getAsString());
        answer.addProperty("body", article.get("body").getAsString());
        answer.add("rechanneling", kb.get("channels").deepCopy());
        return answer;
    }

    private JsonObject trackFeedback(Query query) {
        require(query, "articleId");
        require(query, "feedbackType");
        JsonObject approval = new JsonObject();
        approval.addProperty("result", true);
        approval.addProperty("newEventId", UUID.randomUUID().toString());
        return approval;
    }

    private JsonObject trackEvent(Query query) {
        require(query, "eventName");
        String sid = query.get("sid");
        JsonObject tracking = new JsonObject();
        tracking.addProperty("sid", sid != null ? sid : UUID.randomUUID().toString());
        return tracking;
    }

    private JsonObject configuration() {
        JsonObject config = new JsonObject();
        config.addProperty("initialText", kb.get("initialText").getAsString());
        config.addProperty("onloadQuestionId", kb.get("welcomeArticleId").getAsString());
        config.addProperty("autocompleteEnabled", kb.get("autocompleteEnabled").getAsBoolean());
        config.add("faqData", faqList());
        return config;
    }
}
