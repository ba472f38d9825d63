/*
 * Registers the account-side HTTP routes on the given backend. Each route is a lambda that reads
 * the call, reads or changes the shared Store, and either returns JSON or HTML or throws a Fail.
 * The Store holds users, tokens, codes, MFA challenges, the card vault, provider codes and
 * feedback. Multi-step flows hold together only through that Store. A password grant for an MFA
 * user leaves a challenge that the MFA code and verify routes then use. Reset and archive first
 * send a code, then check it to get a verify token, then need that token. Connected-account
 * sign-up needs both the state saved by signupurl and the code granted by the provider sign-in
 * page.
 */
package stubs.parking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.parking.ParkingBackend.Auth;
import stubs.parking.ParkingBackend.Call;
import stubs.parking.ParkingBackend.Fail;
import stubs.parking.ParkingBackend.Reply;
import stubs.parking.Store.Code;
import stubs.parking.Store.Token;
import stubs.parking.Store.User;

import static stubs.parking.Store.bad;
import static stubs.parking.Store.bool;
import static stubs.parking.Store.find;
import static stubs.parking.Store.i;
import static stubs.parking.Store.ok;
import static stubs.parking.Store.pub;
import static stubs.parking.Store.s;

/**
 * Stand-in for the app's backend, part one: the OAuth token server (with MFA), accounts and
 * their details, verification codes, password reset, archive and deletion, vehicles, payment
 * cards with the tokenising service, addresses, terms, preferences, connected accounts with the
 * provider's sign-in page, feedback, rating and the app-update check. See {@link ParkingBackend}.
 */
final class Accounts {

    private Accounts() {
    }

    static void register(ParkingBackend b) {
        Store st = b.store;

        // ---- OAuth: {oAuthUrl} = B + "oauth/", {paymentOAuthUrl} likewise

        b.route("POST", "oauth/auth/v1/credentials", Auth.NONE, c -> {
            Map<String, String> f = c.form();
            String client = client(st, f);
            if (!"client_credentials".equals(f.get("grant_type"))) {
                throw Fail.oauth(400, "unsupported_grant_type", "grant_type must be client_credentials");
            }
            return tokens(st, st.issue(client, null, false), null);
        });
        b.route("POST", "oauth/auth/v1/pword", Auth.NONE, c -> {
            Map<String, String> f = c.form();
            String client = client(st, f);
            if (!"password".equals(f.get("grant_type"))) {
                throw Fail.oauth(400, "unsupported_grant_type", "grant_type must be password");
            }
            User u = st.userByIdentifier(f.get("username"));
            int max = st.seed.get("maxLoginFailures").getAsInt();
            if (u == null) {
                throw Fail.oauth(400, "invalid_credentials", "The mobile number, e-mail or password is not correct");
            }
            if (u.loginFailures >= max) {
                throw Fail.oauth(400, "account_locked", "Your account is locked. Reset your password to unlock it.");
            }
            if (!credentialsMatch(u, f.get("password"))) {
                u.loginFailures++;
                if (u.loginFailures >= max) {
                    throw Fail.oauth(400, "account_locked", "Your account is locked. Reset your password to unlock it.");
                }
                throw Fail.oauth(400, "invalid_credentials", "The mobile number, e-mail or password is not correct");
            }
            u.loginFailures = 0;
            if (u.mfa) {
                return Reply.json(403, mfaChallenge(st, u, client));
            }
            return userTokens(st, client, u);
        });
        b.route("POST", "oauth/auth/v1/refresh", Auth.NONE, c -> {
            Map<String, String> f = c.form();
            String client = client(st, f);
            Token t = st.tokens.get(f.getOrDefault("refresh_token", ""));
            if (t == null || !t.refresh || t.expiresAt <= b.now() || !client.equals(t.clientId)) {
                throw Fail.oauth(401, "invalid_grant", "The refresh token is not valid or has expired");
            }
            st.tokens.remove(t.value);
            User u = st.users.get(t.userId);
            if (u == null || u.archived) {
                throw Fail.oauth(401, "invalid_grant", "The account no longer exists");
            }
            return userTokens(st, client, u);
        });
        // MFA (not in ParkingApi; MfaViewModel is missing): a password grant for an MFA account
        // answers 403 {error: "mfa_required", mfa_token, options[method, label, destination]}.
        b.route("POST", "oauth/auth/v1/mfa/code", Auth.NONE, c -> {
            Map<String, String> f = params(c);
            client(st, f);
            JsonObject ch = challenge(st, f.get("mfa_token"));
            User u = st.users.get(s(ch, "_user"));
            String method = f.getOrDefault("method", "SMS").toUpperCase();
            String to = method.equals("EMAIL") ? u.s("Email") : u.s("Mobile");
            if (to == null) {
                throw mfaError(400, 100, "There is nowhere to send a code by " + method);
            }
            if (i(ch, "_sends", 0) >= 3) {
                throw mfaError(400, 103, "You have asked for too many codes. Try again later.");
            }
            ch.addProperty("_sends", i(ch, "_sends", 0) + 1);
            ch.addProperty("_code", st.sendCode(u, to, "mfa").userToken);
            return ok("ObfuscatedDestination", obfuscate(to));
        });
        b.route("POST", "oauth/auth/v1/mfa/verify", Auth.NONE, c -> {
            Map<String, String> f = params(c);
            String client = client(st, f);
            JsonObject ch = challenge(st, f.get("mfa_token"));
            User u = st.users.get(s(ch, "_user"));
            if (s(ch, "_code") == null) {
                throw mfaError(400, 100, "Ask for a code first");
            }
            Code code = st.codeByUserToken(s(ch, "_code"), "mfa");
            try {
                st.checkCode(code, f.get("code"));
            } catch (Fail e) {
                if (code.attemptsLeft <= 0) {
                    u.loginFailures = st.seed.get("maxLoginFailures").getAsInt();
                    st.mfaChallenges.remove(f.get("mfa_token"));
                    throw mfaError(400, 102, "Too many wrong codes. Your account is locked.");
                }
                throw mfaError(400, i(e.body, "ReturnCode", 101), e.getMessage());
            }
            st.mfaChallenges.remove(f.get("mfa_token"));
            JsonObject tokens = userTokens(st, client, u);
            tokens.addProperty("set_password_required", u.password == null);
            return tokens;
        });

        // ---- the user's account

        b.route("GET", "user", Auth.USER, c -> userDetails(c.user));
        b.route("PUT", "user", Auth.USER, c -> {
            updateUser(st, c.user, c.json());
            return ok();
        });
        b.route("POST", "user", Auth.ANY, c -> register(st, c));
        b.route("GET", "user/properties", Auth.USER, c -> {
            return ok("UserProperties", properties(st, c.user));
        });
        b.route("GET", "user/essentialdata", Auth.USER, c -> essentials(c.user));
        b.route("PUT", "user/essentialdata", Auth.USER, c -> {
            JsonObject r = c.json();
            User u = c.user;
            if (!credentialsMatch(u, s(r, "CurrentPassword"))) {
                throw bad("CurrentPassword", "Your current password or PIN is not correct");
            }
            if (s(r, "Email") != null) {
                u.details.addProperty("Email", checkEmail(st, u, s(r, "Email")));
            }
            if (s(r, "Password") != null) {
                u.password = checkPassword(s(r, "Password"));
            }
            if (s(r, "CLI") != null) {
                u.details.addProperty("Mobile", checkMobile(st, u, s(r, "CLI")));
            }
            if (r.has("OnlineTerms")) {
                u.termsAccepted = s(st.seed.getAsJsonObject("terms"), "version");
            }
            u.registrationComplete = u.s("Email") != null && u.password != null;
            return essentials(u);
        });
        b.route("POST", "user/verifypassword", Auth.USER, c -> {
            User u = c.user;
            if (u.passwordChecksLeft <= 0) {
                throw Fail.api(400, 102, "Password", "Too many attempts. Log in again.");
            }
            boolean good = credentialsMatch(u, s(c.json(), "Password"));
            u.passwordChecksLeft = good ? 3 : u.passwordChecksLeft - 1;
            if (!good) {
                JsonObject body = Fail.api(400, 101, "Password", "The password is not correct").body;
                body.addProperty("RemainingAttempts", u.passwordChecksLeft);
                throw new Fail(400, body, "wrong password");
            }
            return ok("RemainingAttempts", u.passwordChecksLeft);
        });
        b.route("POST", "user/detailschecked", Auth.USER, c -> {
            c.user.askUserCheckDetails = false;
            c.user.passwordHasReset = false;
            return ok();
        });
        b.route("GET", "user/datarectification", Auth.USER, c -> {
            return ok("AskUserCheckDetails", c.user.askUserCheckDetails);
        });
        b.route("PUT", "user/datarectification", Auth.USER, c -> {
            c.user.askUserCheckDetails = false;
            return ok();
        });
        b.route("POST", "user/mobile/verificationcode", Auth.USER, c -> {
            String mobile = checkMobile(st, c.user, s(c.json(), "Mobile"));
            st.sendCode(c.user, mobile, "mobile");
            return ok("Message", "We have sent a code to " + obfuscate(mobile));
        });
        b.route("POST", "user/mobile", Auth.USER, c -> {
            JsonObject r = c.json();
            // The app's code dialog sends the code alone: it is for the number the last code went to
            String mobile = checkMobile(st, c.user, s(r, "Mobile") != null ? s(r, "Mobile") : lastMobileCodeDestination(st, c.user.id));
            st.checkCode(lastCode(st, c.user.id, mobile, "mobile"), s(r, "VerifyCode"));
            c.user.details.addProperty("Mobile", mobile);
            return ok();
        });
        b.route("POST", "mobile/verificationcode", Auth.ANY, c -> {
            String mobile = checkMobile(st, null, s(c.json(), "Mobile"));
            st.sendCode(null, mobile, "register");
            return ok("Message", "We have sent a code to " + obfuscate(mobile));
        });
        b.route("POST", "identifier/availability", Auth.ANY, c -> {
            return ok("Available", st.userByIdentifier(s(c.json(), "Identifier")) == null);
        });
        b.route("GET", "user/communication/preferences", Auth.USER, c -> {
            JsonArray sections = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("communicationPreferences")) {
                JsonObject section = e.getAsJsonObject().deepCopy();
                boolean any = false;
                for (JsonElement ch : section.getAsJsonArray("Channels")) {
                    JsonObject channel = ch.getAsJsonObject();
                    boolean value = c.user.channels.getOrDefault(channel.get("ID").getAsInt(), bool(channel, "Value"));
                    channel.addProperty("Value", value);
                    any |= value;
                }
                section.addProperty("Value", any);
                sections.add(section);
            }
            return ok("CommunicationPreferences", sections);
        });
        b.route("PATCH", "user/communication/preferences", Auth.USER, c -> {
            for (JsonObject ch : Store.list(c.json(), "CommunicationPreferences")) {
                int id = i(ch, "ID", -1);
                List<Integer> channels = channelsOf(st, id);
                if (channels.isEmpty()) {
                    throw bad("ID", "There is no preference " + id);
                }
                for (int each : channels) {
                    c.user.channels.put(each, bool(ch, "Value"));
                }
            }
            return ok();
        });
        b.route("GET", "onlineterms/{country}", Auth.ANY, c -> {
            return ok("TermsUrl", b.baseUrl() + "pages/terms?country=" + c.var("country"),
                    "PrivacyUrl", b.baseUrl() + "pages/privacy?country=" + c.var("country"));
        });
        b.route("GET", "pages/{page}", Auth.NONE, c -> {
            String text = s(st.seed.getAsJsonObject("terms").getAsJsonObject("text"), c.var("page"));
            if (text == null) {
                throw Fail.notFound("The page " + c.var("page"));
            }
            return Reply.html(200, "<!doctype html><html><body><h1>" + c.var("page") + "</h1><p>" + text
                    + "</p><p>Version " + s(st.seed.getAsJsonObject("terms"), "version") + "</p></body></html>");
        });
        b.route("POST", "user/onlineterms", Auth.USER, c -> {
            if (Store.parseTime(s(c.json(), "DateAccepted")) == null) {
                throw bad("DateAccepted", "Say when the terms were accepted");
            }
            c.user.termsAccepted = s(st.seed.getAsJsonObject("terms"), "version");
            return ok();
        });

