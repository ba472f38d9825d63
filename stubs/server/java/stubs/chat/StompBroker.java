// Stand-in for the asynchronous messaging chat server: its config call (POST /apps/{appId}/config)
// and its STOMP 1.2 broker over a WebSocket (ws://host/stomp; a minimal RFC 6455 server on a plain
// ServerSocket). Visitors publish to /topic/visitor-messages and receive on /queue/{userId}. The
// agent side is the agent* methods, or POST /agent/{userId}/{say|end} (body: the text).
package stubs.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class StompBroker {

    public static final String OUTGOING_TOPIC = "visitor-messages";

    /** What one visitor (by user id) sent and was sent. */
    public static class Visitor {
        public final List<String> messages = new CopyOnWriteArrayList<>();
        public volatile boolean chatStarted, chatFinished;
        final List<JsonObject> answers = new CopyOnWriteArrayList<>();
        volatile Connection connection;
    }

    private final ServerSocket serverSocket;
    private final AtomicLong ids = new AtomicLong(5000);
    private final Map<String, Visitor> visitors = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();

    /** When set, the config call answers 503 (the service is off). */
    public volatile boolean unavailable;

    private StompBroker(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stomp-broker");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static StompBroker start(int port) throws IOException {
        return new StompBroker(port);
    }

    public static void main(String[] args) throws IOException {
        StompBroker broker = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("STOMP broker stand-in on http://127.0.0.1:" + broker.port());
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Connection connection : connections) {
            connection.close();
        }
    }

    public Visitor visitor(String userId) {
        return visitors.computeIfAbsent(userId, id -> new Visitor());
    }

    // the agent side

    public void agentSay(String userId, String text) {
        JsonObject content = new JsonObject();
        String id = "a" + ids.incrementAndGet();
        content.addProperty("text", text);
        content.addProperty("timestamp", System.currentTimeMillis());
        content.addProperty("id", id);
        content.addProperty("agentName", "Agent");
        JsonObject payload = payload("agent-answer", id, null);
        payload.add("content", content);
        Visitor visitor = visitor(userId);
        visitor.answers.add(payload);
        Connection connection = visitor.connection;
        if (connection != null) connection.message(userId, payload);
    }

    /** The agent closes the chat: the visitor's connection is closed normally. */
    public void agentEnd(String userId) throws IOException {
        Connection connection = visitor(userId).connection;
        if (connection != null) connection.sendClose(1000, "agent");
    }

    /** Sends the visitor an ERROR frame as the server does on a failure of the given code and type. */
    public void error(String userId, int code, String type) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("type", type);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("error", error.toString());
        headers.put("message", "server error " + code);
        // The connection stays open after this ERROR frame, unlike STOMP 1.2, where the server
        // closes the connection right after sending ERROR.
        visitor(userId).connection.frame("ERROR", headers, "");
    }

    private static JsonObject payload(String type, String id, String responseTo) {
        JsonObject payload = new JsonObject();
        payload.addProperty("type", type);
        payload.addProperty("id", id);
        if (responseTo != null) payload.addProperty("responseTo", responseTo);
        return payload;
    }

    // HTTP and the WebSocket upgrade

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = line(in);
            Map<String, String> headers = new LinkedHashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            String[] request = requestLine.split(" ");
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                        (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Connection connection = new Connection(socket);
                connections.add(connection);
                connection.run();
                connections.remove(connection);
                return;
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            String body = new String(new DataInputStream(in).readNBytes(length), StandardCharsets.UTF_8);
            String[] path = request[1].substring(1).split("/");
            int status = 200;
            String reply = "";
            if (path.length == 3 && path[0].equals("apps") && path[2].equals("config")) {
                if (unavailable) {
                    status = 503;
                } else {
                    JsonObject info = new JsonObject();
                    info.addProperty("Status", "success");
                    info.addProperty("Message", "");
                    info.addProperty("StompUrl", "ws://" + headers.get("host") + "/stomp");
                    info.addProperty("OutgoingTopicId", OUTGOING_TOPIC);
                    JsonObject brandings = new JsonObject();
                    brandings.addProperty("api#prechat#start", "You are through to our team");
                    info.add("Brandings", brandings);
                    reply = info.toString();
                }
            } else if (path.length == 3 && path[0].equals("agent") && path[2].equals("say")) {
                agentSay(path[1], body);
            } else if (path.length == 3 && path[0].equals("agent") && path[2].equals("end")) {
                agentEnd(path[1]);
            } else {
                status = 404;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
            socket.close();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** One WebSocket connection speaking STOMP. */
    private class Connection {
        private final Socket socket;
        private final DataInputStream in;
        private final OutputStream out;
        private final Map<String, String> subscriptions = new ConcurrentHashMap<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        void run() {
            try {
                while (true) {
                    int first = in.readUnsignedByte();
                    int second = in.readUnsignedByte();
                    long length = second & 0x7f;
                    if (length == 126) length = in.readUnsignedShort();
                    else if (length == 127) length = in.readLong();
                    byte[] mask = new byte[4];
                    // A client frame without the mask bit is read here with an all-zero mask and
                    // accepted, whereas RFC 6455 has the server fail the connection on an unmasked
                    // client frame.
                    if ((second & 0x80) != 0) in.readFully(mask);
                    byte[] data = new byte[(int) length];
                    in.readFully(data);
                    for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                    // The FIN bit is not checked and continuation frames (opcode 0) fall to the
                    // default case, so a fragmented message is not reassembled as RFC 6455
                    // requires; each text frame is taken as one whole STOMP frame.
                    switch (first & 0x0f) {
                        case 1: stomp(new String(data, StandardCharsets.UTF_8)); break;
                        case 8: send(8, data); close(); return;
                        case 9: send(10, data); break;
                        default: break;
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        private void stomp(String text) throws IOException {
            String frame = text.replaceFirst("^[\r\n]+", "");
            if (frame.isEmpty()) return;  // a heart-beat
            String[] lines = frame.substring(0, frame.indexOf('\0') < 0 ? frame.length() : frame.indexOf('\0')).split("\n", -1);
            Map<String, String> headers = new LinkedHashMap<>();
            int i = 1;
            for (; i < lines.length && !lines[i].isEmpty(); i++) {
                int colon = lines[i].indexOf(':');
                headers.putIfAbsent(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1)));
            }
            StringBuilder body = new StringBuilder();
            for (int j = i + 1; j < lines.length; j++) body.append(j > i + 1 ? "\n" : "").append(lines[j]);
            // A receipt header is never answered here, unlike STOMP 1.2, where the server sends a
            // RECEIPT frame for any client frame that asks for one; ACK and NACK frames are
            // likewise ignored.
            switch (lines[0]) {
                case "CONNECT":
                case "STOMP":
                    // The CONNECT headers are not read: version 1.2 and heart-beat 0,0 are sent
                    // whatever accept-version or heart-beat the client asked for, with no ERROR
                    // for an unsupported version.
                    Map<String, String> connected = new LinkedHashMap<>();
                    connected.put("version", "1.2");
                    connected.put("heart-beat", "0,0");
                    frame("CONNECTED", connected, "");
                    break;
                case "SUBSCRIBE":
                    subscriptions.put(headers.get("destination"), headers.get("id"));
                    String destination = headers.get("destination");
                    if (destination.startsWith("/queue/")) visitor(destination.substring(7)).connection = this;
                    break;
                case "UNSUBSCRIBE":
                    subscriptions.values().remove(headers.get("id"));
                    break;
                case "SEND":
                    if (!("/topic/" + OUTGOING_TOPIC).equals(headers.get("destination"))) {
                        JsonObject error = new JsonObject();
                        error.addProperty("code", 404);
                        error.addProperty("type", "Exception");
                        Map<String, String> errorHeaders = new LinkedHashMap<>();
                        errorHeaders.put("error", error.toString());
                        // The connection is left open after this ERROR, unlike STOMP 1.2, which
                        // has the server close it after an ERROR frame.
                        frame("ERROR", errorHeaders, "no such destination");
                        break;
                    }
                    visitorMessage(JsonParser.parseString(body.toString()).getAsJsonObject());
                    break;
                case "DISCONNECT":
                    // the client closes the WebSocket next
                    break;
                default:
                    break;
            }
        }

        private void visitorMessage(JsonObject envelope) {
            String userId = envelope.get("sender").getAsString();
            Visitor visitor = visitor(userId);
            JsonObject payload = envelope.getAsJsonObject("payload");
            String type = payload.get("type").getAsString();
            String id = payload.has("id") ? payload.get("id").getAsString() : null;
            JsonObject content = payload.has("content") ? payload.getAsJsonObject("content") : new JsonObject();
            message(userId, payload(type + "-ack", "k" + ids.incrementAndGet(), id));
            switch (type) {
                case "start-chat":
                    visitor.chatStarted = true;
                    break;
                case "conversation":
                    visitor.messages.add(content.get("text").getAsString());
                    break;
                case "get-history":
                    String last = content.has("lastReceivedMessageId") ? content.get("lastReceivedMessageId").getAsString() : null;
                    boolean after = last == null;
                    for (JsonObject answer : new ArrayList<>(visitor.answers)) {
                        if (after) message(userId, answer);
                        after |= answer.get("id").getAsString().equals(last);
                    }
                    message(userId, payload("history", "h" + ids.incrementAndGet(), null));
                    break;
                case "finish-chat":
                    visitor.chatFinished = true;
                    break;
                default:
                    break;
            }
        }

        void message(String userId, JsonObject payload) {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("topic", userId);
            envelope.add("payload", payload);
            envelope.addProperty("sender", "server");
            String destination = "/queue/" + userId;
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("destination", destination);
            headers.put("subscription", subscriptions.getOrDefault(destination, destination));
            headers.put("message-id", String.valueOf(ids.incrementAndGet()));
            headers.put("content-type", "application/json");
            try {
                frame("MESSAGE", headers, envelope.toString());
            } catch (IOException e) {
                close();
            }
        }

        void frame(String command, Map<String, String> headers, String body) throws IOException {
            StringBuilder frame = new StringBuilder(command).append('\n');
            headers.forEach((name, value) -> frame.append(escape(name)).append(':').append(escape(value)).append('\n'));
            frame.append('\n').append(body).append('\0');
            send(1, frame.toString().getBytes(StandardCharsets.UTF_8));
        }

        void sendClose(int code, String reason) throws IOException {
            byte[] text = reason.getBytes(StandardCharsets.UTF_8);
            byte[] data = new byte[text.length + 2];
            data[0] = (byte) (code >> 8);
            data[1] = (byte) code;
            System.arraycopy(text, 0, data, 2, text.length);
            send(8, data);
        }

        synchronized void send(int opcode, byte[] data) throws IOException {
            out.write(0x80 | opcode);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.write(data.length >> 8);
                out.write(data.length);
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) out.write((int) ((long) data.length >> shift));
            }
            out.write(data);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String text) {
        return text.replace("\\r", "\r").replace("\\n", "\n").replace("\\c", ":").replace("\\\\", "\\");
    }
}
