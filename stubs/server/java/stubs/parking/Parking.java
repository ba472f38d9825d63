package stubs.parking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.parking.ParkingBackend.Auth;
import stubs.parking.ParkingBackend.Call;
import stubs.parking.ParkingBackend.Fail;
import stubs.parking.ParkingBackend.Reply;
import stubs.parking.Store.Session;
import stubs.parking.Store.User;

import static stubs.parking.Store.bad;
import static stubs.parking.Store.bool;
import static stubs.parking.Store.find;
import static stubs.parking.Store.i;
import static stubs.parking.Store.obj;
import static stubs.parking.Store.ok;
import static stubs.parking.Store.pub;
import static stubs.parking.Store.s;
import static stubs.parking.Store.utc;

/**
 * Stand-in for the app's backend, part two: zones (also as the zones microservice), operators,
 * tariffs and prices, parking sessions that start, extend, stop and expire by the backend's
 * clock, permits, favourites, AutoPay, refunds with file uploads, penalty appeals, VAT receipts
 * as PDF, content (articles, emission zones, suggestions) and the EV charge-point API. See
 * {@link ParkingBackend}.
 */
final class Parking {

    private static final long MINUTE = 60_000L;

    private Parking() {
    }

    static void register(ParkingBackend b) {
        Store st = b.store;

        // ---- zones and operators

        b.route("GET", "zones/recent", Auth.USER, c -> {
            List<JsonObject> recent = new ArrayList<>();
            st.sessionsOf(c.user).stream().sorted(Comparator.comparingLong((Session x) -> x.start).reversed()).forEach(x -> {
                JsonObject z = st.zones.get(x.zoneId);
                if (!recent.contains(z) && (c.q("countrycode") == null || c.q("countrycode").equalsIgnoreCase(s(z, "CountryCode")))) {
                    recent.add(z);
                }
            });
            return zones(st, c, recent);
        });
        b.route("GET", "zones", Auth.ANY, c -> {
            String query = c.q("query");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject z : st.zones.values()) {
                if ((query == null || matches(z, query))
                        && (c.q("countrycode") == null || c.q("countrycode").equalsIgnoreCase(s(z, "CountryCode")))
                        && (c.q("operatorid") == null || c.q("operatorid").equals(s(z, "OperatorId")))
                        && (c.qDouble("lat") == null || c.qDouble("long") == null || distance(z, c.qDouble("lat"), c.qDouble("long"))
                        <= (c.qInt("radius") == null ? 5 : c.qInt("radius")))) {
                    found.add(z);
                }
            }
            if (c.qDouble("lat") != null && c.qDouble("long") != null) {
                found.sort(Comparator.comparingDouble(z -> distance(z, c.qDouble("lat"), c.qDouble("long"))));
            } else if (query != null) {
                found.sort(Comparator.comparing(z -> !s(z, "ZoneNumber").equals(query.trim())));
            }
            return zones(st, c, found);
        });
        b.route("GET", "zone", Auth.ANY, c -> {
            for (JsonObject z : st.zones.values()) {
                if (s(z, "ZoneNumber").equals(String.valueOf(c.q("ZoneNumber")).trim())
                        && (c.q("CountryCode") == null || c.q("CountryCode").equalsIgnoreCase(s(z, "CountryCode")))) {
                    return ok("Zone", zoneJson(st, z, c.user, null, null, false));
                }
            }
            throw Fail.api(404, 404, "ZoneNumber", "There is no location " + c.q("ZoneNumber"));
        });
        b.route("GET", "zone/{zoneId}", Auth.ANY, c -> ok("Zone", zoneJson(st, st.zone(c.var("zoneId")), c.user, null, null, true)));
        b.route("GET", "zones-service/zones/nearby", Auth.NONE, c -> {
            apiKey(st, c);
            double lat = need(c.qDouble("latitude"), "latitude");
            double lng = need(c.qDouble("longitude"), "longitude");
            double radius = c.qInt("radiusValue") == null ? 5 : c.qInt("radiusValue");
            if ("km".equalsIgnoreCase(c.q("radiusUnits")) || "kilometres".equalsIgnoreCase(c.q("radiusUnits"))) {
                radius = radius / 1.609344;
            }
            JsonArray list = new JsonArray();
            final double limit = radius;
            st.zones.values().stream().filter(z -> distance(z, lat, lng) <= limit)
                    .sorted(Comparator.comparingDouble(z -> distance(z, lat, lng)))
                    .limit(c.qInt("maxResults") == null ? 20 : c.qInt("maxResults"))
                    .forEach(z -> list.add(camel(zoneJson(st, z, null, lat, lng, c.qTrue("includeGeometry")))));
            return list;
        });
        b.route("GET", "zones-service/zone/{zoneId}", Auth.NONE, c -> {
            apiKey(st, c);
            return camel(zoneJson(st, st.zone(c.var("zoneId")), null, null, null, true));
        });
        b.route("GET", "operator/{id}", Auth.ANY, c -> {
            JsonObject op = st.operators.get(c.varInt("id"));
            if (op == null) {
                throw Fail.notFound("Operator " + c.var("id"));
            }
            JsonObject out = pub(op);
            if (Integer.valueOf(1).equals(c.qInt("includeZones"))) {
                JsonArray zones = new JsonArray();
                st.zones.values().stream().filter(z -> s(op, "Id").equals(s(z, "OperatorId")))
                        .forEach(z -> zones.add(zoneJson(st, z, c.user, null, null, false)));
                out.add("Zones", zones);
            }
            return ok("Operator", out);
        });
        b.route("GET", "suggestions", Auth.ANY, c -> {
            String q = need(c.q("q"), "q");
            JsonArray list = new JsonArray();
            for (JsonObject z : st.zones.values()) {
                if (matches(z, q)) {
                    boolean postcode = s(z, "Postcode").toLowerCase().startsWith(q.trim().toLowerCase());
                    list.add(obj("Location", s(z, "ZoneLocation"), "Name", postcode ? s(z, "Postcode") : s(z, "ZoneName"),
                            "Pin", obj("lat", z.get("Latitude"), "lng", z.get("Longitude")),
                            "ResultType", postcode ? "PostalCode" : "Street"));
                }
            }
            return ok("Suggestions", list);
        });
        b.route("GET", "emissionszones", Auth.ANY, c -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("emissionZones")) {
                JsonObject ez = e.getAsJsonObject();
                data.add(obj("id", ez.get("id"), "name", ez.get("name"), "description", ez.get("description"),
                        "geoJson", obj("type", "Polygon", "coordinates", ring(ez.getAsJsonArray("polygon")))));
            }
            return obj("version", 1, "data", data);
        });
        b.route("GET", "discoverycentre/articles", Auth.ANY, c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (bool(a, "isReleased") && (c.q("countryCode") == null || c.q("countryCode").equalsIgnoreCase(s(a, "country")))
                        && (c.q("versionNumber") == null || compareVersions(s(a, "releaseVersionAndroid"), c.q("versionNumber")) <= 0)) {
                    list.add(a.deepCopy());
                }
            }
            return ok("articles", list);
        });

        // ---- tariffs and prices

        b.route("GET", "tariffs/{zoneId}/{vehicleId}", Auth.USER, c -> {
            JsonObject zone = st.zone(c.var("zoneId"));
            JsonObject vehicle = Accounts.vehicle(c.user, c.var("vehicleId"));
            allowed(zone, vehicle);
            Long start = Store.parseTime(c.q("StartDate"));
            long from = start == null ? b.now() : start;
            // the app sends PermitId 0 when it books without a permit
            JsonObject permit = c.qInt("PermitId") == null || c.qInt("PermitId") == 0 ? null : permit(st, c.user, String.valueOf(c.qInt("PermitId")), zone, vehicle, from);
            if (permit == null && bool(zone, "PermitOnly")) {
                throw Fail.api(400, 430, "PermitId", "Only permit holders may park here");
            }
            JsonArray tariffs = new JsonArray();
            int position = 0;
            for (JsonObject band : Store.list(zone, "_tariffs")) {
                int cost = permit == null ? i(band, "Cost", 0) : 0;
                tariffs.add(obj("Description", describe(band) + " - " + Store.money(cost), "Duration", band.get("Duration"),
                        "Cost", Store.money(cost), "Unit", band.get("Unit"), "Period", s(zone, "_validity"), "Position", position++));
            }
            int max = maxStay(zone);
            JsonObject bookables = obj("ChargeStartDateTime", utc(from), "MaxEndDateTime", utc(from + max * MINUTE), "StartTimeOffset", "0",
                    "AvailableUnits", List.of(obj("Unit", "Minute", "MaxValue", max), obj("Unit", "Hour", "MaxValue", max / 60)));
            JsonObject op = st.operatorOf(zone);
            return ok("Name", s(zone, "ZoneName"), "NumRecords", tariffs.size(), "ShowDurationPicker", bool(zone, "_showDurationPicker"),
                    "Bookables", bookables, "CV2Required", bool(op, "_cv2Required"),
                    "AutoPayRegistered", autopayFor(st, c.user, zone, vehicle) != null, "Tariffs", tariffs);
        });
        b.route("GET", "tariff-summary", Auth.ANY, c -> {
            JsonObject zone = null;
            for (JsonObject z : st.zones.values()) {
                if (s(z, "ZoneNumber").equals(c.q("ZoneNumber"))) {
                    zone = z;
                }
            }
            if (zone == null) {
                throw Fail.api(404, 404, "ZoneNumber", "There is no location " + c.q("ZoneNumber"));
            }
            JsonArray periods = new JsonArray();
            // prices without the pound sign: the tariff summary screen adds it (fees go as shown)
            for (JsonObject band : Store.list(zone, "_tariffs")) {
                periods.add(obj("Description", "Up to " + describe(band), "Prices", List.of(obj("Description",
                        zone.has("VehicleRestrictions") ? String.join(", ", strings(zone, "VehicleRestrictions")) : "All vehicles",
                        "Price", Store.money(i(band, "Cost", 0)).substring(1), "VehicleRestrictions", zone.get("VehicleRestrictions"), "FuelTypeRestrictions", null))));
            }
            int fee = i(st.operatorOf(zone), "_convenienceFee", 0);
            int sms = st.seed.get("smsPrice").getAsInt();
            return ok("TariffSummary", obj("Fees", List.of(obj("Name", "Convenience fee", "Value", Store.money(fee)), obj("Name", "Text message", "Value", Store.money(sms))),
                    "Restrictions", List.of(obj("Name", "Maximum stay", "Value", describeMinutes(maxStay(zone)))),
                    "Tariffs", List.of(obj("Validity", s(zone, "_validity"), "Periods", periods)),
                    "Notes", s(zone, "ZoneInfoNotes"), "LastUpdated", utc(b.now())));
        });
        b.route("POST", "session/pricecheck", Auth.USER, c -> {
            JsonObject r = c.json();
            Session quote = quote(st, c.user, r);
            JsonObject priced = sessionJson(st, quote);
            priced.addProperty("ThreeDSRequired", threeDsCard(c.user, r) != null);
            return ok("AdditionalRc", null, "Session", priced);
        });

        // ---- sessions

        b.route("POST", "session", Auth.USER, c -> {
            JsonObject r = c.json();
            Session quote = quote(st, c.user, r);
            String enrolled = threeDsCard(c.user, r);
            if (enrolled != null && s(r, "ThreeDSecureReferenceId") == null && s(r, "ThreeDSecureResponseJwt") == null) {
                throw Fail.api(402, 444, "ThreeDSecureReferenceId", "This card needs 3-D Secure");
            }
            // The challenge answer here is made up by the stub: its Payload is a random token and
            // its AcsUrl points back at this backend's own base URL. In 3-D Secure, the challenge
            // comes from the card issuer's access control server instead.
            if ("challenge".equals(enrolled) && s(r, "ThreeDSecureResponseJwt") == null) {
                // the issuer asks the driver to confirm: no session until the challenge's answer comes back
                return ok("EnrolCheckPayload", obj("Payload", "pareq_" + Store.randomToken(), "AcsUrl", b.baseUrl() + "acs",
                        "VersionNumber", "2.2.0", "OrderDetails", obj("TransactionId", "T" + st.id(), "Amount", quote.total(), "CurrencyCode", "GBP")));
            }
            if (!quote.stopStart || r.has("PaymentMethodId") || r.has("PaymentMethod")) {
                pay(st, c.user, quote, r, quote.total());
            }
            Session s = quote;
            if (s(r, "ExtendAuditlink") != null) {
                s = st.session(c.user, s(r, "ExtendAuditlink"));
                s.end = quote.end;
                s.parkingFee += quote.parkingFee;
                s.convenienceFee += quote.convenienceFee;
                s.discount += quote.discount;
                for (String k : quote.smsCharges.keySet()) {
                    s.smsCharges.addProperty(k, i(s.smsCharges, k, 0) + quote.smsCharges.get(k).getAsInt());
                }
                s.extended = true;
            } else {
                s.auditLink = st.newAuditLink();
                s.purchasedAt = b.now();
                s.paid = !s.stopStart;
                st.sessions.put(s.auditLink, s);
            }
            if (s.paid && s.total() > 0 && s.vatInvoiceId == null) {
                s.vatInvoiceId = "VAT" + st.id();
            }
            JsonObject zone = st.zones.get(s.zoneId);
            notify(st, c.user, s, "SMSConfirm", "Parking confirmed at " + s(zone, "ZoneName") + " for " + s(s.vehicle, "VRM")
                    + (s.end == null ? ", stop the session when you leave." : " until " + utc(s.end) + " UTC."));
            return ok("Session", sessionJson(st, s), "Message", s.extended ? "Your parking was extended" : "Your parking is confirmed");
        });
        b.route("POST", "session/stop/{auditLink}", Auth.USER, c -> {
            Session s = st.session(c.user, c.var("auditLink"));
            JsonObject r = c.json();
            String status = st.status(s);
            String message;
            if (status.equals("future")) {
                s.cancelled = true;
                message = "Your scheduled parking was cancelled and will be refunded";
            } else if (status.equals("active")) {
                Long asked = Store.parseTime(s(r, "EndTime"));
                long end = asked == null ? b.now() : Math.max(s.start, Math.min(asked, b.now()));
                if (s.stopStart) {
                    s.parkingFee = price(st.zones.get(s.zoneId), minutesBetween(s.start, end));
                    pay(st, c.user, s, r, s.total());
                    s.paid = true;
                    s.vatInvoiceId = s.total() > 0 ? "VAT" + st.id() : null;
                }
                s.end = end;
                message = "Your parking has stopped";
                notify(st, c.user, s, "SMSStop", "Parking at " + s(st.zones.get(s.zoneId), "ZoneName") + " stopped. Total " + Store.money(s.total()));
            } else if (status.equals("expiredUnpaid")) {
                pay(st, c.user, s, r, s.total());
                s.paid = true;
                s.vatInvoiceId = "VAT" + st.id();
                message = "Thank you, the session is paid";
            } else {
                throw Fail.api(409, 409, null, "This parking has already ended");
            }
            return ok("Session", sessionJson(st, s), "Message", message);
        });
        b.route("POST", "session/fail/{auditLink}", Auth.USER, c -> {
            Session s = st.session(c.user, c.var("auditLink"));
            if (s.paid) {
                throw Fail.api(409, 409, null, "This session is already paid");
            }
            if (s.end == null || s.end > b.now()) {
                s.end = Math.max(s.start, b.now());
                s.parkingFee = price(st.zones.get(s.zoneId), minutesBetween(s.start, s.end));
            }
            return ok();
        });
        b.route("GET", "session/{auditLink}/allowvrmswap", Auth.USER, c ->
                ok("grace", grace(st, st.session(c.user, c.var("auditLink")))));
        b.route("PATCH", "session/vehicle", Auth.USER, c -> {
            JsonObject r = c.json();
            Session s = st.session(c.user, s(r, "Auditlink"));
            if (!s(s.vehicle, "VehicleID").equals(s(r, "CurrentVehicleId"))) {
                throw bad("CurrentVehicleId", "The session is not for this vehicle");
            }
            int code = grace(st, s).get("code").getAsInt();
            if (code != 467 && code != 469 && code != 472 && code != 474) {
                throw Fail.api(409, code, "NewVRM", "The vehicle of this session can no longer be changed");
            }
            String vrm = Accounts.vrm(s(r, "NewVRM"));
            if (s.permitId != null && !strings(find(c.user.permits, "Id", s.permitId), "Vehicles").contains(vrm)) {
                throw Fail.api(400, 477, "NewVRM", "This vehicle is not on the permit");
            }
            JsonObject v = find(c.user.vehicles, "VRM", vrm);
            if (v == null) {
                if (vrm == null || !vrm.matches("[A-Z0-9]{2,8}")) {
                    throw bad("NewVRM", "Enter a registration of 2 to 8 letters and numbers");
                }
                v = obj("VehicleID", "V" + st.id(), "VRM", vrm, "Nickname", null, "CountryCode", "GB", "Type", s(s.vehicle, "Type"), "Preferred", false);
                c.user.vehicles.add(v);
            }
            s.vehicle = v;
            return ok();
        });
        b.route("GET", "user/session/{auditLink}", Auth.USER, c -> ok("Session", sessionJson(st, st.session(c.user, c.var("auditLink")))));
        b.route("POST", "user/sessions/{auditLink}/opendoor", Auth.USER, c -> {
            Session s = st.session(c.user, c.var("auditLink"));
            JsonObject r = c.json();
            JsonObject zone = st.zones.get(s.zoneId);
            if (!st.status(s).equals("active")) {
                throw Fail.api(409, 409, null, "Doors open only while the parking is active");
            }
            JsonObject door = find(Store.list(zone, "_doors"), "ID", s(r, "DoorId"));
            if (door == null || (s(r, "ZoneNumber") != null && !s(r, "ZoneNumber").equals(s(zone, "ZoneNumber")))) {
                throw bad("DoorId", "There is no such door at this location");
            }
            if (s(r, "Vrm") != null && !Accounts.vrm(s(r, "Vrm")).equals(s(s.vehicle, "VRM"))) {
                throw bad("Vrm", "The session is for another vehicle");
            }
            return ok("Message", s(door, "Description") + " is open");
        });
        b.route("GET", "user/sessions/unpaid", Auth.USER, c -> sessions(st, c, "expiredUnpaid"));
        b.route("GET", "user/sessions/appeal", Auth.USER, c -> sessions(st, c, "appeal"));
        b.route("GET", "user/sessions/receipts/{page}", Auth.USER, c -> {
            int size = st.seed.get("receiptsPageSize").getAsInt();
            int page = Math.max(1, c.varInt("page"));
            List<JsonObject> list = new ArrayList<>();
            st.sessionsOf(c.user).stream().filter(x -> x.paid && x.total() > 0)
                    .filter(x -> c.q("CountryCode") == null || sameCountry(c.q("CountryCode"), s(st.zones.get(x.zoneId), "CountryCode")))
                    .sorted(Comparator.comparingLong((Session x) -> x.start).reversed())
                    .skip((long) (page - 1) * size).limit(size).forEach(x -> list.add(sessionJson(st, x)));
            return ok("Sessions", list);
        });
        b.route("GET", "user/sessions/{type}", Auth.USER, c -> sessions(st, c, c.var("type")));
        b.route("GET", "user/sessions/{type}/count", Auth.USER, c ->
                ok("Count", sessions(st, c, c.var("type")).getAsJsonArray("Sessions").size()));
        b.route("POST", "resource/accesstoken", Auth.USER, c -> {
            JsonObject r = c.json();
            if (i(r, "ResourceTypeId", 0) != 1) {
                throw bad("ResourceTypeId", "Only VAT receipts (1) can be fetched");
            }
            Session s = st.session(c.user, s(r, "Identifier"));
            if (!s.paid || s.total() == 0) {
                throw Fail.api(409, 409, null, "There is no VAT receipt for this session yet");
            }
            String token = Store.randomToken();
            st.receiptTokens.put(token, s.auditLink);
            return ok("ResourceAccessToken", token);
        });
        b.route("GET", "user/session/receipt/{token}/{file}", Auth.NONE, c -> {
            Session s = st.sessions.get(String.valueOf(st.receiptTokens.get(c.var("token"))));
            if (s == null) {
                throw Fail.notFound("The receipt");
            }
            return new Reply(200, "application/pdf", receipt(st, s), java.util.Map.of("Content-Disposition", "inline; filename=\"" + c.var("file") + "\""));
        });

        // ---- permits, favourites, AutoPay

        b.route("GET", "user/permits", Auth.USER, c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : c.user.permits) {
                if (Store.parseTime(s(p, "EndDate")) > b.now() && (c.qInt("OperatorId") == null || c.qInt("OperatorId") == i(p, "OperatorId", 0))) {
                    list.add(permitJson(st, c.user, p));
                }
            }
            return ok("Permits", list.subList(0, Math.min(list.size(), c.qInt("MaxResults") == null ? list.size() : c.qInt("MaxResults"))));
        });
        b.route("GET", "user/favourites", Auth.USER, c -> {
            JsonArray list = new JsonArray();
            c.user.favourites.forEach(f -> list.add(favouriteJson(st, c.user, f)));
            return ok("Favourites", list);
        });
        b.route("POST", "user/favourites", Auth.USER, c -> {
            JsonObject r = c.json();
            JsonObject f = obj("Id", st.id(), "ZoneId", st.zone(String.valueOf(i(r, "ZoneId", -1))).get("ZoneId"));
            editFavourite(st, c.user, f, r);
            for (JsonObject other : c.user.favourites) {
                if (s(other, "ZoneId").equals(s(f, "ZoneId")) && s(other, "VehicleID").equals(s(f, "VehicleID"))) {
                    throw Fail.api(409, 409, null, "This location and vehicle are already a favourite");
                }
            }
            c.user.favourites.add(f);
            return ok("FavouriteId", f.get("Id"));
        });
        b.route("PUT", "user/favourites/{id}", Auth.USER, c -> {
            JsonObject f = favourite(c.user, c.var("id"));
            editFavourite(st, c.user, f, c.json());
            return ok("favouriteId", s(f, "Id"), "Vehicle", favouriteJson(st, c.user, f));
        });
        b.route("DELETE", "user/favourites/{id}", Auth.USER, c -> {
            c.user.favourites.remove(favourite(c.user, c.var("id")));
            return ok();
        });
        b.route("GET", "autopay/registrations", Auth.USER, c -> {
            JsonArray list = new JsonArray();
            for (JsonObject reg : c.user.autopay) {
                if (c.qInt("operatorId") == null || c.qInt("operatorId") == i(reg, "OperatorId", 0)) {
                    list.add(autopayJson(st, c.user, reg, true));
                }
            }
            return ok("Registrations", list);
        });
        b.route("POST", "autopay/registrations", Auth.USER, c -> {
            JsonObject r = c.json();
            JsonObject op = st.operators.get(i(r, "operatorId", -1));
            if (op == null || !bool(op, "AutoPayEnabled")) {
                throw bad("operatorId", "This operator does not offer AutoPay");
            }
            for (JsonObject reg : c.user.autopay) {
                if (i(reg, "OperatorId", 0) == i(op, "Id", -1)) {
                    throw Fail.api(409, 409, "operatorId", "You already have AutoPay with this operator");
                }
            }
            JsonObject reg = obj("AutoPayId", st.id(), "OperatorId", op.get("Id"));
            editAutopay(st, c.user, reg, r);
            c.user.autopay.add(reg);
            return ok("AutoPayId", reg.get("AutoPayId"));
        });
        b.route("PUT", "autopay/registrations/{id}", Auth.USER, c -> {
            editAutopay(st, c.user, registration(c.user, c.var("id")), c.json());
            return ok();
        });
        b.route("DELETE", "autopay/registrations/{id}", Auth.USER, c -> {
            c.user.autopay.remove(registration(c.user, c.var("id")));
            return ok();
        });
        b.route("GET", "autopay/deactivationreasons", Auth.USER, c -> ok("Reasons", st.seed.getAsJsonArray("autopayDeactivationReasons").deepCopy()));

        // ---- refunds and penalty appeals

        b.route("GET", "refundreasons", Auth.ANY, c -> {
            JsonObject op = st.operators.get(c.qInt("OperatorId") == null ? -1 : c.qInt("OperatorId"));
            if (op == null) {
                throw Fail.notFound("Operator " + c.q("OperatorId"));
            }
            JsonArray reasons = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("refundReasons")) {
                JsonObject reason = e.getAsJsonObject();
                int route = reason.get("Route").getAsInt();
                reasons.add(obj("Id", reason.get("Id"), "Description", reason.get("Description"),
                        "Route", obj("Id", route, "Value", route, "Description", route == 1 ? "Refund form" : route == 2 ? "Change vehicle" : "Operator decides")));
            }
            return ok("Reasons", reasons, "Operator", pub(op), "OperatorDetails", pub(op));
        });
        b.route("POST", "enquiry/refund/files", Auth.USER, c -> {
            JsonObject file = upload(c);
            file.addProperty("FileId", "F" + st.id());
            c.user.uploads.add(file);
            return ok("FileId", file.get("FileId"), "FileName", file.get("FileName"), "ContentType", file.get("ContentType"), "Size", file.get("Size"));
        });
        b.route("DELETE", "enquiry/refund/files/{id}", Auth.USER, c -> {
            JsonObject file = find(c.user.uploads, "FileId", c.var("id"));
            if (file == null || bool(file, "_used")) {
                throw Fail.notFound("File " + c.var("id"));
            }
            c.user.uploads.remove(file);
            return ok();
        });
        b.route("POST", "enquiry/refund", Auth.USER, c -> {
            JsonObject r = c.json();
            Session s = st.session(c.user, s(r, "Auditlink"));
            if (!refundable(st, s)) {
                throw Fail.api(409, 409, "Auditlink", "A refund cannot be asked for this session");
            }
            boolean known = false;
            for (JsonElement e : st.seed.getAsJsonArray("refundReasons")) {
                JsonObject reason = e.getAsJsonObject();
                known |= s(reason, "Id").equals(s(r, "RefundReason")) || s(reason, "Description").equalsIgnoreCase(String.valueOf(s(r, "RefundReason")));
            }
            if (!known) {
                throw bad("RefundReason", "Choose a reason");
            }
            List<JsonObject> files = new ArrayList<>();
            if (r.has("FileIds")) {
                for (JsonElement id : r.getAsJsonArray("FileIds")) {
                    JsonObject file = find(c.user.uploads, "FileId", id.getAsString());
                    if (file == null || bool(file, "_used")) {
                        throw bad("FileIds", "The file " + id.getAsString() + " was not uploaded");
                    }
                    files.add(file);
                }
            }
            files.forEach(f -> f.addProperty("_used", true));
            s.refundRequested = true;
            String reference = "REF" + st.id();
            c.user.enquiries.add(obj("Reference", reference, "Auditlink", s.auditLink, "RefundReason", s(r, "RefundReason"),
                    "Message", s(r, "Message"), "Files", files.size()));
            String email = s(r, "Email") != null ? s(r, "Email") : c.user.s("Email");
            if (email != null) {
                b.send(email, "email", "We have your refund request " + reference + " for session " + s.auditLink, null);
            }
            return ok("Reference", reference);
        });
        b.route("POST", "enquiry/pcn", Auth.USER, c -> {
            JsonObject r = c.json();
            Session s = st.session(c.user, s(r, "Auditlink"));
            if (!appealable(st, s)) {
                throw Fail.api(409, 409, "Auditlink", "This session cannot be used to dispute a penalty");
            }
            String prefix = s(st.operatorOf(st.zones.get(s.zoneId)).getAsJsonObject("Fines"), "TicketPrefix");
            String ref = String.valueOf(s(r, "PcnReference")).replaceAll("\\s", "").toUpperCase();
            if (!ref.matches(prefix + "\\d{6,10}")) {
                throw bad("PcnReference", "The penalty reference starts with " + prefix + " and 6 to 10 digits");
            }
            Long issued = Store.parseTime(s(r, "PcnDatetime"));
            if (issued == null || issued < s.start || issued > b.now()) {
                throw bad("PcnDatetime", "The penalty must be issued during or after this parking, and not in the future");
            }
            if (find(c.user.addresses, "Id", s(r, "AddressId")) == null) {
                throw bad("AddressId", "Choose one of your addresses");
            }
            s.appealed = true;
            String reference = "PCN" + st.id();
            c.user.enquiries.add(obj("Reference", reference, "Auditlink", s.auditLink, "PcnReference", ref, "AddressId", s(r, "AddressId")));
            String email = s(r, "Email") != null ? s(r, "Email") : c.user.s("Email");
            if (email != null) {
                b.send(email, "email", "We sent your dispute of penalty " + ref + " to the operator (" + reference + ")", null);
            }
            return ok("Reference", reference);
        });

        // ---- the EV charge-point API (B + "ev/")

        b.route("GET", "ev/connectortypes", Auth.NONE, c -> {
            JsonObject types = new JsonObject();
            for (JsonElement e : st.seed.getAsJsonObject("ev").getAsJsonArray("connectorTypes")) {
                types.add(s(e.getAsJsonObject(), "Id"), e.deepCopy());
            }
            return obj("ConnectorType", types);
        });
        b.route("GET", "ev/chargedevices", Auth.NONE, c -> {
            double lat = need(c.qDouble("lat"), "lat");
            double lng = need(c.qDouble("long"), "long");
            double dist = c.qDouble("dist") == null ? 5 : c.qDouble("dist");
            Integer type = c.qInt("connectortypeid");
            JsonArray list = new JsonArray();
            for (JsonObject d : Store.list(st.seed.getAsJsonObject("ev"), "chargeDevices")) {
                double miles = Store.miles(lat, lng, d.get("Latitude").getAsDouble(), d.get("Longitude").getAsDouble());
                JsonArray connectors = new JsonArray();
                for (JsonObject k : Store.list(d, "Connectors")) {
                    JsonObject kind = find(Store.list(st.seed.getAsJsonObject("ev"), "connectorTypes"), "Id", s(k, "TypeId"));
                    connectors.add(obj("ConnectorId", k.get("ConnectorId"), "ConnectorTypeId", k.get("TypeId"), "ConnectorType", s(kind, "Type"),
                            "PowerKw", k.get("PowerKw"), "Status", k.get("Status")));
                }
                boolean hasType = type == null || Store.list(d, "Connectors").stream().anyMatch(k -> i(k, "TypeId", 0) == type);
                if (miles <= dist && hasType && list.size() < (c.qInt("limit") == null ? 50 : c.qInt("limit"))) {
                    list.add(obj("ChargeDeviceId", d.get("ChargeDeviceId"), "Name", d.get("Name"), "Network", d.get("Network"),
                            "Location", obj("Latitude", d.get("Latitude"), "Longitude", d.get("Longitude")),
                            "Distance", String.format("%.2f", miles), "DeviceAccess", new JsonArray(), "Connectors", connectors));
                }
            }
            return obj("ChargeDevice", list);
        });
    }

    // ---- zones

    private static boolean matches(JsonObject z, String query) {
        String q = query.trim().toLowerCase();
        return s(z, "ZoneNumber").startsWith(q) || s(z, "ZoneName").toLowerCase().contains(q)
                || s(z, "ZoneLocation").toLowerCase().contains(q) || s(z, "Postcode").toLowerCase().replace(" ", "").startsWith(q.replace(" ", ""));
    }

    private static double distance(JsonObject z, double lat, double lng) {
        return Store.miles(lat, lng, z.get("Latitude").getAsDouble(), z.get("Longitude").getAsDouble());
    }

    private static JsonObject zones(Store st, Call c, List<JsonObject> found) {
        int max = c.qInt("maxresults") == null ? found.size() : Math.min(found.size(), c.qInt("maxresults"));
        JsonArray list = new JsonArray();
        for (JsonObject z : found.subList(0, max)) {
            list.add(zoneJson(st, z, c.user, c.qDouble("lat"), c.qDouble("long"), c.qTrue("includegeodata")));
        }
        return ok("Zones", list);
    }

    static JsonObject zoneJson(Store st, JsonObject z, User user, Double lat, Double lng, boolean geo) {
        JsonObject out = pub(z);
        int active = 0;
        for (Session s : st.sessions.values()) {
            active += s.zoneId == i(z, "ZoneId", 0) && !s.cancelled && st.status(s).equals("active") ? 1 : 0;
        }
        int percent = Math.min(100, active * 100 / Math.max(1, i(z, "_capacity", 1)));
        out.add("Availability", obj("ColourCode", percent < 50 ? 1 : percent < 85 ? 2 : 3, "PercentageOccupied", percent, "BaySensorData", 0));
        out.addProperty("OperatorName", s(st.operatorOf(z), "Name"));
        out.add("position", obj("latitude", z.get("Latitude"), "longitude", z.get("Longitude")));
        if (lat != null && lng != null) {
            out.addProperty("Distance", String.format(java.util.Locale.ROOT, "%.2f", distance(z, lat, lng)));
        }
        if (geo && z.has("_polygon")) {
            // the map styles each shape from these properties, and its selected look from the active-* ones
            JsonObject style = obj("ZoneNumber", s(z, "ZoneNumber"), "stroke", "#1565C0", "stroke-width", "2", "fill", "#1565C0",
                    "fill-opacity", "0.25", "active-stroke", "#0D47A1", "active-fill", "#0D47A1", "active-fill-opacity", "0.5");
            out.add("GeoJson", obj("type", "FeatureCollection", "features", List.of(obj("type", "Feature", "properties", style,
                    "geometry", obj("type", "Polygon", "coordinates", ring(z.getAsJsonArray("_polygon")))))));
        }
        if (user != null) {
            JsonArray favourites = new JsonArray();
            user.favourites.stream().filter(f -> s(f, "ZoneId").equals(s(z, "ZoneId"))).forEach(f -> favourites.add(favouriteJson(st, user, f, false)));
            out.add("Favourites", favourites);
        }
        return out;
    }

    /** GeoJSON coordinates of one closed ring from [lat, lng] pairs. */
    private static JsonArray ring(JsonArray points) {
        JsonArray ring = new JsonArray();
        for (JsonElement p : points) {
            JsonArray pair = new JsonArray();
            pair.add(p.getAsJsonArray().get(1));
            pair.add(p.getAsJsonArray().get(0));
            ring.add(pair);
        }
        ring.add(ring.get(0).deepCopy());
        JsonArray rings = new JsonArray();
        rings.add(ring);
        return rings;
    }

    /** The zones microservice speaks camelCase (the app's models take both). */
    private static JsonObject camel(JsonObject zone) {
        JsonObject out = new JsonObject();
        java.util.Map<String, String> names = java.util.Map.of("ZoneName", "name", "ZoneLocation", "location", "ZoneType", "zoneTypeId",
                "ChargeMethod", "chargeMethodId", "DiscountCode", "discountCodeAccepted", "ZoneId", "zoneId", "GeoJson", "GeoJson", "position", "position");
        zone.entrySet().forEach(e -> out.add(names.getOrDefault(e.getKey(), Character.toLowerCase(e.getKey().charAt(0)) + e.getKey().substring(1)), e.getValue()));
        return out;
    }

    private static void apiKey(Store st, Call c) {
        String expected = s(st.seed, "zonesApiKey");
        if (c.header("x-api-key") == null || (expected != null && !expected.equals(c.header("x-api-key")))) {
            throw Fail.api(401, 401, "x-api-key", "The API key is missing or not valid");
        }
    }

    // ---- tariffs and prices

    static int bandMinutes(JsonObject band) {
        return minutes(i(band, "Duration", 0), s(band, "Unit"));
    }

    static int minutes(int value, String unit) {
        return switch (String.valueOf(unit).toLowerCase()) {
            case "minute", "minutes" -> value;
            case "hour", "hours" -> value * 60;
            case "day", "days" -> value * 1440;
            case "week", "weeks" -> value * 10080;
            case "month", "months" -> value * 43200;
            default -> throw bad("Unit", "The unit " + unit + " is not known");
        };
    }

    private static int maxStay(JsonObject zone) {
        return Store.list(zone, "_tariffs").stream().mapToInt(Parking::bandMinutes).max().orElse(0);
    }

    /** The price of a stay: the cheapest band that covers it; longer stays cost the longest band. */
    static int price(JsonObject zone, int minutes) {
        if (minutes <= 0) {
            return 0;
        }
        List<JsonObject> bands = Store.list(zone, "_tariffs");
        bands.sort(Comparator.comparingInt(Parking::bandMinutes));
        for (JsonObject band : bands) {
            if (bandMinutes(band) >= minutes) {
                return i(band, "Cost", 0);
            }
        }
        return bands.isEmpty() ? 0 : i(bands.get(bands.size() - 1), "Cost", 0);
    }

    private static int minutesBetween(long start, long end) {
        return (int) Math.ceil((end - start) / (double) MINUTE);
    }

    private static String describe(JsonObject band) {
        return describeMinutes(bandMinutes(band));
    }

    private static String describeMinutes(int m) {
        if (m % 1440 == 0) {
            return m / 1440 + (m == 1440 ? " day" : " days");
        }
        return m % 60 == 0 ? m / 60 + (m == 60 ? " hour" : " hours") : m + " minutes";
    }

    private static void allowed(JsonObject zone, JsonObject vehicle) {
        List<String> allowed = strings(zone, "VehicleRestrictions");
        if (!allowed.isEmpty() && !allowed.contains(s(vehicle, "Type"))) {
            throw Fail.api(400, 431, "VehicleId", "Only " + String.join(", ", allowed) + " may park here");
        }
    }

    /** Works out a booking (price check, new session or extension) without storing it. */
    private static Session quote(Store st, User u, JsonObject r) {
        long now = st.backend.now();
        Session extend = s(r, "ExtendAuditlink") == null ? null : st.session(u, s(r, "ExtendAuditlink"));
        JsonObject zone = extend != null ? st.zones.get(extend.zoneId) : s(r, "ZoneId") != null ? st.zone(s(r, "ZoneId")) : zoneByNumber(st, s(r, "ZoneNumber"));
        JsonObject vehicle = extend != null ? extend.vehicle : Accounts.vehicle(u, s(r, "VehicleId"));
        allowed(zone, vehicle);
        Session q = new Session();
        q.userId = u.id;
        q.zoneId = i(zone, "ZoneId", 0);
        q.vehicle = vehicle;
        Long start = Store.parseTime(s(r, "StartTime"));
        q.start = start == null ? now : start;
        if (extend != null) {
            String status = st.status(extend);
            if (extend.stopStart || !(status.equals("active") || status.equals("future"))) {
                throw Fail.api(409, 409, "ExtendAuditlink", "Only running or scheduled parking can be extended");
            }
            q.start = extend.end;
        } else if (q.start < now - 2 * MINUTE) {
            boolean late = i(r, "Timescale", 0) == 4 && bool(zone, "AllowLatePay") && q.start >= now - i(zone, "MaxLatePayDays", 0) * 1440 * MINUTE;
            if (!late) {
                throw bad("StartTime", "The start time is in the past");
            }
        } else if (q.start > now + 2 * MINUTE) {
            if (!bool(zone, "AllowAdvanceParking") || q.start > now + i(zone, "MaxAdvanceDays", 0) * 1440 * MINUTE) {
                throw bad("StartTime", "Parking here can be booked at most " + i(zone, "MaxAdvanceDays", 0) + " days ahead");
            }
        }
        Long end = Store.parseTime(s(r, "EndTime"));
        int minutes = end != null ? minutesBetween(q.start, end) : r.has("Duration") && !r.get("Duration").isJsonNull() && i(r, "Duration", 0) > 0
                ? minutes(i(r, "Duration", 0), s(r, "Unit")) : 0;
        q.stopStart = i(zone, "ChargeMethod", 0) == 1 && minutes == 0;
        if (!q.stopStart) {
            int already = extend == null ? 0 : minutesBetween(extend.start, extend.end);
            if (minutes <= 0) {
                throw bad("Duration", "Choose how long to park");
            }
            if (already + minutes > maxStay(zone)) {
                throw Fail.api(400, 432, "Duration", "The longest stay here is " + describeMinutes(maxStay(zone)));
            }
            q.end = q.start + minutes * MINUTE;
        }
        JsonObject permit = null;
        if (r.has("PermitId") && !r.get("PermitId").isJsonNull() && !"0".equals(s(r, "PermitId"))) {
            permit = permit(st, u, s(r, "PermitId"), zone, vehicle, q.start);
            q.permitId = s(permit, "Id");
        } else if (bool(zone, "PermitOnly")) {
            throw Fail.api(400, 430, "PermitId", "Only permit holders may park here");
        }
        if (s(r, "Bay") != null) {
            int bay;
            try {
                bay = Integer.parseInt(s(r, "Bay").trim());
            } catch (NumberFormatException e) {
                throw bad("Bay", "The bay must be a number");
            }
            if (!bool(zone, "AllowBayParking") || bay < 1 || bay > i(zone, "_bays", 0)) {
                throw bad("Bay", "There is no bay " + bay + " here");
            }
            q.bay = String.valueOf(bay);
        }
        for (Session other : st.sessions.values()) {
            if (other == extend || other.cancelled || other.zoneId != q.zoneId || st.status(other).startsWith("expired")) {
                continue;
            }
            long otherEnd = other.end == null ? Long.MAX_VALUE : other.end;
            long qEnd = q.end == null ? Long.MAX_VALUE : q.end;
            boolean overlap = q.start < otherEnd && other.start < qEnd;
            if (overlap && s(other.vehicle, "VRM").equals(s(vehicle, "VRM"))) {
                throw Fail.api(409, 433, "VehicleId", s(vehicle, "VRM") + " is already parked here at that time");
            }
            if (overlap && q.bay != null && q.bay.equals(other.bay)) {
                throw Fail.api(409, 434, "Bay", "Bay " + q.bay + " is taken at that time");
            }
        }
        JsonObject op = st.operatorOf(zone);
        q.parkingFee = permit != null || q.stopStart ? 0 : price(zone, minutes);
        q.convenienceFee = permit != null ? 0 : i(op, "_convenienceFee", 0);
        JsonObject sms = r.has("SMSSettings") && r.get("SMSSettings").isJsonObject() ? r.getAsJsonObject("SMSSettings") : new JsonObject();
        int smsPrice = st.seed.get("smsPrice").getAsInt();
        q.smsCharges = obj("SMSConfirm", i(sms, "SMSConfirm", 0) != 0 ? smsPrice : 0, "SMSEnd", i(sms, "SMSReminder", 0) != 0 && !q.stopStart ? smsPrice : 0,
                "SMSStop", i(sms, "SMSStop", 0) != 0 && q.stopStart ? smsPrice : 0);
        if (s(r, "DiscountCode") != null) {
            JsonObject codes = st.seed.getAsJsonObject("discountCodes");
            String code = s(r, "DiscountCode").trim().toUpperCase();
            if (s(zone, "DiscountCode") == null || !codes.has(code) || !code.equals(s(zone, "DiscountCode"))) {
                throw bad("DiscountCode", "This discount code cannot be used here");
            }
            q.discount = q.parkingFee * codes.get(code).getAsInt() / 100;
        }
        q.jobReference = s(r, "JobReference");
        return q;
    }

    private static JsonObject zoneByNumber(Store st, String number) {
        for (JsonObject z : st.zones.values()) {
            if (s(z, "ZoneNumber").equals(number)) {
                return z;
            }
        }
        throw Fail.api(404, 404, "ZoneNumber", "There is no location " + number);
    }

    /** How the card paid with (by PaymentMethodId) is enrolled in 3-D Secure (frictionless or challenge), else null. */
    private static String threeDsCard(User u, JsonObject r) {
        if (i(r, "PaymentMethod", 0) != 1 || s(r, "PaymentMethodId") == null) {
            return null;
        }
        return s(find(u.cards, "Id", s(r, "PaymentMethodId")), "_threeDs");
    }

    /** Takes payment for a session: a usable card (with its CVV token where the operator asks), corporate account, AutoPay or nothing when free. */
    private static void pay(Store st, User u, Session s, JsonObject r, int amount) {
        JsonObject op = st.operatorOf(st.zones.get(s.zoneId));
        Integer method = r.has("PaymentMethod") && !r.get("PaymentMethod").isJsonNull() ? i(r, "PaymentMethod", 0) : null;
        JsonObject autopay = autopayFor(st, u, st.zones.get(s.zoneId), s.vehicle);
        if (amount == 0 && method == null) {
            return;
        }
        if (method == null && s.cardId != null && s.auditLink != null) {
            return;
        }
        if (method == null && autopay != null) {
            s.cardId = s(autopay, "_cardId");
            s.paymentMethod = 1;
            return;
        }
        if (method == null) {
            throw bad("PaymentMethod", "Choose how to pay");
        }
        switch (method) {
            case 1 -> {
                JsonObject card = Accounts.card(u, s(r, "PaymentMethodId"));
                if (Accounts.expired(st, s(card, "CardExpiry"))) {
                    throw Fail.api(402, 440, "PaymentMethodId", "The card has expired");
                }
                if (!strings(op, "_acceptedCards").contains(s(card, "CardType"))) {
                    throw Fail.api(402, 441, "PaymentMethodId", "This location does not take " + s(card, "CardType") + " cards");
                }
                if (bool(op, "_cv2Required")) {
                    JsonObject cvv = st.cvvTokens.remove(String.valueOf(s(r, "CV2")));
                    if (cvv == null) {
                        throw Fail.api(402, 442, "CV2", "Enter the card's security code");
                    }
                }
                s.cardId = s(card, "Id");
            }
            case 3 -> {
                if (u.corporate.isEmpty()) {
                    throw bad("PaymentMethod", "You have no corporate account");
                }
                if (bool(u.corporate.get(0), "JobReferenceEnabled") && s(r, "JobReference") == null && s.jobReference == null) {
                    throw bad("JobReference", "Enter a job reference");
                }
            }
            case 5 -> throw Fail.api(402, 443, "PaymentMethod", "Google Pay is not available");
            default -> throw bad("PaymentMethod", "This way of paying is not available");
        }
        s.paymentMethod = method;
    }

    // ---- sessions

    static JsonObject sessionJson(Store st, Session s) {
        JsonObject zone = st.zones.get(s.zoneId);
        long now = st.backend.now();
        String status = s.auditLink == null ? (s.start > now ? "future" : "active") : st.status(s);
        boolean open = status.equals("active") || status.equals("future");
        if (s.stopStart && s.end == null && s.auditLink != null && s.permitId == null) {
            // a stop/start session not yet ended costs what stopping it now would charge for the time parked
            // (at least its first band, so one that has not started yet is not shown as free)
            s.parkingFee = price(zone, Math.max(1, minutesBetween(s.start, now)));
        }
        JsonObject costs = obj("ParkingFee", s.parkingFee, "ConvenienceFee", s.convenienceFee, "CardSurchargeCost", 0, "DieselSurchargeCost", 0,
                "DieselSurchargeRate", 0, "SMSCharges", s.smsCharges.deepCopy(), "Total", s.total(), "PurchaseDate", utc(s.purchasedAt == 0 ? now : s.purchasedAt),
                "PromoDiscountPrice", s.discount, "PreAuthAmount", s.stopStart && !s.paid ? price(zone, maxStay(zone)) : 0);
        JsonObject duration = obj("UTCStart", utc(s.start), "UTCExpiry", s.end != null ? utc(s.end) : s.stopStart ? utc(s.start + maxStay(zone) * MINUTE) : null,
                "Remaining", s.end == null || !status.equals("active") ? null : (int) ((s.end - now) / MINUTE), "DurationChanged", s.extended ? 3 : 0);
        JsonObject out = obj("Auditlink", s.auditLink, "ZoneNumber", s(zone, "ZoneNumber"), "ZoneName", s(zone, "ZoneName"),
                "ZoneLocation", s(zone, "ZoneLocation"), "ZoneUniqueId", s(zone, "ZoneId"), "CountryCode", s(zone, "CountryCode"),
                "OperatorId", s(zone, "OperatorId"), "Provider", s(zone, "Provider"), "Duration", duration, "Vehicles", List.of(s.vehicle),
                "Costs", costs, "ChargeMethod", s.stopStart ? 1 : 0, "ParkAgain", open ? 0 : 1,
                "Extendable", status.equals("active") && !s.stopStart && minutesBetween(s.start, s.end) < maxStay(zone) ? 1 : 0,
                "CanStop", open ? 1 : 0, "PermitId", s.permitId, "IsPaid", s.paid ? 1 : 0, "Type", status,
                "PaymentMethod", obj("Type", s.paymentMethod, "Description", s.paymentMethod == 3 ? "Corporate account"
                        : s(find(st.users.get(s.userId).cards, "Id", s.cardId), "CardEnd")), "Interface", s.autopay ? "APAY" : null,
                "HasBeenExtended", s.extended ? 1 : 0, "VATinvoiceID", s.vatInvoiceId,
                "CV2Required", bool(st.operatorOf(zone), "_cv2Required"), "ThreeDSRequired", false, "RefundRequested", s.refundRequested,
                "JobReference", s.jobReference, "ZoneType", s(zone, "ZoneType"), "ZoneEventNotes", s(zone, "ZoneEventNotes"), "Bay", s.bay);
        if (zone.has("_doors")) {
            out.add("Properties", obj("Doors", Store.list(zone, "_doors"), "Entries", List.of(), "Exits", zone.has("_exits") ? Store.list(zone, "_exits") : List.of()));
        }
        if (bool(zone, "_barcode") && s.auditLink != null) {
            String digits = String.format("%07d", Math.abs(s.auditLink.hashCode()) % 10_000_000);
            int sum = 0;
            for (int k = 0; k < 7; k++) {
                sum += (digits.charAt(k) - '0') * (k % 2 == 0 ? 3 : 1);
            }
            out.add("Barcodes", Store.json(List.of(obj("Label", "Show at the barrier", "Code", digits + (10 - sum % 10) % 10, "Format", 2,
                    "Expiry", s.end == null ? null : utc(s.end)))));
        }
        return out;
    }

    private static JsonObject sessions(Store st, Call c, String type) {
        Long from = Store.parseTime(c.q("StartDate"));
        Long to = Store.parseTime(c.q("EndDate"));
        if (!List.of("active", "future", "expired", "expiredUnpaid", "refundable", "appeal").contains(type)) {
            throw Fail.notFound("Session type " + type);
        }
        List<Session> list = new ArrayList<>();
        for (Session s : st.sessionsOf(c.user)) {
            String status = st.status(s);
            boolean wanted = switch (type) {
                case "refundable" -> refundable(st, s);
                case "appeal" -> appealable(st, s);
                case "expired" -> status.startsWith("expired");
                default -> status.equals(type);
            };
            if (wanted && (c.qInt("OperatorId") == null || String.valueOf(c.qInt("OperatorId")).equals(s(st.zones.get(s.zoneId), "OperatorId")))
                    && (from == null || s.start >= from) && (to == null || s.start <= to)) {
                list.add(s);
            }
        }
        Comparator<Session> order = type.equals("future") ? Comparator.comparingLong(s -> s.start)
                : type.equals("active") ? Comparator.comparingLong(s -> s.end == null ? Long.MAX_VALUE : s.end)
                : Comparator.comparingLong((Session s) -> s.end == null ? 0 : s.end).reversed();
        list.sort(order);
        JsonArray out = new JsonArray();
        list.stream().limit(c.qInt("MaxResults") == null ? Long.MAX_VALUE : c.qInt("MaxResults")).forEach(s -> out.add(sessionJson(st, s)));
        return ok("Sessions", out);
    }

    private static boolean refundable(Store st, Session s) {
        long days = st.seed.get("refundableDays").getAsLong();
        return st.status(s).equals("expired") && s.total() > 0 && !s.refundRequested && s.end > st.backend.now() - days * 1440 * MINUTE;
    }

    private static boolean appealable(Store st, Session s) {
        long days = st.seed.get("appealableDays").getAsLong();
        JsonObject fines = st.operatorOf(st.zones.get(s.zoneId)).getAsJsonObject("Fines");
        return st.status(s).startsWith("expired") && !s.appealed && fines != null && s.end > st.backend.now() - days * 1440 * MINUTE;
    }

    private static JsonObject grace(Store st, Session s) {
        int graceMinutes = st.seed.get("vrmSwapGraceMinutes").getAsInt();
        String status = st.status(s);
        // the vehicle may be changed in the minutes after the start, and again in those after the end
        long deadline = (status.startsWith("expired") ? s.end : s.start) + graceMinutes * MINUTE;
        int code = status.equals("future") ? 469 : st.backend.now() <= deadline ? 467 : status.startsWith("expired") ? 471 : 470;
        String reason = switch (code) {
            case 469 -> "Scheduled parking can always be changed";
            case 467 -> "You can change the vehicle until " + utc(deadline) + " UTC";
            case 470 -> "The time to change the vehicle has passed";
            default -> "This parking has ended";
        };
        return obj("time", utc(deadline), "reason", reason, "alwaysAmendable", code == 469, "periodMinutes", graceMinutes,
                "code", String.valueOf(s.permitId != null ? code + 5 : code));
    }

    /** Texts the user when the booking asked for that message (and paid for it). */
    private static void notify(Store st, User u, Session s, String charge, String text) {
        if (i(s.smsCharges, charge, 0) > 0 && u.s("Mobile") != null) {
            st.backend.send(u.s("Mobile"), "sms", text, null);
        }
    }

    /** A one-page PDF with the receipt's lines. */
    private static byte[] receipt(Store st, Session s) {
        JsonObject zone = st.zones.get(s.zoneId);
        JsonObject op = st.operatorOf(zone);
        int net = Math.round(s.total() / 1.2f);
        List<String> lines = List.of("VAT RECEIPT " + s.vatInvoiceId, "", "Operator: " + s(op, "Name"),
                "Location: " + s(zone, "ZoneNumber") + " " + s(zone, "ZoneName"), "Vehicle: " + s(s.vehicle, "VRM"),
                "From: " + utc(s.start) + " UTC", "To: " + (s.end == null ? "-" : utc(s.end)) + " UTC", "Reference: " + s.auditLink, "",
                "Parking: GBP " + pounds(s.parkingFee), "Fees: GBP " + pounds(s.convenienceFee + s.smsTotal()),
                "Discount: GBP " + pounds(s.discount), "Net: GBP " + pounds(net), "VAT (20%): GBP " + pounds(s.total() - net),
                "Total: GBP " + pounds(s.total()));
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.length; k++) {
            offsets.add(pdf.length());
            pdf.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pounds(int pence) {
        return Store.money(pence).substring(1);
    }

    // ---- permits, favourites, AutoPay

    /** A permit of the user that covers the zone and vehicle at the time, with room for one more session. */
    private static JsonObject permit(Store st, User u, String permitId, JsonObject zone, JsonObject vehicle, long at) {
        JsonObject p = find(u.permits, "Id", permitId);
        if (p == null) {
            throw Fail.notFound("Permit " + permitId);
        }
        Set<String> covered = new LinkedHashSet<>(strings(p, "Zones"));
        covered.addAll(strings(p, "SubZones"));
        if (!covered.contains(s(zone, "ZoneId"))) {
            throw Fail.api(400, 435, "PermitId", "The permit does not cover this location");
        }
        if (!strings(p, "Vehicles").contains(s(vehicle, "VRM"))) {
            throw Fail.api(400, 436, "PermitId", "The permit is not for " + s(vehicle, "VRM"));
        }
        if (at < Store.parseTime(s(p, "StartDate")) || at >= Store.parseTime(s(p, "EndDate"))) {
            throw Fail.api(400, 437, "PermitId", "The permit is not valid at that time");
        }
        if (activePermitSessions(st, u, p) >= i(p, "ActiveSessionsAllowed", 1)) {
            throw Fail.api(409, 438, "PermitId", "The permit is already in use by another session");
        }
        return p;
    }

    private static long activePermitSessions(Store st, User u, JsonObject p) {
        return st.sessionsOf(u).stream().filter(x -> s(p, "Id").equals(x.permitId) && !st.status(x).startsWith("expired")).count();
    }

    private static JsonObject permitJson(Store st, User u, JsonObject p) {
        JsonObject out = pub(p);
        out.remove("OperatorId");
        out.addProperty("OperatorName", s(st.operators.get(i(p, "OperatorId", 0)), "Name"));
        out.addProperty("ActiveSessionCount", activePermitSessions(st, u, p));
        for (String key : List.of("Zones", "SubZones")) {
            JsonArray zones = new JsonArray();
            strings(p, key).forEach(id -> zones.add(zoneJson(st, st.zone(id), null, null, null, false)));
            out.add(key, zones);
        }
        JsonArray vehicles = new JsonArray();
        strings(p, "Vehicles").forEach(vrm -> vehicles.add(obj("VRM", vrm)));
        out.add("Vehicles", vehicles);
        return out;
    }

    private static JsonObject favourite(User u, String id) {
        JsonObject f = find(u.favourites, "Id", id);
        if (f == null) {
            throw Fail.notFound("Favourite " + id);
        }
        return f;
    }

    private static void editFavourite(Store st, User u, JsonObject f, JsonObject r) {
        JsonObject vehicle = Accounts.vehicle(u, r.has("VehicleID") ? s(r, "VehicleID") : s(f, "VehicleID"));
        f.addProperty("VehicleID", s(vehicle, "VehicleID"));
        if (r.has("Nickname")) {
            f.add("Nickname", r.get("Nickname").deepCopy());
        }
        if (r.has("Duration") && r.get("Duration").isJsonObject()) {
            JsonObject d = r.getAsJsonObject("Duration");
            int m = minutes(i(d, "Value", 0), s(d, "Unit"));
            JsonObject zone = st.zone(s(f, "ZoneId"));
            if (m <= 0 || (i(zone, "ChargeMethod", 0) == 0 && m > maxStay(zone))) {
                throw bad("Duration", "Choose a duration this location allows");
            }
            f.add("Duration", obj("Unit", s(d, "Unit"), "Value", i(d, "Value", 0)));
        }
    }

    private static JsonObject favouriteJson(Store st, User u, JsonObject f) {
        return favouriteJson(st, u, f, true);
    }

    private static JsonObject favouriteJson(Store st, User u, JsonObject f, boolean withZone) {
        JsonObject d = f.getAsJsonObject("Duration");
        JsonObject out = obj("Id", f.get("Id"), "Nickname", f.get("Nickname"), "UserId", u.id,
                "Duration", d == null ? null : obj("Unit", s(d, "Unit"), "Value", d.get("Value"), "Description", describeMinutes(minutes(i(d, "Value", 0), s(d, "Unit")))),
                "Vehicle", pub(Accounts.vehicle(u, s(f, "VehicleID"))));
        if (withZone) {
            out.add("Zone", zoneJson(st, st.zone(s(f, "ZoneId")), null, null, null, false));
        }
        return out;
    }

    private static JsonObject registration(User u, String id) {
        JsonObject reg = find(u.autopay, "AutoPayId", id);
        if (reg == null) {
            throw Fail.notFound("AutoPay registration " + id);
        }
        return reg;
    }

    private static void editAutopay(Store st, User u, JsonObject reg, JsonObject r) {
        JsonArray vrms = new JsonArray();
        for (JsonElement e : r.has("vrms") && r.get("vrms").isJsonArray() ? r.getAsJsonArray("vrms") : new JsonArray()) {
            JsonObject v = find(u.vehicles, "VRM", Accounts.vrm(e.getAsString()));
            if (v == null) {
                throw bad("vrms", e.getAsString() + " is not one of your vehicles");
            }
            vrms.add(s(v, "VRM"));
        }
        if (vrms.isEmpty()) {
            throw bad("vrms", "Choose at least one vehicle");
        }
        JsonObject card = Accounts.card(u, s(r, "cardId"));
        if (Accounts.expired(st, s(card, "CardExpiry"))) {
            throw bad("cardId", "The card has expired");
        }
        reg.add("_vrms", vrms);
        reg.addProperty("_cardId", s(card, "Id"));
        reg.addProperty("Status", "1");
    }

    private static JsonObject autopayFor(Store st, User u, JsonObject zone, JsonObject vehicle) {
        if (!bool(zone, "AutoPayEnabled")) {
            return null;
        }
        for (JsonObject reg : u.autopay) {
            if (s(reg, "OperatorId").equals(s(zone, "OperatorId")) && strings(reg, "_vrms").contains(s(vehicle, "VRM"))) {
                return reg;
            }
        }
        return null;
    }

    static JsonObject autopayJson(Store st, User u, JsonObject reg, boolean withCard) {
        List<JsonObject> vehicles = new ArrayList<>();
        strings(reg, "_vrms").forEach(vrm -> {
            JsonObject v = find(u.vehicles, "VRM", vrm);
            if (v != null) {
                vehicles.add(v);
            }
        });
        JsonObject card = find(u.cards, "Id", s(reg, "_cardId"));
        return obj("AutoPayId", reg.get("AutoPayId"), "OperatorId", reg.get("OperatorId"), "Vehicles", vehicles,
                "PaymentMethod", withCard && card != null ? pub(card) : null, "Status", card == null || Accounts.expired(st, s(card, "CardExpiry")) ? "2" : "1");
    }

    // ---- uploads

    /** One file from a multipart/form-data body (or a raw body named by X-File-Name); PDF or images up to 5 MB. */
    private static JsonObject upload(Call c) {
        String type = String.valueOf(c.header("Content-Type"));
        String name = c.header("X-File-Name");
        String fileType = type;
        int size = c.body.length;
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String body = new String(c.body, StandardCharsets.ISO_8859_1);
            name = null;
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (m.find()) {
                    name = m.group(1);
                    java.util.regex.Matcher t = java.util.regex.Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(part.substring(0, split));
                    fileType = t.find() ? t.group(1).trim() : "application/octet-stream";
                    size = part.length() - split - 4 - 2;
                    break;
                }
            }
        }
        if (name == null || name.isBlank() || size <= 0) {
            throw bad("file", "Attach a file");
        }
        if (!List.of("application/pdf", "image/jpeg", "image/png", "image/heic").contains(fileType.toLowerCase())) {
            throw bad("file", "Attach a PDF, JPEG, PNG or HEIC file");
        }
        if (size > 5 * 1024 * 1024) {
            throw bad("file", "Files may be at most 5 MB");
        }
        return obj("FileName", name, "ContentType", fileType.toLowerCase(), "Size", size);
    }

    // ---- small helpers

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    private static <T> T need(T value, String name) {
        if (value == null) {
            throw bad(name, name + " is required");
        }
        return value;
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? parse(x[k]) : 0;
            int q = k < y.length ? parse(y[k]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app names a country by its calling code (44) where the zones carry its ISO code (GB). */
    private static boolean sameCountry(String code, String iso) {
        return code.equalsIgnoreCase(iso) || iso != null && iso.equalsIgnoreCase(CALLING_CODES.get(code));
    }

    private static final Map<String, String> CALLING_CODES = Map.of("44", "GB", "1", "US", "61", "AU", "64", "NZ");
}