        // ---- password reset (before login: client token)

        b.route("GET", "user/securityquestions/options/{identifier}", Auth.ANY, c -> {
            User u = st.userByIdentifier(c.var("identifier"));
            if (u == null) {
                throw Fail.api(404, 404, "Identifier", "We could not find an account with these details");
            }
            return ok("AvailableMobileNumber", u.s("Mobile") != null,
                    "AvailableEmailAddress", u.s("Email") != null,
                    "CanUseVrm", !u.vehicles.isEmpty(),
                    "CanArchiveAccount", st.sessionsOf(u).stream().noneMatch(x -> !st.status(x).equals("expired")),
                    "RecentlyActive", st.sessionsOf(u).stream().anyMatch(x -> x.start > b.now() - 90L * 86_400_000L),
                    "ShowEnquiryOption", true,
                    "SecurityQuestions", new JsonArray());
        });
        b.route("POST", "user/verificationcode/send", Auth.ANY, c -> {
            JsonObject r = c.json();
            User u = knownUser(st, s(r, "Identifier"));
            if (!bool(r, "SkipVRN") && s(r, "VRN") != null && find(u.vehicles, "VRM", vrm(s(r, "VRN"))) == null) {
                throw bad("VRN", "This vehicle is not on the account");
            }
            String to = destination(u, s(r, "Transport"));
            Code code = st.sendCode(u, to, "reset");
            return ok("UserToken", code.userToken,
                    "EndCLI", to.contains("@") ? null : to.substring(Math.max(0, to.length() - 3)),
                    "ObfuscatedDestination", obfuscate(to),
                    "RemainingAttempts", code.attemptsLeft);
        });
        b.route("POST", "user/resetcode", Auth.ANY, c -> {
            JsonObject r = c.json();
            Code code = st.codeByUserToken(s(r, "UserToken"), "reset");
            st.checkCode(code, s(r, "SmsCode"));
            return ok("RemainingAttempts", code.attemptsLeft, "VerifyToken", code.verifyToken);
        });
        b.route("POST", "user/resetpassword/sms", Auth.ANY, c -> {
            JsonObject r = c.json();
            Code code = st.codeByUserToken(s(r, "UserToken"), "reset");
            if (!code.verified || !code.verifyToken.equals(s(r, "VerifyToken"))) {
                throw bad("VerifyToken", "Confirm the code first");
            }
            if (!String.valueOf(s(r, "NewPassword")).equals(s(r, "NewPasswordConfirm"))) {
                throw bad("NewPasswordConfirm", "The passwords do not match");
            }
            User u = st.users.get(code.userId);
            u.password = checkPassword(s(r, "NewPassword"));
            u.loginFailures = 0;
            u.passwordHasReset = true;
            st.codes.remove(code);
            st.revokeUser(u.id);
            return ok();
        });

        // ---- archive (from the reset flow) and deletion

