// Stand-in for the live-agent chat server (the visitor REST API under /aid/{accountId}/rest/json/v1/,
// the chat's HTTP event stream and the file upload server), with an agent side that a run or a test
// speaks through: the agent* methods, or POST /agent/{chatId}/{answer|say|typing|queue|end} (form
// field "text").
package stubs.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class LiveAgentServer {

    /** One chat: its stream events and what the visitor sent. */
    public static class Chat {
        public final long id;
        public final long accountId;
        public boolean started, answered, ended;
        public String language = "en";
        public boolean visitorTyping;
        public String transcriptEmail;
        public final Map<String, String> preChat = new HashMap<>();
        public final Map<String, String> postChat = new HashMap<>();
        public final Map<String, String> unavailable = new HashMap<>();
        public final List<String> visitorMessages = new ArrayList<>();
        public final List<String> files = new ArrayList<>();
        final List<JsonObject> events = new ArrayList<>();

        Chat(long id, long accountId) {
            this.id = id;
            this.accountId = accountId;
        }
    }

    private final HttpServer server;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, Chat> chats = new ConcurrentHashMap<>();
    private final Map<String, Long> uploads = new ConcurrentHashMap<>();

    /** The accounts the server knows (the first part of an API key). */
    public final java.util.Set<Long> accounts = ConcurrentHashMap.newKeySet();
    /** Whether a new chat asks for its pre-chat form first. */
    public volatile boolean preChatForm = true;
    /** When set, new chats are unavailable for this reason (e.g. "OutsideHours"). */
    public volatile String unavailableReason;

    private LiveAgentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        accounts.add(12345L);
    }

    public static LiveAgentServer start(int port) throws IOException {
        return new LiveAgentServer(port);
    }

    public static void main(String[] args) throws IOException {
        LiveAgentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("live-agent stand-in on http://127.0.0.1:" + s.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Chat chat(long chatId) {
        return chats.get(chatId);
    }

    /** The chat created last, or null. */
    public Chat lastChat() {
        return chats.values().stream().max((a, b) -> Long.compare(a.id, b.id)).orElse(null);
    }

    // the agent side

    public void agentAnswer(long chatId, String name) {
        Chat chat = chats.get(chatId);
        chat.answered = true;
        post(chat, typing(name, false));
        post(chat, event("answered"));
    }

    public void agentSay(long chatId, String text) {
        JsonObject message = event("message");
        message.addProperty("MessageID", ids.incrementAndGet());
        message.addProperty("PersonType", "Operator");
        message.addProperty("Name", "Agent");
        message.addProperty("Text", text);
        post(chats.get(chatId), message);
    }

    public void agentTyping(long chatId, boolean typing) {
        post(chats.get(chatId), typing("Agent", typing));
    }

    public void queuePosition(long chatId, int position) {
        JsonObject queue = event("queue");
        queue.addProperty("Position", position);
        queue.addProperty("InQueue", position > 0);
        post(chats.get(chatId), queue);
    }

    public void agentEnd(long chatId) {
        Chat chat = chats.get(chatId);
        JsonObject ended = event("ended");
        ended.addProperty("EndedReason", "Operator");
        ended.add("PostChat", formJson("PostChat", chat.language));
        chat.ended = true;
        post(chat, ended);
    }

    private JsonObject typing(String name, boolean typing) {
        JsonObject event = event("typing");
        event.addProperty("PersonID", 7);
        event.addProperty("PersonType", "Operator");
        event.addProperty("Name", name);
        event.addProperty("ImageURL", "");
        event.addProperty("IsTyping", typing);
        return event;
    }

    private JsonObject event(String type) {
        JsonObject event = new JsonObject();
        event.addProperty("Type", type);
        event.addProperty("Created", System.currentTimeMillis());
        return event;
    }

    private void post(Chat chat, JsonObject event) {
        synchronized (chat) {
            event.addProperty("ID", chat.events.size() + 1);
            chat.events.add(event);
            chat.notifyAll();
        }
    }

    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.length == 6 && path[0].equals("aid") && path[2].equals("rest")) {
                respond(exchange, 200, rest(exchange, Long.parseLong(path[1]), URLDecoder.decode(path[5], "UTF-8"), parseForm(body)).toString());
            } else if (path.length == 3 && path[0].equals("chat") && path[2].equals("stream")) {
                respond(exchange, 200, stream(chats.get(Long.parseLong(path[1])), exchange.getRequestURI().getQuery()).toString());
            } else if (path.length == 4 && path[0].equals("account-id") && path[2].equals("v1")) {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                String token = "t" + ids.incrementAndGet();
                uploads.put(token, request.get("chatId").getAsLong());
                JsonObject reply = new JsonObject();
                reply.addProperty("uploadUrl", base(exchange) + "/upload/" + token);
                reply.addProperty("token", token);
                respond(exchange, 200, reply.toString());
            } else if (path.length == 2 && path[0].equals("upload") && uploads.containsKey(path[1])) {
                respond(exchange, body.isEmpty() ? 400 : 200, "");
            } else if (path.length == 5 && path[0].equals("account-id") && uploads.containsKey(path[4])) {
                chats.get(uploads.remove(path[4])).files.add(path[4]);
                respond(exchange, 200, "");
            } else if (path.length == 3 && path[0].equals("agent")) {
                agent(Long.parseLong(path[1]), path[2], parseForm(body).get("text"));
                respond(exchange, 200, "");
            } else {
                respond(exchange, 404, "");
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private void agent(long chatId, String action, String text) {
        switch (action) {
            case "answer": agentAnswer(chatId, text == null ? "Agent" : text); break;
            case "say": agentSay(chatId, text); break;
            case "typing": agentTyping(chatId, Boolean.parseBoolean(text)); break;
            case "queue": queuePosition(chatId, Integer.parseInt(text)); break;
            case "end": agentEnd(chatId); break;
            default: throw new IllegalArgumentException(action);
        }
    }

    private JsonObject rest(HttpExchange exchange, long accountId, String method, Map<String, String> params) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String key = auth == null || !auth.startsWith("Basic ") ? "" : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        if (!key.split(":")[0].equals(String.valueOf(accountId)) || !accounts.contains(accountId)) {
            return error(401, "Invalid API key");
        }
        if (method.equals("createChat")) {
            return createChat(exchange, accountId, params);
        }
        Chat chat = params.containsKey("ChatID") ? chats.get(Long.parseLong(params.get("ChatID"))) : null;
        if (chat == null || chat.accountId != accountId) {
            return error(404, "Chat not found");
        }
        JsonObject reply = success();
        switch (method) {
            case "startChat":
                chat.preChat.putAll(fields(params, "Prechat_"));
                chat.started = true;
                break;
            case "sendMessage":
                chat.visitorMessages.add(params.get("Message"));
                JsonObject message = event("message");
                message.addProperty("MessageID", Long.parseLong(params.get("MessageID")));
                message.addProperty("PersonType", "Visitor");
                message.addProperty("Name", "Visitor");
                message.addProperty("Text", params.get("Message"));
                post(chat, message);
                break;
            case "visitorTyping":
                chat.visitorTyping = Boolean.parseBoolean(params.get("IsTyping"));
                break;
            case "ping":
                break;
            case "finishChat":
                chat.ended = true;
                if (Boolean.parseBoolean(params.get("Unavailable"))) {
                    reply.add("UnavailableForm", formJson("Unavailable", chat.language));
                } else {
                    reply.add("PostChat", formJson("PostChat", chat.language));
                }
                synchronized (chat) {
                    chat.notifyAll();
                }
                break;
            case "submitPostChat":
                chat.postChat.putAll(fields(params, "Postchat_"));
                break;
            case "submitUnavailable":
                chat.unavailable.putAll(fields(params, ""));
                break;
            case "emailTranscript":
                chat.transcriptEmail = params.get("Email");
                break;
            case "changeLanguage":
                chat.language = params.get("Language");
                reply.addProperty("Language", chat.language);
                reply.add("Brandings", brandings(chat.language));
                break;
            default:
                return error(400, "Unknown method " + method);
        }
        return reply;
    }

    private JsonObject createChat(HttpExchange exchange, long accountId, Map<String, String> params) {
        Chat chat = new Chat(ids.incrementAndGet(), accountId);
        if (params.containsKey("Language")) {
            chat.language = params.get("Language");
        }
        chats.put(chat.id, chat);
        JsonObject reply = success();
        reply.addProperty("ChatID", chat.id);
        reply.addProperty("ClientID", ids.incrementAndGet());
        reply.addProperty("VisitorID", ids.incrementAndGet());
        reply.addProperty("QueueID", params.containsKey("QueueID") ? Long.parseLong(params.get("QueueID")) : 1);
        reply.addProperty("ChatURL", base(exchange) + "/chat/" + chat.id + "/stream");
        reply.addProperty("ServerSet", "");
        reply.addProperty("AnswerTimeout", 120);
        reply.addProperty("ReconnectTimeout", 60);
        reply.addProperty("Language", chat.language);
        reply.add("Brandings", brandings(chat.language));
        JsonObject settings = new JsonObject();
        settings.addProperty("EnableFileTransfer", "true");
        settings.addProperty("ShowTranscriptButton", "true");
        reply.add("ChatWindowSettings", settings);
        if (unavailableReason != null) {
            JsonObject unavailable = new JsonObject();
            unavailable.addProperty("Reason", unavailableReason);
            unavailable.add("Form", formJson("Unavailable", chat.language));
            reply.add("Unavailable", unavailable);
            chat.ended = true;
        } else if (preChatForm && !Boolean.parseBoolean(params.get("SkipPreChat"))) {
            reply.add("PreChat", formJson("PreChat", chat.language));
        }
        return reply;
    }

    /**
     * The events after LastEventID, waiting up to 10 s for one; a "reconnect" event closes each
     * answer while the chat goes on.
     */
    private JsonArray stream(Chat chat, String query) {
        long last = query != null && query.startsWith("LastEventID=") ? Long.parseLong(query.substring(12)) : 0;
        JsonArray events = new JsonArray();
        synchronized (chat) {
            long deadline = System.currentTimeMillis() + 10000;
            while (chat.events.size() <= last && !chat.ended && System.currentTimeMillis() < deadline) {
                try {
                    chat.wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            for (int i = (int) last; i < chat.events.size(); i++) {
                events.add(chat.events.get(i));
            }
            if (!chat.ended) {
                JsonObject reconnect = event("reconnect");
                reconnect.addProperty("Delay", 50);
                events.add(reconnect);
            }
        }
        return events;
    }

    /** A form's fields; the unavailable form offers the languages brandings knows, the chat's one chosen. */
    private static JsonObject formJson(String kind, String language) {
        JsonArray fields = new JsonArray();
        switch (kind) {
            case "PreChat":
                fields.add(field("first_name", "text", "api#prechat#first_name", true));
                fields.add(field("last_name", "text", "api#prechat#last_name", false));
                fields.add(field("email", "email", "api#prechat#email", true));
                fields.add(field("phone", "phone", "api#prechat#phone", false));
                for (String custom : new String[] {"custom_reference", "custom_version", "custom_platform", "custom_device"}) {
                    fields.add(field(custom, "text", "", false));
                }
                break;
            case "PostChat":
                fields.add(field("email", "email", "api#chat#email_transcript", false));
                JsonObject resolved = field("custom_resolved", "select", "api#postchat#resolved", false);
                JsonArray options = new JsonArray();
                for (String value : new String[] {"Agree", "Somewhat agree", "Disagree"}) {
                    options.add(option(value, value));
                }
                resolved.add("Options", options);
                fields.add(resolved);
                break;
            default:
                fields.add(field("email", "email", "api#unavailable#email", true));
                JsonObject message = field("message", "text", "api#unavailable#message", true);
                message.addProperty("Multiline", true);
                fields.add(message);
                JsonObject languages = field("language", "select", "", false);
                languages.addProperty("Value", language);
                JsonArray names = new JsonArray();
                names.add(option("en", "English"));
                names.add(option("fr", "Français"));
                languages.add("Options", names);
                fields.add(languages);
        }
        JsonObject form = new JsonObject();
        form.add("Fields", fields);
        return form;
    }

    private static JsonObject option(String value, String label) {
        JsonObject option = new JsonObject();
        option.addProperty("Key", "");
        option.addProperty("Value", value);
        option.addProperty("Label", label);
        return option;
    }

    private static JsonObject field(String key, String type, String id, boolean required) {
        JsonObject field = new JsonObject();
        field.addProperty("Key", key);
        field.addProperty("Type", type);
        field.addProperty("ID", id);
        field.addProperty("Label", key.replace('_', ' '));
        field.addProperty("Required", required);
        return field;
    }

    private static JsonObject brandings(String language) {
        boolean fr = "fr".equals(language);
        JsonObject brandings = new JsonObject();
        brandings.addProperty("api#chat#operator", fr ? "Conseiller" : "Agent");
        brandings.addProperty("api#prechat#intro", fr ? "Parlez-nous de vous" : "Tell us about yourself");
        brandings.addProperty("api#prechat#start", fr ? "Commencer" : "Start chat");
        brandings.addProperty("api#postchat#intro", fr ? "Votre avis" : "How did we do?");
        brandings.addProperty("api#postchat#done", fr ? "Envoyer" : "Submit");
        brandings.addProperty("api#chat#email", fr ? "Votre e-mail" : "Your email");
        brandings.addProperty("api#email#transcript", fr ? "Recevoir la conversation" : "Email me the transcript");
        brandings.addProperty("api#unavailable#intro", fr ? "Laissez-nous un message" : "Leave us a message");
        brandings.addProperty("api#chat#close", fr ? "Fermer" : "Close");
        brandings.addProperty("api#generic#ok", "OK");
        return brandings;
    }

    private static Map<String, String> fields(Map<String, String> params, String prefix) {
        Map<String, String> fields = new HashMap<>();
        params.forEach((key, value) -> {
            if (!key.equals("ChatID") && key.startsWith(prefix)) fields.put(key.substring(prefix.length()), value);
        });
        return fields;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", "success");
        return reply;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", "error");
        reply.addProperty("Code", code);
        reply.addProperty("Message", message);
        return reply;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
