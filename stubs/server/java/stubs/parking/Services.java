package stubs.parking;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.parking.ParkingBackend.Auth;
import stubs.parking.ParkingBackend.Fail;
import stubs.parking.ParkingBackend.Reply;

/**
 * Stand-in for the outside services the app reaches besides its own backend, each under its
 * prefix of the root URL B: the Firebase Realtime Database in its REST form (B/rtdb/{node}.json,
 * read with GET and written with PUT, as the database's REST API does; the node ErrorMessages
 * switches the outage screen on and off), the analytics upload endpoints of Amplitude
 * (B/amplitude/) and Mixpanel (B/mixpanel/...), which accept the uploads as those services answer
 * them (the names of the events uploaded to Amplitude are kept, see ParkingBackend.analyticsEvents),
 * and the information pages on the emission zone (B/ulez) and business accounts (B/corporate).
 * See {@link ParkingBackend}.
 */
final class Services {

    private Services() {
    }

    static void register(ParkingBackend b) {
        Map<String, JsonElement> database = new LinkedHashMap<>();
        JsonObject seeded = b.store.seed.getAsJsonObject("realtimeDatabase");
        if (seeded != null) {
            seeded.entrySet().forEach(e -> database.put(e.getKey(), e.getValue().deepCopy()));
        }

        // ---- Firebase Realtime Database (REST form)

        b.route("GET", "rtdb/{node}", Auth.NONE, c -> {
            JsonElement value = database.get(node(c.var("node")));
            return value == null ? JsonNull.INSTANCE : value.deepCopy();
        });
        b.route("PUT", "rtdb/{node}", Auth.NONE, c -> {
            JsonElement value;
            try {
                value = JsonParser.parseString(c.text());
            } catch (RuntimeException e) {
                throw Fail.api(400, 400, null, "The request body is not valid JSON");
            }
            database.put(node(c.var("node")), value);
            return value;
        });

        // ---- analytics uploads

        b.route("POST", "amplitude", Auth.NONE, c -> {
            // the form's "e" holds the batch of events, a JSON array
            String events = c.form().get("e");
            if (events != null) {
                JsonParser.parseString(events).getAsJsonArray()
                        .forEach(e -> b.analyticsEventReceived(e.getAsJsonObject().get("event_type").getAsString()));
            }
            return new Reply(200, "text/plain", "success".getBytes(StandardCharsets.UTF_8), Map.of());
        });
        for (String endpoint : new String[]{"track", "engage", "groups"}) {
            b.route("POST", "mixpanel/" + endpoint, Auth.NONE, c -> {
                return new Reply(200, "text/plain", "1\n".getBytes(StandardCharsets.UTF_8), Map.of());
            });
        }
        b.route("GET", "mixpanel/decide", Auth.NONE, c -> new JsonObject());

        // ---- pages

        b.route("GET", "ulez", Auth.NONE, c -> Reply.html(200, "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Ultra Low Emission Zone</title></head><body><h1>Ultra Low Emission Zone</h1>"
                + "<p>Vehicles that do not meet the emission standards pay a daily charge to drive inside the zone. "
                + "Parking charges are paid separately.</p></body></html>"));
        b.route("GET", "corporate", Auth.NONE, c -> Reply.html(200, "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Business accounts</title></head><body><h1>How business accounts work</h1>"
                + "<p>Your company pays for the parking its people book for work, and gets one monthly invoice.</p></body></html>"));
    }

    /** "ErrorMessages.json" names the node ErrorMessages; the REST form needs the .json suffix. */
    private static String node(String segment) {
        if (!segment.endsWith(".json")) {
            throw Fail.notFound("/rtdb/" + segment);
        }
        return segment.substring(0, segment.length() - ".json".length());
    }
}
