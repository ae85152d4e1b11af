/*
 * Stand-in for the farm-account sync server (the API behind app.network.ApiService), which cannot be
 * had: a small HTTP server on this machine with an in-memory store. It serves signup and login with
 * bearer tokens, the farm profile and account settings, per-entity upload and paged download with
 * sync markers, deletions, avatar upload and logout. Every call except signup and login needs
 * "Authorization: Bearer <token>" and answers 401 {"message":"Unauthenticated."} without a valid one.
 *
 * Start: FarmServer.main([port [host]]), default 127.0.0.1:8080; the API lives under /api/ and the
 * endpoint paths are the ones app.network.ApiService names.
 */
package farmserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * An in-memory HTTP server that keeps users, login tokens, farms, synced records and avatar bytes
 * in plain maps. handle reads a request body and then runs route while holding this object's lock,
 * and the public store methods are synchronized on the same object. Requests and test calls
 * therefore never interleave. A single counter, sequence, numbers every stored change, deletion
 * and picture across all farms.
 */
public class FarmServer {

    /** The record kinds the app syncs, by their names in DeletedRecords. */
    public static final List<String> ENTITIES = Arrays.asList("expenseCategories", "incomeCategories", "fields",
            "crops", "cropVarieties", "plantings", "treatments", "tasks", "harvests", "incomes", "expenses");

    /** The path of a record kind's upload (POST) and download (GET) endpoint: cropVarieties -> crop-varieties. */
    static String pathOf(String entity) {
        // The regex puts a hyphen before each capital letter and the result is then lowercased, so
        // "expenseCategories" becomes "expense-Categories" and then "expense-categories".
        // Locale.ROOT keeps the lowercasing the same whatever the default locale is.
        return entity.replaceAll("([A-Z])", "-$1").toLowerCase(Locale.ROOT);
    }

    /** Every permission label the app knows (WalletApplication.*PermissionLabel); owners get all. */
    private static final String ALL_PERMISSIONS = String.join(",", "View & Add Crops", "View & Add Fields",
            "View & Add Plantings", "View & Add Harvests", "View & Add Treatments", "View & Add Other Tasks",
            "View & Add Farm Setup", "View & Add Income", "View & Add Expenses", "Edit Records",
            "View Field Status Report", "View Transactions Report", "View Tasks Report", "View Harvests Report",
            "View Treatments Report", "View Plantings Report", "Export Reports");

    /** How long a login token stays valid. */
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Each signup creates one farm. records is keyed by kind and then by uid, and its
     * LinkedHashMap keeps each kind in write order.
     */
    static class Farm {
        String id;
        String name;
        String contact;
        String country;
        /**
         * This stays USD unless signup or account settings supply a code of exactly three capital
         * letters.
         */
        String currency = "USD";
        /**
         * A null value means the farm has no subscription; profile then sends an empty status.
         */
        LocalDate subscriptionEnd;
        /** entity -> uid -> stored record */
        final Map<String, LinkedHashMap<String, Stored>> records = new HashMap<>();
        /** entity -> deletions, in the order they happened */
        final Map<String, List<Stored>> deletions = new HashMap<>();

        /**
         * The end day itself still counts as active. When subscriptionEnd equals today, isAfter is
         * false and the result is true; from the next day it is false. The date comes from the
         * system default time zone.
         */
        boolean subscriptionActive() {
            return subscriptionEnd != null && !LocalDate.now().isAfter(subscriptionEnd);
        }
    }

    /**
     * A record together with the sequence number it was given when written. Deletions reuse this
     * class with json set to null.
     */
    static class Stored {
        final String uid;
        final JsonObject json;
        final long seq;

        Stored(String uid, JsonObject json, long seq) {
            this.uid = uid;
            this.json = json;
            this.seq = seq;
        }
    }

    /**
     * login compares the password with String.equals against the value stored at signup.
     */
    static class User {
        String email;
        String password;
        String name;
        String role;
        boolean superUser;
        String status = "Active";
        String avatar = "";
        /**
         * Nothing in this class changes this field, so every user carries all the labels.
         */
        String permissions = ALL_PERMISSIONS;
        Farm farm;
    }

