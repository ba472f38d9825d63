package stubs.parking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the stand-in parking backend (see {@link ParkingBackend}), loaded from the
 * seed data. Records the app sees are kept as JSON objects with the app's own names; keys that
 * start with "_" are the backend's own and never leave it (see {@link #pub}).
 */
final class Store {

    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Token {
        String value;
        String clientId;
        String userId;
        long expiresAt;
        boolean refresh;
    }

    static final class User {
        String id;
        JsonObject details = new JsonObject();
        String password;
        String pin;
        boolean mfa;
        boolean registrationComplete = true;
        boolean securityQuestion;
        boolean archived;
        boolean passwordHasReset;
        boolean askUserCheckDetails;
        int loginFailures;
        int passwordChecksLeft = 3;
        String termsAccepted;
        final List<JsonObject> vehicles = new ArrayList<>();
        final List<JsonObject> corpVehicles = new ArrayList<>();
        final List<JsonObject> cards = new ArrayList<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> favourites = new ArrayList<>();
        final List<JsonObject> permits = new ArrayList<>();
        final List<JsonObject> autopay = new ArrayList<>();
        final List<JsonObject> corporate = new ArrayList<>();
        final List<JsonObject> enquiries = new ArrayList<>();
        final List<JsonObject> uploads = new ArrayList<>();
        final Map<Integer, Boolean> channels = new HashMap<>();
        final Map<Integer, String> providers = new HashMap<>();
        final Map<String, String> connectedVins = new HashMap<>();

        String s(String key) {
            return Store.s(details, key);
        }
    }

    static final class Session {
        String auditLink;
        String userId;
        int zoneId;
        JsonObject vehicle;
        long start;
        Long end;
        boolean stopStart;
        int parkingFee;
        int convenienceFee;
        int discount;
        JsonObject smsCharges = new JsonObject();
        boolean paid;
        boolean cancelled;
        boolean extended;
        boolean refundRequested;
        boolean appealed;
        boolean autopay;
        String cardId;
        int paymentMethod = 1;
        String permitId;
        String bay;
        String jobReference;
        String vatInvoiceId;
        long purchasedAt;

        int total() {
            return Math.max(0, parkingFee + convenienceFee + smsTotal() - discount);
        }

        int smsTotal() {
            int sum = 0;
            for (String k : smsCharges.keySet()) {
                sum += smsCharges.get(k).getAsInt();
            }
            return sum;
        }
    }

    /** A one-time code sent by text or e-mail, with the tokens that prove it later. */
    static final class Code {
        String code;
        String userId;
        String destination;
        String purpose;
        String userToken;
        String verifyToken;
        long expiresAt;
        int attemptsLeft = 3;
        int sends = 1;
        boolean verified;
    }

    final ParkingBackend backend;
    final JsonObject seed;
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> zones = new LinkedHashMap<>();
    final Map<Integer, JsonObject> operators = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<Code> codes = new ArrayList<>();
    final Map<String, JsonObject> cardVault = new HashMap<>();
    final Map<String, JsonObject> cvvTokens = new HashMap<>();
    final Map<String, String> receiptTokens = new HashMap<>();
    final Map<String, JsonObject> providerCodes = new HashMap<>();
    final Map<String, JsonObject> mfaChallenges = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private int nextId = 7000;