        b.route("POST", "user/archive/verification/send", Auth.ANY, c -> {
            JsonObject r = c.json();
            User u = knownUser(st, s(r, "Identifier"));
            if (bool(r, "CheckSessions") && hasOpenSessions(st, u)) {
                throw Fail.api(409, 409, null, "The account has parking that is active, scheduled or unpaid");
            }
            String to = destination(u, s(r, "Transport"));
            Code code = st.sendCode(u, to, "archive");
            return ok("UserToken", code.userToken, "ObfuscatedDestination", obfuscate(to), "RemainingAttempts", code.attemptsLeft);
        });
        b.route("POST", "user/archive/verifytoken", Auth.ANY, c -> {
            JsonObject r = c.json();
            Code code = st.codeByUserToken(s(r, "UserToken"), "archive");
            st.checkCode(code, s(r, "ArchiveCode"));
            return ok("VerifyToken", code.verifyToken, "RemainingAttempts", code.attemptsLeft);
        });
        b.route("POST", "user/archive", Auth.ANY, c -> {
            JsonObject r = c.json();
            Code code = st.codeByUserToken(s(r, "UserToken"), "archive");
            if (!code.verified || !code.verifyToken.equals(s(r, "VerifyToken"))) {
                throw bad("VerifyToken", "Confirm the code first");
            }
            User u = st.users.get(code.userId);
            u.archived = true;
            st.codes.remove(code);
            st.revokeUser(u.id);
            return ok();
        });
        b.route("GET", "delete-account/check", Auth.USER, c -> {
            return ok("Allowed", !hasOpenSessions(st, c.user));
        });
        b.route("GET", "delete-account/reasons", Auth.USER, c -> {
            return ok("Categories", st.seed.getAsJsonArray("deleteReasons").deepCopy());
        });
        b.route("POST", "delete-account", Auth.USER, c -> {
            int reason = i(c.json(), "ReasonId", -1);
            boolean known = false;
            for (JsonElement cat : st.seed.getAsJsonArray("deleteReasons")) {
                known |= find(Store.list(cat.getAsJsonObject(), "Reasons"), "Id", String.valueOf(reason)) != null;
            }
            if (!known) {
                throw bad("ReasonId", "Choose a reason");
            }
            if (hasOpenSessions(st, c.user)) {
                throw Fail.api(409, 409, null, "The account has parking that is active, scheduled or unpaid");
            }
            st.users.remove(c.user.id);
            st.revokeUser(c.user.id);
            return ok();
        });

        // ---- vehicles

        b.route("GET", "vehicleinfo", Auth.ANY, c -> {
            JsonObject o = ok();
            st.seed.getAsJsonObject("vehicleInfo").entrySet().forEach(e -> o.add(e.getKey(), e.getValue().deepCopy()));
            return o;
        });
        b.route("GET", "user/vehicles", Auth.USER, c -> vehicles(c.user, c.qTrue("IncludeCorp")));
        b.route("POST", "user/vehicles", Auth.USER, c -> {
            User u = c.user;
            if (u.vehicles.size() >= st.seed.get("maxVehicles").getAsInt()) {
                // the app answers code 463 in an unsuccessful reply with its vehicle-limit dialog
                throw Fail.api(200, 463, "VRM", "You have reached the most vehicles an account can hold");
            }
            JsonObject v = new JsonObject();
            v.addProperty("VehicleID", "V" + st.id());
            editVehicle(u, v, c.json());
            u.vehicles.add(v);
            if (u.vehicles.size() == 1 || bool(v, "Preferred")) {
                prefer(u, v);
            }
            return vehicleReply(v);
        });
        b.route("PUT", "user/vehicles/{id}", Auth.USER, c -> {
            JsonObject v = vehicle(c.user, c.var("id"));
            editVehicle(c.user, v, c.json());
            if (bool(c.json(), "Preferred")) {
                prefer(c.user, v);
            }
            return vehicleReply(v);
        });
        b.route("DELETE", "user/vehicles/{id}", Auth.USER, c -> {
            JsonObject v = vehicle(c.user, c.var("id"));
            for (Store.Session s : st.sessionsOf(c.user)) {
                if (!st.status(s).startsWith("expired") && s(s.vehicle, "VehicleID").equals(s(v, "VehicleID"))) {
                    throw Fail.api(409, 409, null, "This vehicle has parking that is active or scheduled");
                }
            }
            c.user.vehicles.remove(v);
            c.user.connectedVins.remove(s(v, "VehicleID"));
            if (bool(v, "Preferred") && !c.user.vehicles.isEmpty()) {
                prefer(c.user, c.user.vehicles.get(0));
            }
            return vehicles(c.user, false);
        });

        // ---- payment cards and the tokenising service ({tokeniseUrl} = B + "payments/")

