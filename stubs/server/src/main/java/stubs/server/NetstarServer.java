package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Netstar server (services, hits and content hosts in one). It loads users and
 * their bands from a JSON seed file, learns everything else from requests, decrypts the app's
 * Layer1 values (Layer1 below) and answers the routes of the app's APIServices_Methods, plus a GET
 * of each user's avatar path ("avatars/<id>/256.png" or "512.png", relative to the content URL). It
 * prints one line per request. Run: NetstarServer port seedFile (port 0 picks a free one).
 * Seed: {"users":[{"id", "email", "phoneNumber", "phoneDialCode", "phoneCountryCode", "password",
 * "emailConfirmed", "name", "surname", "gender", "avatar" (image file relative to the seed file, or
 * null), "idNumber" (or null), "bands":[{"mac", "name"}]}]}.
 */
public final class NetstarServer {

    static final class Band { String mac, name; transient boolean online; transient String position, seenOn; }

    static final class User {
        int id;
        String email, phoneNumber, phoneDialCode, phoneCountryCode, password, name, surname, gender, avatar, idNumber;
        boolean emailConfirmed;
        List<Band> bands = new ArrayList<>();
        transient String secret, pendingEmail, fcmToken;
    }

    static final class Seed { List<User> users = new ArrayList<>(); }

    static final class Reading { int userId; String mac, type, value, capturedOn, hasReading, battery, activity; }

    /** A refusal: HTTP status, status string the app compares, message shown to the user. */
    static final class Refusal extends RuntimeException {
        final int code; final String status;
        Refusal(int code, String status, String message) { super(message); this.code = code; this.status = status; }
    }

    /** One request: its exchange, its body and its log fields. */
    final class Call {
        final HttpExchange ex; final JsonObject body; final StringBuilder log = new StringBuilder();
        Call(HttpExchange ex, JsonObject body) { this.ex = ex; this.body = body; }
        String dec(String field) {
            JsonElement e = body.get(field);
            String v = e == null || e.isJsonNull() ? null : Layer1.decrypt(e.getAsString());
            return v == null ? "" : v;
        }
        Call note(String key, Object value) { log.append(' ').append(key).append('=').append(value); return this; }
    }