    Store(ParkingBackend backend, JsonObject seed) {
        this.backend = backend;
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("operators")) {
            operators.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("zones")) {
            zones.put(e.getAsJsonObject().get("ZoneId").getAsInt(), e.getAsJsonObject());
        }
        long now = backend.now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = s(u, "UserID");
            for (String k : List.of("Title", "FirstName", "Surname", "Email", "Mobile", "CountryCode", "EmailVATReceipt", "SMSSettings")) {
                user.details.add(k, u.has(k) ? u.get(k).deepCopy() : JsonNull.INSTANCE);
            }
            user.password = s(u, "password");
            user.pin = s(u, "pin");
            user.mfa = bool(u, "mfa");
            user.registrationComplete = bool(u, "registrationComplete");
            user.securityQuestion = bool(u, "securityQuestion");
            user.askUserCheckDetails = bool(u, "askUserCheckDetails");
            user.termsAccepted = s(seed.getAsJsonObject("terms"), "version");
            copyInto(u, "vehicles", user.vehicles);
            copyInto(u, "corpVehicles", user.corpVehicles);
            copyInto(u, "addresses", user.addresses);
            copyInto(u, "corporate", user.corporate);
            copyInto(u, "autopay", user.autopay);
            for (JsonObject c : list(u, "cards")) {
                c.addProperty("Type", 1);
                c.addProperty("Pan", "**** **** **** " + s(c, "CardEnd"));
                user.cards.add(c);
            }
            for (JsonObject f : list(u, "favourites")) {
                user.favourites.add(f);
            }
            for (JsonObject p : list(u, "permits")) {
                p.addProperty("StartDate", utc(now - p.remove("startMinutesAgo").getAsLong() * 60_000L));
                p.addProperty("EndDate", utc(now - p.remove("endMinutesAgo").getAsLong() * 60_000L));
                user.permits.add(p);
            }
            users.put(user.id, user);
            for (JsonObject h : list(u, "sessions")) {
                Session s = new Session();
                s.auditLink = newAuditLink();
                s.userId = user.id;
                s.zoneId = h.get("ZoneId").getAsInt();
                s.vehicle = find(user.vehicles, "VehicleID", s(h, "VehicleID"));
                s.start = now - h.get("startMinutesAgo").getAsLong() * 60_000L;
                // without "minutes": a stop/start session still running ("autopay": one that AutoPay took)
                s.stopStart = !h.has("minutes");
                s.end = s.stopStart ? null : s.start + h.get("minutes").getAsLong() * 60_000L;
                JsonObject zone = zones.get(s.zoneId);
                s.parkingFee = Parking.price(zone, i(h, "minutes", 0));
                s.convenienceFee = i(operatorOf(zone), "_convenienceFee", 0);
                s.cardId = s(h, "CardId");
                s.autopay = bool(h, "autopay");
                s.paid = !s.stopStart;
                s.purchasedAt = s.start;
                s.vatInvoiceId = s.paid ? "VAT" + id() : null;
                sessions.put(s.auditLink, s);
            }
        }
    }

    // ---- ids, tokens, codes

    synchronized int id() {
        return nextId++;
    }

    String newAuditLink() {
        return "AL" + id() + randomDigits(4);
    }

    static String randomToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    Token issue(String clientId, String userId, boolean refresh) {
        Token t = new Token();
        t.value = randomToken();
        t.clientId = clientId;
        t.userId = userId;
        t.refresh = refresh;
        long seconds = seed.get(refresh ? "refreshTokenSeconds" : "accessTokenSeconds").getAsLong();
        t.expiresAt = backend.now() + seconds * 1000L;
        tokens.put(t.value, t);
        return t;
    }

    void revokeUser(String userId) {
        tokens.values().removeIf(t -> userId.equals(t.userId));
    }

    /** Sends a fresh six-digit code to the destination (a mobile number or e-mail address). */
    Code sendCode(User user, String destination, String purpose) {
        Code c = new Code();
        c.code = randomDigits(6);
        if (c.code.startsWith("0")) {
            c.code = "1" + c.code.substring(1);
        }
        c.userId = user == null ? null : user.id;
        c.destination = destination;
        c.purpose = purpose;
        c.userToken = randomToken();
        c.expiresAt = backend.now() + 10 * 60_000L;
        codes.add(c);
        boolean email = destination.contains("@");
        backend.send(destination, email ? "email" : "sms", "Your parking verification code is " + c.code, c.code);
        return c;
    }

    Code codeByUserToken(String userToken, String purpose) {
        for (Code c : codes) {
            if (c.userToken.equals(userToken) && c.purpose.equals(purpose)) {
                return c;
            }
        }
        throw bad("UserToken", "This request has expired, start again");
    }

    /** Checks a code typed by the user; wrong codes use up attempts. */
    void checkCode(Code c, String typed) {
        if (c.expiresAt <= backend.now() || c.attemptsLeft <= 0) {
            throw ParkingBackend.Fail.api(400, 102, "Code", "The code has expired, ask for a new one");
        }
        if (typed == null || !c.code.equals(typed.trim())) {
            c.attemptsLeft--;
            JsonObject body = ParkingBackend.Fail.api(400, 101, "Code", "The code is not correct").body;
            body.addProperty("RemainingAttempts", c.attemptsLeft);
            throw new ParkingBackend.Fail(400, body, "The code is not correct");
        }
        c.verified = true;
        c.verifyToken = randomToken();
    }

    static ParkingBackend.Fail bad(String field, String message) {
        return ParkingBackend.Fail.api(400, 400, field, message);
    }

    // ---- look-ups

    User userByIdentifier(String identifier) {
        if (identifier == null) {
            return null;
        }
        String id = identifier.trim();
        for (User u : users.values()) {
            if (u.archived) {
                continue;
            }
            if (id.equalsIgnoreCase(u.s("Email")) || normaliseMobile(id).equals(normaliseMobile(u.s("Mobile")))) {
                return u;
            }
        }
        return null;
    }

    static String normaliseMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        String digits = mobile.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+44")) {
            digits = "0" + digits.substring(3);
        } else if (digits.startsWith("44") && digits.length() == 12) {
            digits = "0" + digits.substring(2);
        }
        return digits;
    }

    JsonObject zone(int zoneId) {
        JsonObject z = zones.get(zoneId);
        if (z == null) {
            throw ParkingBackend.Fail.notFound("Zone " + zoneId);
        }
        return z;
    }

    JsonObject zone(String zoneId) {
        try {
            return zone(Integer.parseInt(zoneId.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            throw ParkingBackend.Fail.api(400, 400, "ZoneId", "The location is not valid");
        }
    }

    JsonObject operatorOf(JsonObject zone) {
        return operators.get(Integer.parseInt(s(zone, "OperatorId")));
    }

    Session session(User user, String auditLink) {
        Session s = sessions.get(auditLink);
        if (s == null || !s.userId.equals(user.id)) {
            throw ParkingBackend.Fail.notFound("Session " + auditLink);
        }
        return s;
    }

    List<Session> sessionsOf(User user) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.userId.equals(user.id) && !s.cancelled) {
                list.add(s);
            }
        }
        return list;
    }

    /** active, future, expired or expiredUnpaid, by the backend's clock. */
    String status(Session s) {
        long now = backend.now();
        if (s.start > now) {
            return "future";
        }
        if (s.end == null || s.end > now) {
            return "active";
        }
        return s.paid ? "expired" : "expiredUnpaid";
    }

    // ---- JSON helpers

    static String utc(long millis) {
        return UTC.format(Instant.ofEpochMilli(millis));
    }

    /** Reads the app's times: "yyyy-MM-dd'T'HH:mm:ss" (UTC) with an optional zone such as " +01:00", "+0100" or "Z". */
    static Long parseTime(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String t = text.trim().replace(' ', 'T').replaceFirst("T([+-])", "$1");
        t = t.replaceFirst("([+-]\\d{2})(\\d{2})$", "$1:$2");
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException e2) {
                throw ParkingBackend.Fail.api(400, 400, null, "The time " + text + " is not understood");
            }
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (RuntimeException ex) {
            throw ParkingBackend.Fail.api(400, 400, key, key + " must be a number");
        }
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsInt() != 0 : "true".equalsIgnoreCase(p.getAsString());
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    private static void copyInto(JsonObject o, String key, List<JsonObject> into) {
        into.addAll(list(o, key));
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (value != null && value.equalsIgnoreCase(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    /** A copy without the backend's own "_" keys. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                JsonElement v = e.getValue();
                copy.add(e.getKey(), v.isJsonObject() ? pub(v.getAsJsonObject()) : v.deepCopy());
            }
        }
        return copy;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(pub(o));
        }
        return a;
    }

    /**
     * A successful BaseResponse (Success true, ReturnCode 0; Errors left out, as the counties
     * deserializer needs) with the given keys and values.
     */
    static JsonObject ok(Object... keysAndValues) {
        return fill(obj("Success", true, "ReturnCode", 0), keysAndValues);
    }

    /** A JSON object of keys and values (values: JSON, text, numbers, flags, lists, null). */
    static JsonObject obj(Object... keysAndValues) {
        return fill(new JsonObject(), keysAndValues);
    }

    static JsonObject fill(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            o.add((String) kv[k], json(kv[k + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement e) {
            return e;
        } else if (v instanceof Boolean b) {
            return new JsonPrimitive(b);
        } else if (v instanceof Number n) {
            return new JsonPrimitive(n);
        } else if (v instanceof List<?> l) {
            JsonArray a = new JsonArray();
            for (Object item : l) {
                a.add(item instanceof JsonObject o ? pub(o) : json(item));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static String money(int pence) {
        return String.format("\u00a3%d.%02d", pence / 100, Math.abs(pence % 100));
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }
}