        b.route("GET", "user/paymentmethods", Auth.USER, c -> paymentMethods(st, c));
        b.route("POST", "user/paymentcards", Auth.USER, c -> {
            JsonObject r = c.json();
            String number = s(r, "CardNumber");
            JsonObject vaulted = number == null ? null : st.cardVault.get(number);
            if (vaulted != null && !c.user.id.equals(s(vaulted, "userId"))) {
                vaulted = null;
            }
            String expiry = s(r, "CardExpiry") != null ? s(r, "CardExpiry") : s(vaulted, "expiryDate");
            YearMonth ym = expiry(st, expiry);
            JsonObject card = new JsonObject();
            card.addProperty("Type", 1);
            card.addProperty("Id", "C" + st.id());
            if (vaulted != null) {
                card.addProperty("CardType", s(vaulted, "cardType"));
                card.addProperty("CardEnd", s(vaulted, "lastFour"));
                card.addProperty("_threeDs", s(vaulted, "threeDs"));
            } else if (number != null && luhn(number)) {
                String digits = number.replaceAll("\\D", "");
                card.addProperty("CardType", cardType(digits));
                card.addProperty("_threeDs", s(st.seed.getAsJsonObject("threeDsCards"), digits));
                card.addProperty("CardEnd", digits.substring(digits.length() - 4));
            } else {
                throw bad("CardNumber", "The card is not known; tokenise it first");
            }
            card.addProperty("CardExpiry", String.format("%02d-%d", ym.getMonthValue(), ym.getYear()));
            card.addProperty("Pan", "**** **** **** " + s(card, "CardEnd"));
            c.user.cards.add(card);
            return ok("PaymentCardId", s(card, "Id"));
        });
        b.route("PUT", "user/paymentcards/{id}", Auth.USER, c -> {
            JsonObject card = card(c.user, c.var("id"));
            YearMonth ym = expiry(st, s(c.json(), "CardExpiry"));
            card.addProperty("CardExpiry", String.format("%02d-%d", ym.getMonthValue(), ym.getYear()));
            return ok("PaymentCardId", s(card, "Id"));
        });
        b.route("DELETE", "user/paymentcards/{id}", Auth.USER, c -> {
            JsonObject card = card(c.user, c.var("id"));
            for (JsonObject reg : c.user.autopay) {
                if (s(card, "Id").equals(s(reg, "_cardId"))) {
                    throw Fail.api(409, 409, null, "This card pays for AutoPay. Change the AutoPay card first.");
                }
            }
            c.user.cards.remove(card);
            return ok();
        });
        b.route("POST", "payments/card/tokenise", Auth.ANY, c -> {
            JsonObject r = c.json();
            String digits = String.valueOf(s(r, "cardNumber")).replaceAll("\\D", "");
            if (!luhn(digits)) {
                throw Fail.tokenise(400, "cardNumber", "The card number is not valid");
            }
            YearMonth ym = parseExpiry(s(r, "expiryDate"));
            if (ym == null) {
                throw Fail.tokenise(400, "expiryDate", "The expiry date is not valid");
            }
            if (ym.isBefore(YearMonth.from(Instant.ofEpochMilli(b.now()).atZone(ZoneOffset.UTC)))) {
                throw Fail.tokenise(400, "expiryDate", "The card has expired");
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", "tok_" + Store.randomToken());
            data.addProperty("userId", s(r, "userId"));
            data.addProperty("systemId", i(r, "systemId", 1));
            data.addProperty("lastFour", digits.substring(digits.length() - 4));
            data.addProperty("maskedNumber", "*".repeat(digits.length() - 4) + digits.substring(digits.length() - 4));
            data.addProperty("expiryDate", String.format("%02d/%d", ym.getMonthValue(), ym.getYear()));
            data.addProperty("cardType", cardType(digits));
            data.addProperty("threeDs", s(st.seed.getAsJsonObject("threeDsCards"), digits));
            st.cardVault.put(s(data, "token"), data);
            return wrapped(data);
        });
        b.route("POST", "payments/cvv/tokenise", Auth.ANY, c -> {
            JsonObject r = c.json();
            if (s(r, "cvv") == null || !s(r, "cvv").matches("\\d{3,4}")) {
                throw Fail.tokenise(400, "cvv", "The security code must be 3 or 4 digits");
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", "cvv_" + Store.randomToken());
            data.addProperty("userId", s(r, "userId"));
            data.addProperty("systemId", i(r, "systemId", 1));
            st.cvvTokens.put(s(data, "token"), data);
            return wrapped(data);
        });
        // No authorisation is sent to any card issuer here, so nothing can be declined. The reply
        // is a fixed success whenever the token is in the card vault for the given user, or the
        // Token equals a Pan already on the named user's cards. A real zero-value authorisation
        // asks the card's issuer and can fail.
        b.route("POST", "payments/payment/zeroauth", Auth.ANY, c -> {
            JsonObject r = c.json();
            JsonObject card = st.cardVault.get(String.valueOf(s(r, "Token")));
            // AutoPay verifies a card already stored on the account: it sends that card's Pan
            User owner = s(r, "UserId") == null ? null : st.users.get(s(r, "UserId"));
            if (card == null && owner != null && find(owner.cards, "Pan", s(r, "Token")) != null) {
                return ok("Message", "The card was verified with a zero-value authorisation", "FinancialReference", "ZA" + st.id());
            }
            if (card == null || (s(r, "UserId") != null && !s(r, "UserId").equals(s(card, "userId")))) {
                throw bad("Token", "The card token is not known");
            }
            return ok("Message", "The card was verified with a zero-value authorisation", "FinancialReference", "ZA" + st.id());
        });
        b.route("GET", "payment/3ds/setup-tokens", Auth.USER, c -> threeDs(st, c));
        b.route("GET", "payment/3ds/setup-tokens/global", Auth.USER, c -> threeDs(st, c));

        // ---- addresses

        b.route("GET", "user/address", Auth.USER, c -> addresses(st, c.user));
        b.route("GET", "address/county", Auth.ANY, c -> {
            return ok("Counties", st.seed.getAsJsonObject("counties").deepCopy());
        });
        b.route("POST", "user/address", Auth.USER, c -> {
            JsonObject a = new JsonObject();
            a.addProperty("Id", "A" + st.id());
            editAddress(a, c.json());
            c.user.addresses.add(a);
            return addressReply(st, c.user, a);
        });
        b.route("PUT", "user/address/{id}", Auth.USER, c -> {
            JsonObject a = address(c.user, c.var("id"));
            editAddress(a, c.json());
            return addressReply(st, c.user, a);
        });
        b.route("DELETE", "user/address/{id}", Auth.USER, c -> {
            JsonObject a = address(c.user, c.var("id"));
            if (!deletable(st, c.user, a)) {
                throw Fail.api(409, 409, null, "This address is used by a penalty appeal or VAT receipts");
            }
            c.user.addresses.remove(a);
            return ok();
        });

        // ---- connected accounts, and the provider's own sign-in page (B + "provider/")

        b.route("GET", "connectedaccount/providers", Auth.USER, c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("providers")) {
                JsonObject p = pub(e.getAsJsonObject());
                p.addProperty("IsConnected", c.user.providers.containsKey(p.get("ID").getAsInt()));
                list.add(p);
            }
            return ok("Providers", list);
        });
        b.route("GET", "connectedaccount/{providerId}/signupurl", Auth.USER, c -> {
            JsonObject p = provider(st, c.varInt("providerId"));
            JsonObject details = new JsonObject();
            details.addProperty("client_id", "parking-app");
            details.addProperty("redirect_uri", b.baseUrl() + "provider/callback");
            details.addProperty("response_type", "code");
            details.addProperty("url", b.baseUrl() + "provider/" + s(p, "ID") + "/authorize");
            details.addProperty("state", Store.randomToken());
            JsonObject pending = new JsonObject();
            pending.addProperty("user", c.user.id);
            pending.addProperty("provider", s(p, "ID"));
            st.providerCodes.put("state:" + s(details, "state"), pending);
            return ok("SignUpDetails", details);
        });
        b.route("GET", "provider/{providerId}/authorize", Auth.NONE, c -> signInPage(st, c, c.query, null));
        b.route("POST", "provider/{providerId}/authorize", Auth.NONE, c -> {
            Map<String, String> f = c.form();
            String redirect = f.getOrDefault("redirect_uri", "");
            String state = f.getOrDefault("state", "");
            if (f.containsKey("cancel")) {
                return Reply.redirect(redirect + "?error=access_denied&state=" + enc(state));
            }
            JsonObject account = null;
            for (JsonObject a : Store.list(provider(st, c.varInt("providerId")), "_accounts")) {
                if (a.get("username").getAsString().equalsIgnoreCase(f.getOrDefault("username", ""))
                        && a.get("password").getAsString().equals(f.get("password"))) {
                    account = a;
                }
            }
            if (account == null) {
                return signInPage(st, c, f, "The e-mail or password is not correct.");
            }
            String code = Store.randomToken();
            JsonObject grant = new JsonObject();
            grant.addProperty("provider", c.var("providerId"));
            grant.addProperty("account", account.get("username").getAsString());
            grant.addProperty("state", state);
            st.providerCodes.put(code, grant);
            return Reply.redirect(redirect + "?code=" + enc(code) + "&state=" + enc(state));
        });
        b.route("GET", "provider/callback", Auth.NONE, c ->
                Reply.html(200, "<!doctype html><html><body><p>You can go back to the app.</p></body></html>"));
        b.route("POST", "connectedaccount/signup", Auth.USER, c -> {
            JsonObject r = c.json();
            JsonObject grant = st.providerCodes.remove(String.valueOf(s(r, "AuthorizationCode")));
            JsonObject pending = st.providerCodes.remove("state:" + s(r, "State"));
            if (grant == null || pending == null || !c.user.id.equals(s(pending, "user"))
                    || !s(grant, "state").equals(s(r, "State")) || !s(grant, "provider").equals(s(pending, "provider"))) {
                throw bad("AuthorizationCode", "The sign-in with the provider could not be confirmed. Try again.");
            }
            int providerId = Integer.parseInt(s(grant, "provider"));
            c.user.providers.put(providerId, s(grant, "account"));
            return ok("Vehicles", Store.array(providerVehicles(st, providerId, s(grant, "account"))));
        });
        b.route("GET", "connectedaccount/unconnectedvehicles", Auth.USER, c -> {
            JsonArray list = new JsonArray();
            for (JsonObject v : c.user.vehicles) {
                if (!c.user.connectedVins.containsKey(s(v, "VehicleID"))) {
                    list.add(pub(v));
                }
            }
            return ok("Vehicles", list);
        });
        b.route("PUT", "connectedaccount/vehicles", Auth.USER, c -> {
            JsonObject r = c.json();
            int providerId = i(r, "ProviderId", -1);
            String account = c.user.providers.get(providerId);
            if (account == null) {
                throw bad("ProviderId", "Connect the provider account first");
            }
            List<JsonObject> known = providerVehicles(st, providerId, account);
            for (JsonObject pv : Store.list(r, "Vehicles")) {
                if (find(known, "VIN", s(pv, "VIN")) == null) {
                    throw bad("VIN", "The provider account has no vehicle " + s(pv, "VIN"));
                }
                JsonObject v = find(c.user.vehicles, "VRM", vrm(s(pv, "VRM")));
                if (v == null) {
                    v = new JsonObject();
                    v.addProperty("VehicleID", "V" + st.id());
                    editVehicle(c.user, v, pv);
                    c.user.vehicles.add(v);
                }
                c.user.connectedVins.put(s(v, "VehicleID"), providerId + ":" + s(pv, "VIN"));
            }
            return ok();
        });
        b.route("GET", "connectedaccount/{providerId}/vehicles", Auth.USER, c -> {
            provider(st, c.varInt("providerId"));
            JsonArray list = new JsonArray();
            for (JsonObject v : c.user.vehicles) {
                String link = c.user.connectedVins.get(s(v, "VehicleID"));
                if (link != null && link.startsWith(c.var("providerId") + ":")) {
                    list.add(pub(v));
                }
            }
            return ok("Preferred", preferredId(c.user), "Vehicles", list);
        });
        b.route("DELETE", "connectedaccount/vehicle/{vehicleId}", Auth.USER, c -> {
            if (c.user.connectedVins.remove(c.var("vehicleId")) == null) {
                throw Fail.notFound("Connected vehicle " + c.var("vehicleId"));
            }
            return ok();
        });
        b.route("POST", "connectedaccount/vehicle", Auth.USER, c -> {
            // the car's QR code as scanned (QRcontents, no provider), or the provider with the
            // provider account's and the car's ids as SHA-256 hex (HashedGCID, HashedVIN)
            JsonObject r = c.json();
            int providerId = i(r, "ProviderId", 0);
            String qr = s(r, "QRcontents");
            if (qr == null && providerId != 0) {
                provider(st, providerId);
            }
            JsonObject pv = null;
            for (JsonElement e : st.seed.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject();
                String account = c.user.providers.get(p.get("ID").getAsInt());
                for (JsonObject a : Store.list(p, "_accounts")) {
                    for (JsonObject v : Store.list(a, "vehicles")) {
                        boolean same = qr != null ? qr.equals(s(v, "_qr"))
                                : p.get("ID").getAsInt() == providerId && sha256(s(a, "_gcid")).equalsIgnoreCase(String.valueOf(s(r, "HashedGCID")))
                                        && sha256(s(v, "VIN")).equalsIgnoreCase(String.valueOf(s(r, "HashedVIN")));
                        if (same && (account == null || account.equals(s(a, "username")))) {
                            pv = v;
                            providerId = p.get("ID").getAsInt();
                        }
                    }
                }
            }
            if (pv == null) {
                throw bad(qr != null ? "QRcontents" : "HashedVIN", "The code is not a vehicle of a connected-car provider");
            }
            JsonObject v = s(r, "vehicleId") != null ? vehicle(c.user, s(r, "vehicleId")) : find(c.user.vehicles, "VRM", s(pv, "VRM"));
            if (v == null) {
                v = new JsonObject();
                v.addProperty("VehicleID", "V" + st.id());
                editVehicle(c.user, v, pv);
                c.user.vehicles.add(v);
            }
            c.user.connectedVins.put(s(v, "VehicleID"), providerId + ":" + s(pv, "VIN"));
            return ok("Vehicle", pub(v));
        });