    /**
     * expiresAt is not final so that expireTokens can set it to 0, which makes the time check in
     * route fail.
     */
    static class Token {
        final User user;
        long expiresAt;

        Token(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /**
     * Keys are lowercased emails, as put by signup and looked up by userByEmail and login.
     */
    private final Map<String, User> users = new HashMap<>();
    /**
     * Keys are the 48-character hex strings made by session.
     */
    private final Map<String, Token> tokens = new HashMap<>();
    /**
     * Keys are paths without a leading slash, the same strings that are stored in User.avatar.
     */
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** Source of the sync markers: every stored change and deletion takes the next number. */
    private long sequence = 0;
    /**
     * Used only to number farm ids: farm-1, farm-2, and so on.
     */
    private int farmCount = 0;
    /** Largest number of records in one download page. */
    private final int pageSize = 200;
    /**
     * This stays null until start runs, which is why stop checks it.
     */
    private HttpServer server;

    // ------------------------------------------------------------------ life cycle

    /** Starts listening on host:port (port 0 = any free port) and returns this server. */
    public FarmServer start(String host, int port) throws IOException {
        // A backlog of 0 lets the system choose its default queue length.
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        // Routing is serialized on this object's lock in handle, so the four threads overlap only
        // while reading request bodies and writing replies.
        server.setExecutor(Executors.newFixedThreadPool(4));
        // One context catches every path, so both /avatars/ and /api/ requests reach handle and
        // route.
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        // If start was given port 0, this returns the port the system actually picked.
        return server.getAddress().getPort();
    }

    /** The base URL the app's API setting should hold, e.g. http://127.0.0.1:8080/api/ */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + getPort() + "/api/";
    }

    public void stop() {
        // The executor is the fixed pool set in start, so the cast on the next line holds.
        // shutdownNow stops its non-daemon threads, which would otherwise keep the JVM running
        // after stop(0).
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    public static void main(String[] args) throws IOException {
        // A non-numeric port throws NumberFormatException before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        FarmServer farmServer = new FarmServer().start(host, port);
        // main returns at this point; the pool threads keep the process alive.
        System.out.println("Farm server stand-in listening on " + farmServer.getBaseUrl() + " (Ctrl-C stops it)");
    }

    // ------------------------------------------------------------------ store access (also for tests)

    /** Deletes a record of the user's farm, as the web app would; devices learn it from the deletions call. */
    public synchronized boolean deleteRecord(String email, String entity, String uid) {
        // An unknown email or record kind throws IllegalArgumentException from the helpers rather
        // than returning false.
        Farm farm = userByEmail(email).farm;
        Stored removed = entityRecords(farm, entity).remove(uid);
        if (removed == null) {
            return false;
        }
        // The deletion takes the next sequence number, so a deletions call whose marker is older
        // lists this uid. A uid that is uploaded and deleted again appears once per deletion.
        farm.deletions.computeIfAbsent(entity, k -> new ArrayList<>()).add(new Stored(uid, null, ++sequence));
        return true;
    }

    /** The stored records of one kind, as JSON objects, in upload order. */
    public synchronized List<JsonObject> getRecords(String email, String entity) {
        List<JsonObject> list = new ArrayList<>();
        for (Stored stored : entityRecords(userByEmail(email).farm, entity).values()) {
            // Returning deep copies means a caller that edits the result leaves the stored JSON
            // unchanged.
            list.add(stored.json.deepCopy());
        }
        return list;
    }

    /** Ends every token of the user at once, as a lapsed session would. */
    public synchronized void expireTokens(String email) {
        for (Token token : tokens.values()) {
            if (token.user.email.equalsIgnoreCase(email)) {
                // Zero is earlier than any current time, so route answers 401. The token stays in
                // the map.
                token.expiresAt = 0;
            }
        }
    }

    /** Sets the last day of the farm's web subscription (null = none). */
    public synchronized void setSubscriptionEnd(String email, LocalDate end) {
        // This only changes what later profile replies report; existing tokens are left alone.
        userByEmail(email).farm.subscriptionEnd = end;
    }

    private User userByEmail(String email) {
        // Lowercasing matches the keys that signup stores.
        User user = users.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            throw new IllegalArgumentException("No such user: " + email);
        }
        return user;
    }