    interface Route { JsonObject handle(Call c); }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern AVATAR = Pattern.compile("/avatars/(\\d+)/(256|512)\\.png$");
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<User> users;
    private final Path seedDir;
    private final Map<String, String[]> pairs = new HashMap<>();      // userKey -> {userKeyR, user id}
    private final Map<Integer, String> resetCodes = new HashMap<>();
    private final List<Reading> readings = new ArrayList<>();
    private final List<String> errorLogs = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private NetstarServer(int port, Path seed) throws IOException {
        users = GSON.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Seed.class).users;
        seedDir = seed.toAbsolutePath().getParent();
        for (int i = 0; i < users.size(); i++) {
            User u = users.get(i);
            if (u.id == 0) u.id = i + 1;
            u.secret = token(16);
        }
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    public static NetstarServer start(int port, Path seed) throws IOException { return new NetstarServer(port, seed); }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    /** What the server holds for a user, one line each: "band <mac> online|offline", "fcm <token>", "reading <type>=<value> <capturedOn>", "log <text>". */
    public synchronized String state(String email) {
        StringBuilder s = new StringBuilder();
        for (User u : users) if (u.email.equalsIgnoreCase(email)) {
            for (Band b : u.bands) s.append("band ").append(b.mac).append(b.online ? " online\n" : " offline\n");
            s.append("fcm ").append(u.fcmToken).append('\n');
            for (Reading r : readings) if (r.userId == u.id) s.append("reading ").append(r.type).append('=').append(r.value).append(' ').append(r.capturedOn).append('\n');
            for (String log : errorLogs) if (log.startsWith(u.id + ": ")) s.append("log ").append(log.substring((u.id + ": ").length())).append('\n');
        }
        return s.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) { System.err.println("usage: NetstarServer port seedFile"); System.exit(2); }
        NetstarServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Netstar server stand-in on port " + s.getPort() + " with " + s.users.size() + " users");
    }

    // region plumbing
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int api = path.indexOf("/api/");
        String route = api >= 0 ? path.substring(api + 1) : path;
        Call c = null;
        int code;
        JsonObject out;
        String outcome;
        try {
            synchronized (this) {
                Matcher m = AVATAR.matcher(path);
                if ("GET".equals(ex.getRequestMethod()) && m.find()) { avatar(ex, Integer.parseInt(m.group(1))); return; }
                Route r = routes.get(route);
                if (r == null || !"POST".equals(ex.getRequestMethod())) throw new Refusal(404, "nodata", "No such route: " + ex.getRequestMethod() + " " + path);
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
                if (!body.isJsonObject()) throw new Refusal(400, "invalid_request", "The request body must be a JSON object.");
                c = new Call(ex, body.getAsJsonObject());
                out = r.handle(c);
                code = 200;
                outcome = out.getAsJsonObject("response").get("message").getAsString();
            }
        } catch (Refusal f) {
            code = f.code;
            outcome = f.status + ": " + f.getMessage();
            out = new JsonObject();
            out.addProperty("response", GSON.toJson(details(f.status, f.code, f.status, f.getMessage())));
        } catch (RuntimeException e) {
            code = 400;
            outcome = "invalid_request: " + e;
            out = new JsonObject();
            out.addProperty("response", GSON.toJson(details("invalid_request", 400, "invalid_request", "The request could not be read: " + e.getMessage())));
        }
        System.out.println("[netstar] " + ex.getRequestMethod() + " " + route + (c == null ? "" : c.log) + " -> " + code + " " + outcome);
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void avatar(HttpExchange ex, int id) throws IOException {
        User u = byId(id);
        Path file = u == null || u.avatar == null || u.avatar.isEmpty() ? null : seedDir.resolve(u.avatar);
        boolean found = file != null && Files.isRegularFile(file);
        System.out.println("[netstar] GET " + ex.getRequestURI().getPath() + " user=" + id + " -> " + (found ? "200 " + file.getFileName() : "404 no avatar"));
        if (found) send(ex, 200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
        else send(ex, 404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static JsonObject details(String status, int code, String error, String message) {
        JsonObject d = new JsonObject();
        d.addProperty("status", status);
        d.addProperty("statusCode", code);
        d.addProperty("error", error);
        d.addProperty("message", message);
        return d;
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.add("response", details("success", 200, "", message));
        return o;
    }

    private String token(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }

    private User byId(int id) { return users.stream().filter(u -> u.id == id).findFirst().orElse(null); }

    /** The user of an issued at_cp/at_cp_r pair, else 401 "unauthorized". */
    private User auth(Call c) {
        String key = c.ex.getRequestHeaders().getFirst("at_cp"), keyR = c.ex.getRequestHeaders().getFirst("at_cp_r");
        String[] pair = key == null ? null : pairs.get(key);
        if (pair == null || !pair[0].equals(keyR)) {
            c.note("keys", "unknown");
            throw new Refusal(401, "unauthorized", "Your session is not valid, please sign in again.");
        }
        User u = byId(Integer.parseInt(pair[1]));
        c.note("user", u.id);
        return u;
    }

    private String usValue(Call c) {
        JsonObject ska = c.body.getAsJsonObject("SKA");
        JsonObject us = ska == null ? null : ska.getAsJsonObject("US");
        JsonElement v = us == null ? null : us.get("USValue");
        return v == null || v.isJsonNull() ? "" : Layer1.decrypt(v.getAsString());
    }

    private static String digits(String s) { return s.replaceAll("[^0-9]", "").replaceFirst("^0+", ""); }

    private static String macKey(String s) { return s.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(); }

    /** The user named by an identity of the given type ("email", "phonenumber", "idnumber"), else 404 "nodata". */
    private User find(Call c, String type, String identity, String dialCode) {
        c.note("type", type).note("identity", identity);
        if (type.equalsIgnoreCase("phonenumber")) c.note("dial", dialCode);
        if (identity.trim().isEmpty()) throw new Refusal(400, "invalid_request", "Provide an email address or a phone number.");
        for (User u : users) {
            boolean match;
            switch (type.toLowerCase()) {
                case "email": match = identity.trim().equalsIgnoreCase(u.email); break;
                case "phonenumber":
                    match = u.phoneNumber != null && !digits(u.phoneNumber).isEmpty() && digits(u.phoneNumber).equals(digits(identity))
                            && digits(u.phoneDialCode == null ? "" : u.phoneDialCode).equals(digits(dialCode));
                    break;
                case "idnumber": match = identity.trim().equals(u.idNumber); break;
                default: throw new Refusal(400, "invalid_request", "Unknown identity type '" + type + "'.");
            }
            if (match) { c.note("user", u.id); return u; }
        }
        throw new Refusal(404, "nodata", "No account was found for " + identity + ".");
    }

    private Band band(User u, String mac) {
        return u.bands.stream().filter(b -> macKey(b.mac).equals(macKey(mac))).findFirst().orElse(null);
    }

    private String contact(User u) {
        return u.email != null && !u.email.isEmpty() ? u.email : "+" + u.phoneDialCode + " " + u.phoneNumber;
    }

    private String avatarPath(User u, int size) { return "avatars/" + u.id + "/" + size + ".png"; }

    private String newResetCode(User u) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        resetCodes.put(u.id, code);
        return code;
    }

    /** Stores every reading of every data item; returns how many. */
    private int store(User u, String mac, JsonArray data) {
        int n = 0;
        for (JsonElement e : data == null ? new JsonArray() : data) {
            JsonObject item = e.getAsJsonObject();
            for (String part : new String[]{"HeartrateDetails", "BloodOxygenDetails", "BloodPressureDetails", "TemperatureBodyDetails"}) {
                JsonObject d = item.getAsJsonObject(part);
                if (d == null) continue;
                Reading r = new Reading();
                r.userId = u.id; r.mac = mac;
                r.type = Layer1.decrypt(str(d, "Type")); r.value = Layer1.decrypt(str(d, "Value"));
                r.capturedOn = Layer1.decrypt(str(d, "CapturedOn")); r.hasReading = Layer1.decrypt(str(d, "HasReading"));
                r.battery = Layer1.decrypt(str(item, "BatteryLevel")); r.activity = Layer1.decrypt(str(item, "TypeOfActivity"));
                readings.add(r);
                n++;
            }
        }
        return n;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
    // endregion

    private void addRoutes() {
        // region Account
        routes.put("api/Account/LoginUserPost", c -> {
            User u = find(c, c.dec("IdentityType"), c.dec("Identity"), c.dec("PhoneNumberCountryDialCode"));
            if (!c.dec("Password").equals(u.password)) throw new Refusal(401, "unauthorized", "The password is not correct.");
            if (!u.emailConfirmed) throw new Refusal(400, "notconfirmed_email", "The email address " + u.email + " has not been confirmed yet.");
            String key = token(24), keyR = token(24), fcm = c.dec("FCMToken");
            pairs.put(key, new String[]{keyR, String.valueOf(u.id)});
            if (!fcm.isEmpty() && !fcm.equals("empty")) u.fcmToken = fcm;
            c.note("fcm", fcm).note("userKey", key.substring(0, 8) + "...");
            JsonObject o = ok("Welcome back, " + u.name + ".");
            JsonObject user = new JsonObject();
            user.addProperty("name", u.name);
            user.addProperty("surname", u.surname);
            user.addProperty("gender", u.gender);
            user.addProperty("avatar256", avatarPath(u, 256));
            user.addProperty("avatar512", avatarPath(u, 512));
            user.addProperty("email", u.email);
            o.add("user", user);
            o.addProperty("userSecret", u.secret);
            o.addProperty("userKey", key);
            o.addProperty("userKeyR", keyR);
            return o;
        });
        routes.put("api/AccountAuth/LoginIsValidPost", c -> {
            User u = auth(c);
            boolean valid = usValue(c).equals(u.secret);
            c.note("secret", valid ? "matches" : "differs");
            JsonObject o = ok(valid ? "The sign-in of " + u.email + " is valid." : "The user secret does not belong to this sign-in.");
            o.addProperty("isValid", valid);
            return o;
        });
        routes.put("api/Account/ForgotPasswordPost", c -> {
            User u = find(c, c.dec("IdentityType"), c.dec("Identity"), c.dec("PhoneNumberCountryDialCode"));
            c.note("code", newResetCode(u));
            return ok("A password reset code was sent to " + contact(u) + ".");
        });
        routes.put("api/Account/ResetPasswordGetCodePost", c -> {
            User u = find(c, c.dec("IdentityType"), c.dec("Identity"), c.dec("PhoneNumberCountryDialCode"));
            String code = newResetCode(u);
            c.note("code", code);
            JsonObject o = ok("A reset code was issued for " + contact(u) + ".");
            o.addProperty("code", code);
            return o;
        });
        routes.put("api/Account/ResetPasswordPost", c -> {
            User u = find(c, c.dec("IdentityType"), c.dec("Identity"), c.dec("PhoneNumberCountryDialCode"));
            String code = c.dec("Code"), password = c.dec("Password");
            c.note("code", code);
            if (code.isEmpty() || !code.equals(resetCodes.get(u.id))) throw new Refusal(400, "invalid_code", "The reset code is not valid, please request a new one.");
            if (password.isEmpty() || !password.equals(c.dec("ConfirmPassword"))) throw new Refusal(400, "password_mismatch", "The new password and its confirmation do not match.");
            u.password = password;
            resetCodes.remove(u.id);
            return ok("The password of " + contact(u) + " has been reset, you can sign in now.");
        });
        routes.put("api/Account/SendAccountEmailReconfirmationPost", c -> {
            User u = find(c, "email", c.dec("Email"), "");
            if (u.emailConfirmed) throw new Refusal(400, "confirmed_email", "The email address " + u.email + " is already confirmed.");
            JsonObject o = ok("A confirmation email was sent to " + u.email + ".");
            o.addProperty("status", "success");
            o.addProperty("error", "");
            o.addProperty("message", "A confirmation email was sent to " + u.email + ".");
            return o;
        });
        // endregion

        // region Profile
        routes.put("api/Profile/GetUserAccountProfileDetailsPost", c -> {
            User u = auth(c);
            JsonObject account = new JsonObject(), personal = new JsonObject(), gender = new JsonObject(), iid = new JsonObject();
            account.addProperty("email", u.email);
            account.addProperty("isPendingEmailChangeRequest", u.pendingEmail != null);
            account.addProperty("phoneNumberValue", u.phoneNumber);
            account.addProperty("phoneNumberCountryDialCode", u.phoneDialCode);
            account.addProperty("phoneNumberCountryCode", u.phoneCountryCode);
            account.addProperty("isPendingPhoneNumberChangeRequest", false);
            boolean hasId = u.idNumber != null && !u.idNumber.isEmpty();
            iid.addProperty("iidIsVerified", false);
            iid.addProperty("iidProvidedVerification", false);
            iid.addProperty("iidStatus", hasId ? "Not verified" : "Not provided");
            iid.addProperty("iidValueForDisplay", hasId ? u.idNumber : "");
            iid.add("listOfReviewFiles", new JsonArray());
            gender.addProperty("selectedGender", u.gender);
            JsonArray options = new JsonArray();
            options.add("male");
            options.add("female");
            gender.add("listOfGenderOptions", options);
            personal.addProperty("avatar", avatarPath(u, 512));
            personal.add("i", iid);
            personal.addProperty("name", u.name);
            personal.addProperty("surname", u.surname);
            personal.add("genderSettings", gender);
            JsonObject o = ok("Profile of " + u.name + " " + u.surname + ".");
            o.add("accountDetails", account);
            o.add("personalDetails", personal);
            return o;
        });
        routes.put("api/Profile/RequestUserEmailChangePost", c -> {
            User u = auth(c);
            String email = c.dec("NewEmail").trim().toLowerCase();
            c.note("newEmail", email);
            if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Refusal(400, "invalid_request", "Provide a valid email address.");
            if (email.equalsIgnoreCase(u.email)) throw new Refusal(400, "same_email", "That is already your email address.");
            if (users.stream().anyMatch(x -> email.equalsIgnoreCase(x.email))) throw new Refusal(400, "email_exists", "The email address " + email + " is used by another account.");
            u.pendingEmail = email;
            return ok("A confirmation link was sent to " + email + ", your email changes once it is confirmed.");
        });
        routes.put("api/Profile/ChangePasswordPost", c -> {
            User u = auth(c);
            String current = c.dec("CurrentPassword"), next = c.dec("NewPassword");
            if (!current.equals(u.password)) throw new Refusal(400, "invalid_password", "The current password is not correct.");
            if (next.isEmpty() || !next.equals(c.dec("ConfirmPassword"))) throw new Refusal(400, "password_mismatch", "The new password and its confirmation do not match.");
            u.password = next;
            return ok("The password of " + contact(u) + " has been changed.");
        });
        routes.put("api/Profile/RequestUserIDNumberChangePost", c -> {
            User u = auth(c);
            String id = c.dec("NewIdNumber").trim();
            c.note("idNumber", id);
            if (!id.matches("[0-9]{13}")) throw new Refusal(400, "invalid_request", "An ID number has 13 digits.");
            u.idNumber = id;
            return ok("The ID number " + id + " was set on your account.");
        });
        routes.put("api/Profile/RemoveUserCurrentIDNumberSetPost", c -> {
            User u = auth(c);
            if (u.idNumber == null || u.idNumber.isEmpty()) throw new Refusal(404, "nodata", "No ID number is set on your account.");
            c.note("idNumber", u.idNumber);
            u.idNumber = null;
            return ok("The ID number was removed from your account.");
        });
        routes.put("api/Profile/UpdateFCMTokenPost", c -> {
            // FirebaseService sends no user keys: without them the SKA's user secret names the user.
            String key = c.ex.getRequestHeaders().getFirst("at_cp"), secret = usValue(c);
            User u = key != null || secret.isEmpty() ? auth(c) : users.stream().filter(x -> secret.equals(x.secret)).findFirst().orElse(null);
            if (u == null) throw new Refusal(401, "unauthorized", "Your session is not valid, please sign in again.");
            u.fcmToken = c.dec("FCMToken");
            c.note("user", u.id).note("fcm", u.fcmToken);
            return ok("The notification token of " + contact(u) + " was updated.");
        });
        // endregion

        // region Hardware
        routes.put("api/Hardware/CheckDeviceExistPost", c -> {
            auth(c);
            String ma = c.dec("MA");
            c.note("MA", ma);
            for (User u : users) for (Band b : u.bands)
                if (macKey(b.mac).equals(macKey(ma)) || b.name.equalsIgnoreCase(ma.trim())) {
                    JsonObject o = ok("Device " + b.name + " was found.");
                    o.addProperty("ma", b.mac);
                    o.addProperty("name", b.name);
                    return o;
                }
            JsonObject o = new JsonObject();
            o.add("response", details("nodata", 200, "nodata", "Device " + ma + " was not found."));
            return o;
        });
        routes.put("api/Hardware/GetUserAssignedDevicesPost", c -> {
            User u = auth(c);
            JsonArray list = new JsonArray();
            for (Band b : u.bands) {
                JsonObject d = new JsonObject();
                d.addProperty("ma", b.mac);
                d.addProperty("name", b.name);
                list.add(d);
            }
            c.note("bands", u.bands.size());
            JsonObject o = ok(u.bands.size() + " device(s) assigned to " + contact(u) + ".");
            o.add("listOfDevices", list);
            return o;
        });
        routes.put("api/Hardware/SetUserDeviceIsOnlineStatusPost", c -> {
            User u = auth(c);
            String mac = c.dec("DeviceMacAddress"), online = c.dec("IsOnline"), others = c.dec("DisconnectAllOtherDevicesForUser");
            String position = c.dec("Latitude") + "," + c.dec("Longitude");
            c.note("mac", mac).note("online", online).note("disconnectOthers", others).note("position", position);
            Band b = band(u, mac);
            if (b == null) throw new Refusal(404, "nodata", "Device " + mac + " is not assigned to your account.");
            if (Boolean.parseBoolean(others)) for (Band x : u.bands) x.online = false;
            b.online = Boolean.parseBoolean(online);
            b.position = position;
            b.seenOn = new Date().toString();
            return ok("Device " + b.name + " is now " + (b.online ? "online" : "offline") + " at " + position + ".");
        });
        // endregion

        // region Hits
        routes.put("api/Hits/UserHealthReadingPost", c -> {
            User u = auth(c);
            String mac = c.dec("DeviceMacAddress");
            c.note("mac", mac).note("selector", c.dec("SelectorId")).note("position", c.dec("Latitude") + "," + c.dec("Longitude"));
            Band b = band(u, mac);
            if (b == null) throw new Refusal(404, "nodata", "User health data not found for device " + mac + " on this account.");
            int n = store(u, b.mac, c.body.getAsJsonArray("Data"));
            c.note("readings", n);
            return ok(n + " reading(s) from " + b.name + " were stored.");
        });
        routes.put("api/Hits/UserHealthReadingSync", c -> {
            User signedIn = auth(c);
            List<String> records = Layer1.records(c.dec("Items"));
            int parsed = 0, accepted = 0, stored = 0;
            for (String text : records) {
                try {
                    JsonObject rec = JsonParser.parseString(text).getAsJsonObject();
                    parsed++;
                    String mac = Layer1.decrypt(str(rec, "DeviceMacAddress"));
                    String[] pair = pairs.get(Layer1.decrypt(str(rec, "Token")));
                    User owner = pair == null ? signedIn : byId(Integer.parseInt(pair[1]));
                    Band b = mac == null ? null : band(owner, mac);
                    c.note("record", mac + (b == null ? "(not the user's)" : ""));
                    if (b == null) continue;
                    accepted++;
                    stored += store(owner, b.mac, rec.getAsJsonArray("Data"));
                } catch (RuntimeException bad) {
                    c.note("record", "unreadable");
                }
            }
            c.note("records", records.size()).note("readings", stored);
            if (parsed == 0) throw new Refusal(400, "invalid_request", "The sync file holds no readable record.");
            if (accepted == 0) throw new Refusal(404, "nodata", "User health data not found for the devices of this sync file.");
            return ok(stored + " reading(s) from " + accepted + " of " + records.size() + " record(s) were synced.");
        });
        routes.put("api/Hits/GetBeforeAndAfterTemperatureDates", c -> {
            User u = auth(c);
            String mac = c.dec("DeviceMacAddress"), date = c.dec("LatestTemperatureDate");
            c.note("mac", mac).note("date", date);
            Band b = band(u, mac);
            if (b == null) {
                JsonObject o = new JsonObject();
                o.add("response", details("nodata", 200, "nodata", "Device " + mac + " was not found."));
                return o;
            }
            String before = "", after = "";
            for (Reading r : readings) {
                if (r.userId != u.id || !macKey(r.mac).equals(macKey(b.mac)) || !"temperature_body".equals(r.type)
                        || !"true".equals(r.hasReading) || r.capturedOn == null || !r.capturedOn.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d")) continue;
                if (r.capturedOn.compareTo(date) <= 0 && r.capturedOn.compareTo(before) > 0) before = r.capturedOn;
                if (r.capturedOn.compareTo(date) >= 0 && (after.isEmpty() || r.capturedOn.compareTo(after) < 0)) after = r.capturedOn;
            }
            c.note("before", before.isEmpty() ? "none" : before).note("after", after.isEmpty() ? "none" : after);
            JsonObject o = ok("Temperature dates around " + date + " for " + b.name + ".");
            o.addProperty("beforeDateOfLatestTempDate", before);
            o.addProperty("afterDateOfLatestTempDate", after);
            return o;
        });
        // endregion

        routes.put("api/Error/StoreMobileAppErrorLogTextPost", c -> {
            User u = auth(c);
            String text = c.dec("Text");
            errorLogs.add(u.id + ": " + text);
            c.note("lines", text.isEmpty() ? 0 : text.split("\n").length).note("first", text.split("\n")[0]);
            JsonObject o = ok("The error log (" + text.length() + " characters) was stored.");
            o.addProperty("isProcessed", true);
            return o;
        });
    }

    /**
     * The server's own decryption of the app's Layer 1 scheme (see the top of the app's
     * EncryptionUtils). Alphabet: printable ASCII 32..126 without '\' and '~'; the i-th
     * plain character was moved forward by the alphabet position of KEY[i % KEY.length()]; "~hhhh"
     * stands for a character outside the alphabet.
     */
    static final class Layer1 {
        private static final String KEY = "N3tst4r#L1";
        private static final String ALPHABET;

        static {
            StringBuilder a = new StringBuilder();
            for (char c = 32; c <= 126; c++) if (c != '\\' && c != '~') a.append(c);
            ALPHABET = a.toString();
        }

        private Layer1() {
        }

        /** Decrypts a whole value; null stays null. */
        static String decrypt(String text) {
            if (text == null) return null;
            StringBuilder out = new StringBuilder();
            int[] pos = {0};
            while (pos[0] < text.length()) out.append(next(text, pos, out.length()));
            return out.toString();
        }

        /** Decodes the cipher character at pos[0] as plain character number index and moves pos on. */
        private static char next(String text, int[] pos, int index) {
            char c = text.charAt(pos[0]++);
            if (c == '~' && pos[0] + 4 <= text.length()) {
                pos[0] += 4;
                return (char) Integer.parseInt(text.substring(pos[0] - 4, pos[0]), 16);
            }
            int at = ALPHABET.indexOf(c), size = ALPHABET.length();
            if (at < 0) throw new IllegalArgumentException("not Layer1 text at " + (pos[0] - 1));
            return ALPHABET.charAt((at - ALPHABET.indexOf(KEY.charAt(index % KEY.length())) + size) % size);
        }

        /**
         * Splits text made of Layer1-encrypted JSON objects appended one after another (each one
         * encrypted from index 0, as a sync file holds them) and returns each object decrypted. Line
         * breaks end a record and are skipped; a position that does not open a record is skipped one
         * character at a time; a record cut short (by a line break, the end or a character that is not
         * Layer1 text) is returned as it is and reading goes on after it.
         */
        static List<String> records(String text) {
            List<String> out = new ArrayList<>();
            int[] pos = {0};
            while (pos[0] < text.length()) {
                char c = text.charAt(pos[0]);
                if (c == '\n' || c == '\r') { pos[0]++; continue; }
                int start = pos[0];
                StringBuilder rec = new StringBuilder();
                int depth = 0;
                boolean inString = false, escaped = false;
                try {
                    while (pos[0] < text.length() && text.charAt(pos[0]) != '\n' && text.charAt(pos[0]) != '\r') {
                        char d = next(text, pos, rec.length());
                        rec.append(d);
                        if (rec.length() == 1 && d != '{') break;
                        if (inString) {
                            if (escaped) escaped = false;
                            else if (d == '\\') escaped = true;
                            else if (d == '"') inString = false;
                        } else if (d == '"') inString = true;
                        else if (d == '{') depth++;
                        else if (d == '}' && --depth == 0) break;
                    }
                } catch (RuntimeException notCipher) {
                    // keeps what was read; reading goes on after the bad character
                }
                if (rec.length() > 0 && rec.charAt(0) == '{') out.add(rec.toString());
                else pos[0] = start + 1;
            }
            return out;
        }
    }
}