        // ---- app, help and feedback

        b.route("GET", "title", Auth.ANY, c -> {
            return ok("Titles", st.seed.getAsJsonArray("titles").deepCopy());
        });
        b.route("POST", "app/update", Auth.ANY, c -> {
            JsonObject r = c.json();
            JsonObject app = st.seed.getAsJsonObject("app");
            int build;
            try {
                build = Integer.parseInt(String.valueOf(s(r, "buildNumber")).trim());
            } catch (NumberFormatException e) {
                throw bad("buildNumber", "buildNumber must be a whole number");
            }
            int priority = build < i(app, "minimumBuild", 0) ? 2 : build < i(app, "latestBuild", 0) ? 1 : 0;
            JsonObject o = ok();
            o.addProperty("AppName", s(app, "AppName"));
            o.addProperty("AppId", s(r, "appId"));
            o.addProperty("OsType", s(r, "osType"));
            o.addProperty("BuildVersion", s(app, "BuildVersion"));
            o.addProperty("BuildNumber", i(app, "latestBuild", 0));
            o.addProperty("MinSupportedOS", s(app, "MinSupportedOS"));
            o.addProperty("ReleaseDate", s(app, "ReleaseDate"));
            o.addProperty("UpdatePriority", priority);
            o.addProperty("Status", priority);
            o.addProperty("UpdateVersions", Math.max(0, i(app, "latestBuild", 0) - build));
            if (priority > 0) {
                o.addProperty("UpdateLink", s(app, "UpdateLink"));
                o.addProperty("UpdateMessage", s(app, "UpdateMessage"));
            }
            return o;
        });
        b.route("POST", "rateapp", Auth.ANY, c -> {
            JsonObject r = c.json();
            if (s(r, "AppVersion") == null) {
                throw bad("AppVersion", "Say which version of the app is rated");
            }
            record(st, c, "rating", r);
            return ok();
        });
        b.route("POST", "enquiry", Auth.ANY, c -> {
            JsonObject r = c.json();
            if (s(r, "Message") == null || s(r, "Message").isBlank()) {
                throw bad("Message", "Write a message");
            }
            if (c.user == null && s(r, "Email") == null && s(r, "CLI") == null) {
                throw bad("Email", "Give an e-mail address or mobile number so we can reply");
            }
            return ok("Reference", record(st, c, "feedback", r));
        });
        b.route("POST", "corporate/upsell", Auth.ANY, c -> {
            JsonObject r = c.json();
            if (s(r, "ContactNumber") == null && s(r, "Email") == null) {
                throw bad("ContactNumber", "Give a phone number or e-mail address");
            }
            return ok("Reference", record(st, c, "corporate", r));
        });
    }

    // ---- OAuth helpers

    private static String client(Store st, Map<String, String> form) {
        for (JsonElement e : st.seed.getAsJsonArray("clients")) {
            JsonObject cl = e.getAsJsonObject();
            if (cl.get("id").getAsString().equals(form.get("client_id")) && cl.get("secret").getAsString().equals(form.get("client_secret"))) {
                return form.get("client_id");
            }
        }
        throw Fail.oauth(400, "invalid_client", "The client id or secret is not known");
    }

    /** Token calls are forms; the MFA calls take a form or a JSON body. */
    private static Map<String, String> params(Call c) {
        String type = String.valueOf(c.header("Content-Type"));
        if (type.contains("json")) {
            Map<String, String> m = new java.util.LinkedHashMap<>();
            c.json().entrySet().forEach(e -> m.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
            return m;
        }
        return c.form();
    }

    private static boolean credentialsMatch(User u, String given) {
        return given != null && (given.equals(u.password) || (given.length() == 4 && given.equals(u.pin)));
    }

    private static JsonObject tokens(Store st, Token access, Token refresh) {
        JsonObject o = ok();
        o.addProperty("access_token", access.value);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", String.valueOf((access.expiresAt - st.backend.now()) / 1000));
        if (refresh != null) {
            o.addProperty("refresh_token", refresh.value);
        }
        return o;
    }

    private static JsonObject userTokens(Store st, String client, User u) {
        return tokens(st, st.issue(client, u.id, false), st.issue(client, u.id, true));
    }

    private static JsonObject mfaChallenge(Store st, User u, String client) {
        String token = Store.randomToken();
        JsonObject ch = new JsonObject();
        ch.addProperty("_user", u.id);
        ch.addProperty("_client", client);
        ch.addProperty("_expires", st.backend.now() + 10 * 60_000L);
        st.mfaChallenges.put(token, ch);
        JsonArray options = new JsonArray();
        for (String[] m : new String[][] {{"SMS", "Text message", u.s("Mobile")}, {"EMAIL", "E-mail", u.s("Email")}}) {
            if (m[2] != null) {
                JsonObject opt = new JsonObject();
                opt.addProperty("method", m[0]);
                opt.addProperty("label", m[1]);
                opt.addProperty("destination", obfuscate(m[2]));
                options.add(opt);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("error", "mfa_required");
        o.addProperty("message", "Enter the code we send you to finish logging in");
        o.addProperty("mfa_token", token);
        o.add("options", options);
        return o;
    }

    private static JsonObject challenge(Store st, String token) {
        JsonObject ch = token == null ? null : st.mfaChallenges.get(token);
        if (ch == null || ch.get("_expires").getAsLong() <= st.backend.now()) {
            throw mfaError(400, 104, "The log-in has expired. Log in again.");
        }
        return ch;
    }

    private static Fail mfaError(int status, int code, String message) {
        Fail f = Fail.api(status, code, "code", message);
        f.body.addProperty("error", code == 102 ? "account_locked" : "mfa_failed");
        f.body.addProperty("message", message);
        return f;
    }

    // ---- account helpers

    private static JsonObject userDetails(User u) {
        JsonObject o = ok();
        u.details.entrySet().forEach(e -> o.add(e.getKey(), e.getValue().deepCopy()));
        o.addProperty("UserID", u.id);
        o.addProperty("ResetPasswordRequired", false);
        return o;
    }

    static JsonObject properties(Store st, User u) {
        JsonObject terms = st.seed.getAsJsonObject("terms");
        JsonObject online = new JsonObject();
        online.addProperty("RequireNewTerms", !s(terms, "version").equals(u.termsAccepted));
        online.addProperty("TermsUrl", st.backend.baseUrl() + "pages/terms?country=GB");
        online.addProperty("PrivacyUrl", st.backend.baseUrl() + "pages/privacy?country=GB");
        List<Store.Session> sessions = st.sessionsOf(u);
        JsonObject p = new JsonObject();
        p.addProperty("UserID", u.id);
        p.addProperty("IsSuspended", false);
        p.addProperty("IsFirstTimeUser", sessions.isEmpty());
        p.addProperty("HasEmailAddress", u.s("Email") != null);
        p.addProperty("AskUserCheckDetails", u.askUserCheckDetails);
        p.addProperty("PasswordHasReset", u.passwordHasReset);
        p.add("OnlineTerms", online);
        p.addProperty("RegistrationComplete", u.registrationComplete);
        p.addProperty("HasCorpAccount", !u.corporate.isEmpty());
        if (!u.corporate.isEmpty()) {
            p.addProperty("CorpAccountName", s(u.corporate.get(0), "Name"));
            p.addProperty("CorpJoinedDate", s(u.corporate.get(0), "JoinedDate"));
            sessions.stream().filter(x -> x.paymentMethod == 3).mapToLong(x -> x.start).max()
                    .ifPresent(t -> p.addProperty("CorpLastParked", Store.utc(t)));
        }
        p.addProperty("ShowCorpUpsell", u.corporate.isEmpty());
        p.addProperty("HasExpiredCards", u.cards.stream().anyMatch(card -> expired(st, s(card, "CardExpiry"))));
        p.addProperty("HasUnpaidParkingSessions", sessions.stream().anyMatch(x -> st.status(x).equals("expiredUnpaid")));
        return p;
    }

    private static JsonObject essentials(User u) {
        JsonObject o = ok();
        o.addProperty("CLI", u.s("Mobile") != null);
        o.addProperty("Email", u.s("Email") != null);
        o.addProperty("Password", u.password != null);
        JsonObject security = new JsonObject();
        security.addProperty("QuestionNumber", u.securityQuestion);
        security.addProperty("Answer", u.securityQuestion);
        o.add("Security", security);
        return o;
    }

    private static void updateUser(Store st, User u, JsonObject r) {
        for (String k : List.of("Title", "FirstName", "Surname", "CountryCode")) {
            if (r.has(k) && !r.get(k).isJsonNull()) {
                u.details.addProperty(k, s(r, k).trim());
            }
        }
        if (r.has("EmailVATReceipt")) {
            u.details.addProperty("EmailVATReceipt", bool(r, "EmailVATReceipt"));
        }
        if (r.has("SMSSettings") && r.get("SMSSettings").isJsonObject()) {
            JsonObject sms = new JsonObject();
            for (String k : List.of("SMSConfirm", "SMSReminder", "SMSStop")) {
                sms.addProperty(k, i(r.getAsJsonObject("SMSSettings"), k, 0) != 0 ? 1 : 0);
            }
            u.details.add("SMSSettings", sms);
        }
        if (s(r, "Email") != null && !s(r, "Email").equalsIgnoreCase(u.s("Email"))) {
            u.details.addProperty("Email", checkEmail(st, u, s(r, "Email")));
        }
        if (s(r, "Mobile") != null && !Store.normaliseMobile(s(r, "Mobile")).equals(Store.normaliseMobile(u.s("Mobile")))) {
            String mobile = checkMobile(st, u, s(r, "Mobile"));
            st.checkCode(lastCode(st, u.id, mobile, "mobile"), s(r, "VerifyCode"));
            u.details.addProperty("Mobile", mobile);
        }
        if (s(r, "Password") != null) {
            if (!credentialsMatch(u, s(r, "CurrentPassword"))) {
                throw bad("CurrentPassword", "Your current password is not correct");
            }
            u.password = checkPassword(s(r, "Password"));
        }
        if (r.has("CommunicationPreferences") && r.get("CommunicationPreferences").isJsonObject()) {
            boolean marketing = bool(r.getAsJsonObject("CommunicationPreferences"), "Marketing");
            boolean thirdParty = bool(r.getAsJsonObject("CommunicationPreferences"), "ThirdParty");
            for (JsonElement e : st.seed.getAsJsonArray("communicationPreferences")) {
                boolean partners = e.getAsJsonObject().get("ID").getAsInt() == 2;
                for (JsonElement ch : e.getAsJsonObject().getAsJsonArray("Channels")) {
                    u.channels.put(ch.getAsJsonObject().get("ID").getAsInt(), partners ? thirdParty : marketing);
                }
            }
        }
    }

    private static JsonObject register(Store st, Call c) {
        JsonObject r = c.json();
        String email = s(r, "Email") == null ? null : checkEmail(st, null, s(r, "Email"));
        String mobile = s(r, "Mobile") == null ? null : checkMobile(st, null, s(r, "Mobile"));
        if (email == null && mobile == null) {
            throw bad("Mobile", "Give a mobile number or an e-mail address");
        }
        if (mobile != null) {
            st.checkCode(lastCode(st, null, mobile, "register"), s(r, "VerifyCode"));
        }
        User u = new User();
        u.id = "U" + st.id();
        u.password = checkPassword(s(r, "Password"));
        u.termsAccepted = s(st.seed.getAsJsonObject("terms"), "version");
        for (String k : List.of("Title", "FirstName", "Surname")) {
            u.details.addProperty(k, s(r, k));
        }
        u.details.addProperty("Email", email);
        u.details.addProperty("Mobile", mobile);
        u.details.addProperty("CountryCode", s(r, "CountryCode") == null ? "GB" : s(r, "CountryCode"));
        u.details.addProperty("EmailVATReceipt", bool(r, "EmailVATReceipt"));
        JsonObject sms = new JsonObject();
        for (String k : List.of("SMSConfirm", "SMSReminder", "SMSStop")) {
            sms.addProperty(k, r.has("SMSSettings") ? i(r.getAsJsonObject("SMSSettings"), k, 0) : 0);
        }
        u.details.add("SMSSettings", sms);
        for (JsonObject v : Store.list(r, "Vehicles")) {
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("VehicleID", "V" + st.id());
            editVehicle(u, vehicle, v);
            u.vehicles.add(vehicle);
        }
        if (!u.vehicles.isEmpty()) {
            prefer(u, u.vehicles.get(0));
        }
        st.users.put(u.id, u);
        String client = c.token.clientId;
        JsonObject o = userTokens(st, client, u);
        JsonObject summary = new JsonObject();
        summary.addProperty("UserID", u.id);
        summary.addProperty("Email", email);
        summary.addProperty("Mobile", mobile);
        o.add("User", summary);
        return o;
    }

    private static String checkEmail(Store st, User self, String email) {
        String e = email.trim();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw bad("Email", "Enter a valid e-mail address");
        }
        User other = st.userByIdentifier(e);
        if (other != null && other != self) {
            throw Fail.api(409, 409, "Email", "Another account uses this e-mail address");
        }
        return e;
    }

    private static String checkMobile(Store st, User self, String mobile) {
        String m = Store.normaliseMobile(mobile);
        if (!m.matches("0\\d{9,10}")) {
            throw bad("Mobile", "Enter a valid mobile number");
        }
        User other = st.userByIdentifier(m);
        if (other != null && other != self) {
            throw Fail.api(409, 409, "Mobile", "Another account uses this mobile number");
        }
        return m;
    }

    private static String checkPassword(String password) {
        if (password == null || password.length() < 8 || !password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*")) {
            throw bad("Password", "Use at least 8 characters with letters and numbers");
        }
        return password;
    }

    private static String lastMobileCodeDestination(Store st, String userId) {
        for (int k = st.codes.size() - 1; k >= 0; k--) {
            Code code = st.codes.get(k);
            if (code.purpose.equals("mobile") && userId.equals(code.userId)) {
                return code.destination;
            }
        }
        return null;
    }

    private static Code lastCode(Store st, String userId, String destination, String purpose) {
        for (int k = st.codes.size() - 1; k >= 0; k--) {
            Code code = st.codes.get(k);
            if (code.purpose.equals(purpose) && code.destination.equals(destination) && (userId == null || userId.equals(code.userId))) {
                return code;
            }
        }
        throw bad("VerifyCode", "Ask for a code for " + destination + " first");
    }

    private static User knownUser(Store st, String identifier) {
        User u = st.userByIdentifier(identifier);
        if (u == null) {
            throw Fail.api(404, 404, "Identifier", "We could not find an account with these details");
        }
        return u;
    }

    private static String destination(User u, String transport) {
        boolean email = transport != null && transport.toLowerCase().contains("mail");
        String to = email ? u.s("Email") : u.s("Mobile");
        if (to == null) {
            throw bad("Transport", "The account has no " + (email ? "e-mail address" : "mobile number"));
        }
        return to;
    }

    static String obfuscate(String to) {
        if (to.contains("@")) {
            int at = to.indexOf('@');
            return to.charAt(0) + "*".repeat(Math.max(1, at - 1)) + to.substring(at);
        }
        return "*".repeat(Math.max(0, to.length() - 3)) + to.substring(Math.max(0, to.length() - 3));
    }

    private static boolean hasOpenSessions(Store st, User u) {
        return st.sessionsOf(u).stream().anyMatch(x -> !st.status(x).equals("expired"));
    }

    /** The channel with this id, or every channel of the section with this id (a single-switch section is set by its own id). */
    private static List<Integer> channelsOf(Store st, int id) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("communicationPreferences")) {
            for (JsonObject channel : Store.list(e.getAsJsonObject(), "Channels")) {
                if (channel.get("ID").getAsInt() == id || e.getAsJsonObject().get("ID").getAsInt() == id) {
                    ids.add(channel.get("ID").getAsInt());
                }
            }
        }
        return ids;
    }

    private static String record(Store st, Call c, String kind, JsonObject r) {
        JsonObject entry = r.deepCopy();
        String reference = kind.substring(0, 3).toUpperCase() + st.id();
        entry.addProperty("_kind", kind);
        entry.addProperty("_reference", reference);
        entry.addProperty("_user", c.user == null ? null : c.user.id);
        entry.addProperty("_at", Store.utc(st.backend.now()));
        st.feedback.add(entry);
        return reference;
    }

    // ---- vehicles

    static String vrm(String vrm) {
        return vrm == null ? null : vrm.replaceAll("\\s", "").toUpperCase();
    }

    private static void editVehicle(User u, JsonObject v, JsonObject r) {
        String vrm = r.has("VRM") ? vrm(s(r, "VRM")) : s(v, "VRM");
        if (vrm == null || !vrm.matches("[A-Z0-9]{2,8}")) {
            throw bad("VRM", "Enter a registration of 2 to 8 letters and numbers");
        }
        JsonObject same = find(u.vehicles, "VRM", vrm);
        if (same != null && same != v) {
            throw Fail.api(409, 409, "VRM", "This vehicle is already on your account");
        }
        v.addProperty("VRM", vrm);
        String type = s(r, "Type") != null ? s(r, "Type") : s(r, "VehicleType");
        v.addProperty("Type", type != null ? type : s(v, "Type") != null ? s(v, "Type") : "Car");
        for (String k : List.of("Nickname", "Colour", "Make", "State")) {
            if (r.has(k)) {
                v.add(k, r.get(k).deepCopy());
            }
        }
        v.addProperty("CountryCode", s(r, "CountryCode") != null ? s(r, "CountryCode") : s(v, "CountryCode") != null ? s(v, "CountryCode") : "GB");
        if (!v.has("Preferred")) {
            v.addProperty("Preferred", false);
        }
    }

    private static void prefer(User u, JsonObject chosen) {
        for (JsonObject v : u.vehicles) {
            v.addProperty("Preferred", v == chosen);
        }
    }

    static String preferredId(User u) {
        for (JsonObject v : u.vehicles) {
            if (bool(v, "Preferred")) {
                return s(v, "VehicleID");
            }
        }
        return u.vehicles.isEmpty() ? null : s(u.vehicles.get(0), "VehicleID");
    }

    static JsonObject vehicle(User u, String id) {
        JsonObject v = find(u.vehicles, "VehicleID", id);
        if (v == null) {
            v = find(u.corpVehicles, "VehicleID", id);
        }
        if (v == null) {
            throw Fail.notFound("Vehicle " + id);
        }
        return v;
    }

    private static JsonObject vehicles(User u, boolean includeCorp) {
        JsonArray list = Store.array(u.vehicles);
        if (includeCorp) {
            Store.array(u.corpVehicles).forEach(list::add);
        }
        return ok("Preferred", preferredId(u), "Vehicles", list);
    }

    private static JsonObject vehicleReply(JsonObject v) {
        return ok("VehicleId", s(v, "VehicleID"), "Vehicle", pub(v));
    }

    private static List<JsonObject> providerVehicles(Store st, int providerId, String account) {
        for (JsonObject a : Store.list(provider(st, providerId), "_accounts")) {
            if (a.get("username").getAsString().equalsIgnoreCase(account)) {
                return Store.list(a, "vehicles");
            }
        }
        return List.of();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject provider(Store st, int id) {
        for (JsonElement e : st.seed.getAsJsonArray("providers")) {
            if (e.getAsJsonObject().get("ID").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw Fail.notFound("Provider " + id);
    }

    private static Reply signInPage(Store st, Call c, Map<String, String> p, String error) {
        JsonObject provider = provider(st, c.varInt("providerId"));
        if (!"code".equals(p.get("response_type")) || p.get("redirect_uri") == null || p.get("state") == null) {
            return Reply.html(400, "<!doctype html><html><body><p>The sign-in link is missing response_type=code, redirect_uri or state.</p></body></html>");
        }
        StringBuilder hidden = new StringBuilder();
        for (String k : List.of("client_id", "redirect_uri", "state", "response_type")) {
            hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
                    .append(html(p.getOrDefault(k, ""))).append("\">");
        }
        return Reply.html(error == null ? 200 : 401, "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Sign in</title></head><body><h1>" + html(s(provider, "Name")) + "</h1>"
                + "<p>Sign in to share your vehicles with the parking app.</p>"
                + (error == null ? "" : "<p id=\"error\" style=\"color:#b00020\">" + html(error) + "</p>")
                + "<form method=\"post\">" + hidden
                + "<label>E-mail <input id=\"username\" name=\"username\" type=\"email\"></label><br>"
                + "<label>Password <input id=\"password\" name=\"password\" type=\"password\"></label><br>"
                + "<button id=\"signin\" type=\"submit\">Sign in</button> "
                + "<button id=\"cancel\" type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button></form></body></html>");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    // ---- cards

    static JsonObject card(User u, String id) {
        JsonObject card = find(u.cards, "Id", id);
        if (card == null) {
            throw Fail.notFound("Payment card " + id);
        }
        return card;
    }

    static YearMonth parseExpiry(String text) {
        if (text == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(\\d{1,2})\\s*[/\\-]?\\s*(\\d{2}|\\d{4})\\s*$").matcher(text);
        if (!m.find()) {
            return null;
        }
        int month = Integer.parseInt(m.group(1));
        int year = Integer.parseInt(m.group(2));
        if (month < 1 || month > 12) {
            return null;
        }
        return YearMonth.of(year < 100 ? 2000 + year : year, month);
    }

    private static YearMonth expiry(Store st, String text) {
        YearMonth ym = parseExpiry(text);
        if (ym == null) {
            throw bad("CardExpiry", "Enter the expiry date as MM/YYYY");
        }
        if (expired(st, text)) {
            throw bad("CardExpiry", "The card has expired");
        }
        return ym;
    }

    static boolean expired(Store st, String expiry) {
        YearMonth ym = parseExpiry(expiry);
        return ym == null || ym.isBefore(YearMonth.from(Instant.ofEpochMilli(st.backend.now()).atZone(ZoneOffset.UTC)));
    }

    private static boolean luhn(String number) {
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int k = 0; k < digits.length(); k++) {
            int d = digits.charAt(digits.length() - 1 - k) - '0';
            sum += k % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static String cardType(String digits) {
        int two = Integer.parseInt(digits.substring(0, 2));
        int four = Integer.parseInt(digits.substring(0, 4));
        if (digits.startsWith("4")) {
            return "VISA";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTERCARD";
        } else if (two == 34 || two == 37) {
            return "AMEX";
        } else if (digits.startsWith("6011") || two == 65) {
            return "DISCOVER";
        } else if (two == 50 || (two >= 56 && two <= 69)) {
            return "MAESTRO";
        }
        return "UNKNOWN";
    }

    private static JsonObject wrapped(JsonObject data) {
        JsonObject result = new JsonObject();
        result.add("data", data);
        JsonObject o = new JsonObject();
        o.add("createResult", result);
        return o;
    }

    private static JsonObject paymentMethods(Store st, Call c) {
        User u = c.user;
        JsonObject operator = c.q("ZoneId") == null ? null : st.operatorOf(st.zone(c.q("ZoneId")));
        List<String> accepted = operator == null ? List.of("VISA", "MASTERCARD", "MAESTRO", "AMEX", "DISCOVER")
                : strings(operator.getAsJsonArray("_acceptedCards"));
        boolean justActive = Integer.valueOf(1).equals(c.qInt("JustActiveCards"));
        Integer unaccepted = c.qInt("IncludeUnacceptedCards");
        JsonArray cards = new JsonArray();
        for (JsonObject card : u.cards) {
            boolean isAccepted = accepted.contains(s(card, "CardType"));
            boolean usable = isAccepted && !expired(st, s(card, "CardExpiry"));
            if ((justActive && expired(st, s(card, "CardExpiry"))) || (Integer.valueOf(0).equals(unaccepted) && !isAccepted)) {
                continue;
            }
            JsonObject out = pub(card);
            out.addProperty("CanUse", usable);
            out.addProperty("MitAvailability", Integer.valueOf(1).equals(c.qInt("includeMITAvailability")) && usable);
            if (Integer.valueOf(1).equals(c.qInt("includeAutopay"))) {
                JsonArray contracts = new JsonArray();
                for (JsonObject reg : u.autopay) {
                    if (s(card, "Id").equals(s(reg, "_cardId"))) {
                        contracts.add(Parking.autopayJson(st, u, reg, false));
                    }
                }
                out.add("AutopayContracts", contracts);
            }
            cards.add(out);
        }
        JsonObject o = ok();
        o.add("PaymentCards", cards);
        o.add("Corporate", Store.array(u.corporate));
        o.add("ThirdPartyPaymentMethods", new JsonArray());
        o.add("Wallets", new JsonArray());
        JsonArray types = new JsonArray();
        accepted.forEach(types::add);
        o.add("AcceptedPaymentCardTypes", types);
        o.addProperty("PaymentCardTotalCount", u.cards.size());
        o.addProperty("PSPaccount", "stand-in");
        return o;
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new java.util.ArrayList<>();
        a.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    /**
     * No 3-D Secure service is contacted in this stub. The set-up token and reference are made up
     * locally, and ZoneId only has to name a known zone. A real 3-D Secure set-up gets its data
     * from the payment provider's authentication service.
     */
    private static JsonObject threeDs(Store st, Call c) {
        if (c.q("ZoneId") != null) {
            st.zone(c.q("ZoneId"));
        }
        return ok("SetupToken", "3ds_" + Store.randomToken(), "ReferenceId", "REF" + st.id(), "Message", "3-D Secure set-up is ready");
    }

    // ---- addresses

    private static void editAddress(JsonObject a, JsonObject r) {
        for (String k : List.of("Type", "AddressLine1", "AddressLine2", "Town", "County", "PostCode", "Country")) {
            if (r.has(k)) {
                a.add(k, r.get(k).deepCopy());
            }
        }
        if (s(a, "AddressLine1") == null || s(a, "AddressLine1").isBlank()) {
            throw bad("AddressLine1", "Enter the first line of the address");
        }
        if (s(a, "Town") == null || s(a, "Town").isBlank()) {
            throw bad("Town", "Enter the town");
        }
        String postcode = String.valueOf(s(a, "PostCode")).trim().toUpperCase();
        if (!postcode.matches("[A-Z]{1,2}\\d[A-Z\\d]?\\s?\\d[A-Z]{2}")) {
            throw bad("PostCode", "Enter a valid postcode");
        }
        a.addProperty("PostCode", postcode);
        if (s(a, "Country") == null) {
            a.addProperty("Country", "GB");
        }
        a.addProperty("VatAddress", "VAT".equalsIgnoreCase(s(a, "Type")) || bool(a, "VatAddress"));
    }

    private static JsonObject address(User u, String id) {
        JsonObject a = find(u.addresses, "Id", id);
        if (a == null) {
            throw Fail.notFound("Address " + id);
        }
        return a;
    }

    private static boolean deletable(Store st, User u, JsonObject a) {
        for (JsonObject e : u.enquiries) {
            if (s(a, "Id").equals(s(e, "AddressId"))) {
                return false;
            }
        }
        return !(bool(a, "VatAddress") && bool(u.details, "EmailVATReceipt"));
    }

    private static JsonObject addressJson(Store st, User u, JsonObject a) {
        JsonObject out = pub(a);
        out.addProperty("Deleteable", deletable(st, u, a) ? 1 : 0);
        return out;
    }

    private static JsonObject addresses(Store st, User u) {
        JsonArray list = new JsonArray();
        u.addresses.forEach(a -> list.add(addressJson(st, u, a)));
        return ok("Addresses", list);
    }

    private static JsonObject addressReply(Store st, User u, JsonObject a) {
        return ok("Address", addressJson(st, u, a));
    }
}