    private LinkedHashMap<String, Stored> entityRecords(Farm farm, String entity) {
        // The check comes before computeIfAbsent, so only the kinds listed in ENTITIES ever get a
        // map.
        if (!ENTITIES.contains(entity)) {
            throw new IllegalArgumentException("Unknown record kind: " + entity);
        }
        return farm.records.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    // ------------------------------------------------------------------ HTTP

    static class Reply {
        final int code;
        final String body;
        final String contentType;
        final byte[] bytes;

        /**
         * A JsonElement is written through toString as compact JSON; any other object goes through
         * Gson.
         */
        Reply(int code, Object body, Gson gson) {
            this.code = code;
            this.body = body instanceof JsonElement ? body.toString() : gson.toJson(body);
            this.contentType = "application/json; charset=utf-8";
            this.bytes = null;
        }

        /**
         * Binary replies are used only for avatar pictures and always carry status 200.
         */
        Reply(byte[] bytes, String contentType) {
            this.code = 200;
            this.body = null;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private Reply json(int code, Object body) {
        return new Reply(code, body, gson);
    }

    private Reply message(int code, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return json(code, object);
    }

    /**
     * The body is read before the lock is taken, so a slow upload does not block other requests
     * from being routed.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (BadRequest e) {
            reply = message(422, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = message(500, "Server error.");
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // HttpServer treats a length of 0 as chunked. Every reply here has bytes: message bodies
        // are never empty, and pictures are stored only when they are non-empty.
        exchange.sendResponseHeaders(reply.code, out.length);
        // Closing the response stream completes the exchange.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Being unchecked lets the parsing helpers throw it from anywhere inside route without
     * declaring it.
     */
    static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private Reply route(HttpExchange exchange, byte[] body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (method.equals("GET") && path.startsWith("/avatars/")) {
            // substring(1) removes the leading slash so the path matches a key such as
            // "avatars/a_b-7.img". No token is needed for this.
            byte[] picture = pictures.get(path.substring(1));
            return picture == null ? message(404, "Not found.") : new Reply(picture, "image/*");
        }
        if (!path.startsWith("/api/")) {
            return message(404, "Not found.");
        }
        String route = path.substring("/api/".length());
        // Dropping a trailing slash makes "profile/" route the same way as "profile".
        if (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }

        // open endpoints
        if (method.equals("POST") && route.equals("register")) {
            // Signup and login accept either a form-encoded or a JSON body; see parseForm.
            return signup(parseForm(exchange, body));
        }
        if (method.equals("POST") && route.equals("login")) {
            return login(parseForm(exchange, body));
        }

        // everything else needs a valid token
        String tokenText = bearerToken(exchange.getRequestHeaders().getFirst("Authorization"));
        Token token = tokenText == null ? null : tokens.get(tokenText);
        // Expired tokens stay in the map but are refused here, as are missing ones and any header
        // not starting with "Bearer ".
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            return message(401, "Unauthenticated.");
        }
        User user = token.user;

        // The switch key joins the method and the route, for example "POST account/settings".
        switch (method + " " + route) {
            case "GET profile":
                return json(200, profile(user));
            // This answers exactly as GET does and does not read the request body.
            case "POST profile":
                return json(200, profile(user));
            case "POST account/settings":
                return accountSettings(user, parseObject(body));
            case "GET deletions":
                return deletions(user, query);
            case "POST profile/picture":
                return picture(user, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "POST logout":
                // Only the token sent with this request is removed; the user's other tokens stay
                // valid.
                tokens.remove(tokenText);
                return message(200, "Logged out.");
            default:
                break;
        }
        // Each kind's route is compared with pathOf, so "crop-varieties" maps to cropVarieties.
        // Methods other than POST and GET fall through to 404.
        for (String entity : ENTITIES) {
            if (route.equals(pathOf(entity))) {
                if (method.equals("POST")) {
                    // The body must be a JSON array. Malformed JSON or a non-array body throws a
                    // runtime exception from Gson, which handle turns into 500.
                    return upload(user, entity, JsonParser.parseString(text(body)).getAsJsonArray());
                }
                if (method.equals("GET")) {
                    return download(user, entity, query);
                }
            }
        }
        return message(404, "Not found.");
    }

    // ------------------------------------------------------------------ accounts

    private Reply signup(JsonObject request) {
        String email = required(request, "email").toLowerCase(Locale.ROOT);
        String password = required(request, "password");
        // The length is checked after trimming, so "  abc  " counts as 3 characters and is
        // rejected.
        if (password.length() < 6) {
            throw new BadRequest("The password must be at least 6 characters.");
        }
        if (users.containsKey(email)) {
            throw new BadRequest("The email has already been taken.");
        }
        Farm farm = new Farm();
        // The counter advances before farmName and name are checked, so a signup that fails those
        // checks still uses up an id.
        farm.id = "farm-" + (++farmCount);
        farm.name = required(request, "farmName");
        farm.contact = optional(request, "farmContact");
        farm.country = optional(request, "farmCountry");
        String currency = optional(request, "currencyCode");
        // "EUR" is accepted; "eur" or "EURO" leave the farm on USD without an error.
        if (currency != null && currency.matches("[A-Z]{3}")) {
            farm.currency = currency;
        }

        User user = new User();
        user.email = email;
        user.password = password;
        user.name = required(request, "name");
        // Signup always makes the user the farm's owner and a superUser.
        user.role = "owner";
        user.superUser = true;
        user.farm = farm;
        // The user is stored only after every required field has passed, so a rejected signup
        // leaves no account behind.
        users.put(email, user);
        return json(200, session(user));
    }

    private Reply login(JsonObject request) {
        String email = required(request, "email").toLowerCase(Locale.ROOT);
        String password = required(request, "password");
        User user = users.get(email);
        if (user == null || !user.password.equals(password)) {
            return message(401, "These credentials do not match our records.");
        }
        return json(200, session(user));
    }

    /** A new token plus who the user is: the body of a successful login or signup. */
    private JsonObject session(User user) {
        // 24 random bytes become 48 hex characters.
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            // For a Byte, %02x formats the unsigned 8-bit value, so -1 becomes "ff" and 10 becomes
            // "0a".
            token.append(String.format("%02x", b));
        }
        // Each login or signup adds a new token; earlier tokens stay valid until they expire or
        // log out.
        tokens.put(token.toString(), new Token(user, System.currentTimeMillis() + TOKEN_LIFETIME_MS));

        JsonObject session = new JsonObject();
        session.addProperty("token", token.toString());
        session.addProperty("superUser", user.superUser);
        session.add("profile", profile(user));
        return session;
    }

    private JsonObject profile(User user) {
        Farm farm = user.farm;
        JsonObject profile = new JsonObject();
        profile.addProperty("farmName", farm.name);
        profile.addProperty("farmContact", farm.contact);
        profile.addProperty("farmCountry", farm.country);
        profile.addProperty("userName", user.name);
        profile.addProperty("userStatus", user.status);
        profile.addProperty("userEmail", user.email);
        profile.addProperty("userAvatar", user.avatar);
        profile.addProperty("userRole", user.role);
        profile.addProperty("userPermissions", user.permissions);
        boolean active = farm.subscriptionActive();
        // The status is "" when there is no end date. Otherwise it is "Active" or "Expired", then
        // five underscores, then the end date in LocalDate's yyyy-MM-dd form.
        profile.addProperty("subscriptionStatus", farm.subscriptionEnd == null ? ""
                : (active ? "Active" : "Expired") + "_____" + farm.subscriptionEnd);
        profile.addProperty("subscriptionActive", active);
        profile.addProperty("defaultCurrency", farm.currency);
        return profile;
    }

    /** Owners set the farm's currency; the subscription token is not trusted for anything. */
    private Reply accountSettings(User user, JsonObject request) {
        String currency = optional(request, "currencyCode");
        // Only superUsers change the currency. A missing or invalid code is ignored, and the reply
        // is still 200 with the current profile.
        if (user.superUser && currency != null && currency.matches("[A-Z]{3}")) {
            user.farm.currency = currency;
        }
        return json(200, profile(user));
    }

    private Reply picture(User user, String contentType, byte[] body) {
        // The picture is taken from the multipart part whose name is exactly "picture".
        byte[] picture = multipartPart(contentType, body, "picture");
        if (picture == null || picture.length == 0) {
            throw new BadRequest("The picture field is required.");
        }
        String path = "avatars/" + user.email.replaceAll("[^A-Za-z0-9]", "_") + "-" + (++sequence) + ".img";
        pictures.put(path, picture);
        // The new path is sent back through profile's userAvatar and served by the /avatars/
        // branch of route.
        user.avatar = path;
        JsonObject reply = new JsonObject();
        reply.addProperty("picture", path);
        return json(200, reply);
    }

    // ------------------------------------------------------------------ sync

    /** Stores (or replaces) each record by its uid and answers success per uid. */
    private Reply upload(User user, String entity, JsonArray records) {
        LinkedHashMap<String, Stored> store = entityRecords(user.farm, entity);
        JsonArray results = new JsonArray();
        for (JsonElement element : records) {
            // An element that is not an object throws and the request ends with 500. Records
            // stored earlier in the same array remain stored.
            JsonObject record = element.getAsJsonObject();
            String uid = optional(record, "uid");
            JsonObject result = new JsonObject();
            result.addProperty("id", uid);
            // A missing or empty uid gives success false, and its id is then JSON null.
            result.addProperty("success", uid != null && !uid.isEmpty());
            if (uid != null && !uid.isEmpty()) {
                // Removing before putting moves a replaced record to the end of the LinkedHashMap;
                // put alone would keep its old position. The write order is what getRecords
                // returns.
                store.remove(uid);
                store.put(uid, new Stored(uid, record, ++sequence));
            }
            results.add(result);
        }
        return json(200, results);
    }

    /**
     * Records changed after the marker. On a first sync the uids the device already holds are left
     * out, so each page brings new ones; the last page carries the marker to send next time.
     */
    private Reply download(User user, String entity, Map<String, String> query) {
        long after = marker(query.get("marker"));
        boolean firstSync = "true".equalsIgnoreCase(query.get("isFirstSync"));
        Set<String> held = new HashSet<>();
        // syncedIds is read only on a first sync. Quotes and spaces are stripped from each entry,
        // so "'a', 'b'" gives a and b.
        if (firstSync && query.get("syncedIds") != null) {
            for (String uid : query.get("syncedIds").split(",")) {
                held.add(uid.trim().replace("'", ""));
            }
        }
        List<Stored> changed = new ArrayList<>();
        for (Stored stored : entityRecords(user.farm, entity).values()) {
            // Only records written after the marker are kept. Because sequence numbers start at 1,
            // a marker of 0 keeps every record.
            if (stored.seq > after && !held.contains(stored.uid)) {
                changed.add(stored);
            }
        }
        // Sorting by sequence number puts pages in write order, oldest first.
        changed.sort((a, b) -> Long.compare(a.seq, b.seq));

        // Only a first sync can page: later syncs send the same marker for every page.
        boolean lastPage = !firstSync || changed.size() <= pageSize;
        List<Stored> page = lastPage ? changed : changed.subList(0, pageSize);
        JsonArray out = new JsonArray();
        for (Stored stored : page) {
            out.add(stored.json);
        }
        JsonObject reply = new JsonObject();
        reply.add("records", out);
        reply.addProperty("lastPage", lastPage);
        // The marker is the global counter, not the highest number in this page. If the records
        // have numbers 3 and 5 while sequence is 9, the reply says "9", and the next call with 9
        // returns only writes numbered above 9. The lock keeps sequence from moving while the
        // reply is built.
        reply.addProperty("syncMarker", String.valueOf(sequence));
        return json(200, reply);
    }

    /** The uids deleted after the marker, one list per record kind (all present, maybe empty). */
    private Reply deletions(User user, Map<String, String> query) {
        long after = marker(query.get("marker"));
        JsonObject reply = new JsonObject();
        for (String entity : ENTITIES) {
            JsonArray list = new JsonArray();
            // Kinds that never had a deletion give an empty list, so every kind in ENTITIES is
            // present in the reply.
            for (Stored deletion : user.farm.deletions.getOrDefault(entity, new ArrayList<>())) {
                if (deletion.seq > after) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", deletion.uid);
                    list.add(item);
                }
            }
            reply.add(entity, list);
        }
        reply.addProperty("syncMarker", String.valueOf(sequence));
        return json(200, reply);
    }

    /**
     * A missing, empty or non-numeric marker gives 0, which means everything since the server
     * started.
     */
    private static long marker(String marker) {
        if (marker == null || marker.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(marker);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ parsing helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * An empty body gives an empty object, so account settings sent with no body change nothing. A
     * body that is not a JSON object gives 422.
     */
    private static JsonObject parseObject(byte[] body) {
        String text = text(body).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new BadRequest("The request body must be a JSON object.");
        }
    }

    /** A form-encoded (or JSON) request body as a JSON object of strings. */
    private static JsonObject parseForm(HttpExchange exchange, byte[] body) {
        // Only a Content-Type starting with application/json is parsed as JSON. Anything else is
        // decoded as a&b=c pairs, so every value arrives as a string.
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/json")) {
            return parseObject(body);
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, String> field : parseQuery(text(body)).entrySet()) {
            object.addProperty(field.getKey(), field.getValue());
        }
        return object;
    }

    private static String optional(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // An object or array value makes getAsString throw, which handle reports as 500.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String required(JsonObject object, String name) {
        String value = optional(object, name);
        // A blank value counts as missing, and the value returned is trimmed.
        if (value == null || value.trim().isEmpty()) {
            throw new BadRequest("The " + name + " field is required.");
        }
        return value.trim();
    }

    private static String bearerToken(String header) {
        // The scheme must be exactly "Bearer " with that capitalization; the token after it is
        // trimmed.
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return header.substring("Bearer ".length()).trim();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        // "a=1&b" gives {a:"1", b:""}. A repeated key keeps its last value, and URLDecoder turns
        // "+" into a space.
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        // Quotes around the boundary are removed and any parameter after ";" is cut off, so
        // boundary="xyz"; charset=x becomes xyz.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        // ISO-8859-1 turns each character into exactly one byte, so the boundary text can be
        // searched for byte by byte.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            // The 2 skips the CRLF that ends the delimiter line. After the closing "--boundary--"
            // no blank line follows, so the header search fails and the method returns null.
            int headersStart = start + delimiter.length + 2; // skip CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, delimiter, headersEnd);
            if (next < 0) {
                return null;
            }
            // The match is on the exact quoted name, so name="picture" matches but name="pictures"
            // does not.
            if (headers.contains("name=\"" + name + "\"")) {
                int dataStart = headersEnd + 4;
                // The 2 drops the CRLF before the next delimiter. Math.max keeps the range from
                // going negative for a malformed part, which then gives an empty array.
                int dataEnd = next - 2; // the CRLF before the delimiter
                return Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            }
            start = next;
        }
        return null;
    }

    /**
     * A plain scan that returns the first match at or after from. If the pattern is longer than
     * the data, the loop bound is negative and the result is -1.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
