/*
 * Replacement of the app's backend for local runs and tests. It serves the paths the app's
 * ApiService calls, at the root (e.g. /auth/login), and keeps everything in memory, per user:
 * accounts with salted password hashes, HS256 access tokens with an expiry, categories, products,
 * shortage items, khata parties and transactions with balances and totals, the dashboard, a trial
 * and paid subscription with Razorpay-style orders and signature checks, and chat history.
 * The AI chat model is not rebuilt: a chat reply is plain text made from the message received.
 * Settings (keys, secrets, trial length, token lifetime, plan prices) are in backend.properties.
 */
package store.baniyas.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public final class BackendServer {
    private static final Properties SETTINGS = loadSettings();
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CURRENCY = "INR";

    private HttpServer http;
    private ExecutorService executor;
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();

    /** One account and everything it owns. Collections keep creation order. */
    private static final class User {
        String id, name, email, phone, salt, passwordHash;
        final Map<String, JsonObject> categories = new LinkedHashMap<>();
        final Map<String, JsonObject> products = new LinkedHashMap<>();
        final Map<String, JsonObject> shortage = new LinkedHashMap<>();
        final Map<String, JsonObject> parties = new LinkedHashMap<>();
        final Map<String, JsonObject> transactions = new LinkedHashMap<>();
        final List<JsonObject> chat = new ArrayList<>();
        final List<JsonObject> payments = new ArrayList<>(); // newest first
        Instant lastChatAt = Instant.EPOCH;
        // Subscription: a trial until the first verified payment.
        String planType;
        double amount;
        Instant startDate, endDate;
    }

    private static final class Order {
        String id, userId, planType;
        long amountPaise;
        boolean paid;
    }

    private record Reply(int status, JsonElement body) {
    }

    private static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Saves a request body as a record under the given id; old is the stored record or null. */
    private interface Saver {
        JsonObject save(JsonObject body, String id, JsonObject old);
    }

    // ── Start, stop, settings ────────────────────────────────────────────────

    /** Listens on 127.0.0.1:port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.listen(port);
        return server;
    }

    /** Listens (again, after stop) on 127.0.0.1:port, keeping the data it holds. */
    public void listen(int port) throws IOException {
        executor = Executors.newFixedThreadPool(4);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Stops listening, so the server is unreachable until listen is called. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static String keyId() {
        return setting("razorpay.keyId");
    }

    public static String keySecret() {
        return setting("razorpay.keySecret");
    }

    /** An access token for userId that expires at expEpochSeconds (may be in the past). */
    public static String makeToken(String userId, long expEpochSeconds) {
        return Jwt.sign(userId, expEpochSeconds, jwtSecret());
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: BackendServer <port>");
            System.exit(2);
        }
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("Backend replacement listening on http://127.0.0.1:" + args[0] + "/");
    }

    private static Properties loadSettings() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.properties")) {
            if (in == null) throw new IllegalStateException("backend.properties is not on the class path");
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String setting(String key) {
        String value = SETTINGS.getProperty(key);
        if (value == null) throw new IllegalStateException("Missing setting " + key);
        return value.trim();
    }

    private static byte[] jwtSecret() {
        return setting("jwt.secret").getBytes(StandardCharsets.UTF_8);
    }

    // ── HTTP plumbing ────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] raw = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(method, path, query, auth, raw);
            }
        } catch (ApiException e) {
            reply = new Reply(e.status, message(e.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(500, message("Internal error: " + e));
        }
        byte[] bytes = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JsonObject parseBody(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) return element.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new ApiException(400, "Request body must be a JSON object");
    }

    private Reply route(String method, String path, Map<String, String> query, String auth, byte[] raw) {
        String route = method + " " + path;
        switch (route) {
            case "POST auth/register": return register(parseBody(raw));
            case "POST auth/login": return login(parseBody(raw));
            case "POST auth/logout": return ok(status(true, "Logged out"));
            default: break;
        }
        User u = authenticate(auth);
        String[] s = path.split("/");
        String id = s.length == 2 ? s[1] : null;
        Reply reply = s.length > 3 ? null : switch (s[0]) {
            case "auth" -> route.equals("GET auth/profile") ? ok(userJson(u)) : null;
            case "users" -> "me".equals(id) ? me(u, method, raw) : null;
            case "dashboard" -> route.equals("GET dashboard") ? ok(dashboard(u)) : null;
            case "categories" -> s.length > 2 ? null : categories(u, method, id, query, raw);
            case "products" -> s.length > 2 ? null : products(u, method, id, query, raw);
            case "shortage" -> s.length > 2 ? null : shortage(u, method, id, query, raw);
            case "khata" -> khata(u, method, s, query, raw);
            case "subscriptions" -> route.equals("GET subscriptions/current") ? ok(subscriptionJson(u)) : null;
            case "payments" -> payments(u, route, raw);
            case "chat" -> chat(u, route, query, raw);
            default -> null;
        };
        if (reply == null) throw new ApiException(404, "No route for " + method + " /" + path);
        return reply;
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private static JsonObject status(boolean success, String text) {
        JsonObject body = message(text);
        body.addProperty("success", success);
        return body;
    }

    // ── Body fields ──────────────────────────────────────────────────────────

    private static JsonPrimitive primitive(JsonObject body, String key) {
        JsonElement element = body.get(key);
        if (element == null || element.isJsonNull()) return null;
        if (!element.isJsonPrimitive()) throw new ApiException(400, key + " has the wrong type");
        return element.getAsJsonPrimitive();
    }

    /** An optional text field; PATCH bodies are whole request objects, so absent means null. */
    private static String optText(JsonObject body, String key) {
        JsonPrimitive value = primitive(body, key);
        return value == null ? null : value.getAsString();
    }

    /** A required non-blank text field, kept from the stored record when the body leaves it out. */
    private static String text(JsonObject body, String key, JsonObject old) {
        String value = optText(body, key);
        if (value == null && old != null) return old.get(key).getAsString();
        if (value == null || value.isBlank()) throw new ApiException(400, key + " is required");
        return value.trim();
    }

    /** A required number, kept from the stored record when the body leaves it out. */
    private static double number(JsonObject body, String key, JsonObject old, boolean zeroAllowed) {
        JsonPrimitive value = primitive(body, key);
        if (value == null && old != null) return old.get(key).getAsDouble();
        if (value == null || !value.isNumber()) throw new ApiException(400, key + " must be a number");
        double number = value.getAsDouble();
        if (number < 0 || (!zeroAllowed && number == 0)) {
            throw new ApiException(400, key + (zeroAllowed ? " must not be negative" : " must be greater than 0"));
        }
        return number;
    }

    private static String str(JsonObject record, String key) {
        JsonElement element = record.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    // ── Records ──────────────────────────────────────────────────────────────

    private static String now() {
        return ISO.format(Instant.now());
    }

    /** 24 lowercase hex characters, the same form as the ids the app makes. */
    private static String newId() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /** The client's id from the body when it sends one, else a new one. */
    private static String clientId(JsonObject body, String key) {
        String id = optText(body, key);
        return id == null || id.isBlank() ? newId() : id.trim();
    }

    private static JsonObject newRecord(String idKey, String id, User u, JsonObject old) {
        String now = now();
        JsonObject record = new JsonObject();
        record.addProperty(idKey, id);
        record.addProperty("userId", u.id);
        record.addProperty("createdAt", old == null ? now : old.get("createdAt").getAsString());
        record.addProperty("updatedAt", now);
        return record;
    }

    private static JsonObject find(Map<String, JsonObject> map, String id, String what) {
        JsonObject record = map.get(id);
        if (record == null) throw new ApiException(404, what + " not found");
        return record;
    }

    private static JsonArray newestFirst(Collection<JsonObject> records, Predicate<JsonObject> filter,
                                         UnaryOperator<JsonObject> view) {
        List<JsonObject> list = new ArrayList<>(records);
        Collections.reverse(list);
        JsonArray array = new JsonArray();
        list.stream().filter(filter).map(view).forEach(array::add);
        return array;
    }

    private static Predicate<JsonObject> nameContains(String search) {
        if (search == null || search.isBlank()) return r -> true;
        String needle = search.trim().toLowerCase(Locale.ROOT);
        return r -> r.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * POST on the collection (id null) and GET, PATCH, DELETE on one record. A POST with an id
     * already stored (a replayed create) updates that record. Returns null for other methods.
     */
    private static Reply items(String method, String id, byte[] raw, Map<String, JsonObject> map, String what,
                               String idKey, boolean clientIds, Saver saver, UnaryOperator<JsonObject> view) {
        if (id == null) {
            if (!method.equals("POST")) return null;
            JsonObject body = parseBody(raw);
            String newId = clientIds ? clientId(body, idKey) : newId();
            JsonObject old = map.get(newId);
            JsonObject saved = saver.save(body, newId, old);
            map.put(newId, saved);
            return new Reply(old == null ? 201 : 200, view.apply(saved));
        }
        switch (method) {
            case "GET": return ok(view.apply(find(map, id, what)));
            case "PATCH": {
                JsonObject old = find(map, id, what);
                JsonObject saved = saver.save(parseBody(raw), id, old);
                map.put(id, saved);
                return ok(view.apply(saved));
            }
            case "DELETE": {
                JsonObject old = find(map, id, what);
                JsonObject shown = view.apply(old);
                map.remove(id);
                return ok(shown);
            }
            default: return null;
        }
    }

    // ── Auth and users ───────────────────────────────────────────────────────

    private Reply register(JsonObject body) {
        String name = text(body, "name", null);
        String email = text(body, "email", null).toLowerCase(Locale.ROOT);
        String phone = text(body, "phone", null);
        String password = optText(body, "password");
        if (password == null || password.isEmpty()) throw new ApiException(400, "password is required");
        if (usersByEmail.containsKey(email)) throw new ApiException(409, "An account with this email already exists");
        User u = new User();
        u.id = newId();
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.salt = newId();
        u.passwordHash = hash(u.salt, password);
        u.startDate = Instant.now();
        u.endDate = u.startDate.plus(Duration.ofDays(Long.parseLong(setting("trial.days"))));
        usersById.put(u.id, u);
        usersByEmail.put(email, u);
        return new Reply(201, status(true, "Registration successful"));
    }

    private Reply login(JsonObject body) {
        String email = optText(body, "email");
        String password = optText(body, "password");
        User u = email == null ? null : usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (u == null || password == null || !MessageDigest.isEqual(
                hash(u.salt, password).getBytes(StandardCharsets.UTF_8),
                u.passwordHash.getBytes(StandardCharsets.UTF_8))) {
            throw new ApiException(401, "Invalid email or password");
        }
        long exp = Instant.now().getEpochSecond() + Long.parseLong(setting("jwt.lifetimeSeconds"));
        JsonObject reply = new JsonObject();
        reply.addProperty("accessToken", makeToken(u.id, exp));
        reply.add("user", userJson(u));
        return ok(reply);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(salt.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(sha.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private User authenticate(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            throw new ApiException(401, "Missing bearer token");
        }
        String subject = Jwt.verify(header.substring(7).trim(), jwtSecret());
        User u = subject == null ? null : usersById.get(subject);
        if (u == null) throw new ApiException(401, "Invalid or expired token");
        return u;
    }

    private static JsonObject userJson(User u) {
        JsonObject json = new JsonObject();
        json.addProperty("id", u.id);
        json.addProperty("name", u.name);
        json.addProperty("email", u.email);
        json.addProperty("phone", u.phone);
        return json;
    }

    private static Reply me(User u, String method, byte[] raw) {
        if (method.equals("GET")) return ok(userJson(u));
        if (!method.equals("PATCH")) return null;
        JsonObject body = parseBody(raw);
        if (body.has("name")) u.name = text(body, "name", null);
        if (body.has("phone")) u.phone = Objects.toString(optText(body, "phone"), "").trim();
        return ok(userJson(u));
    }

    // ── Dashboard and subscription ───────────────────────────────────────────

    private static JsonObject dashboard(User u) {
        double[] totals = khataTotals(u);
        JsonObject data = new JsonObject();
        data.addProperty("totalProducts", u.products.size());
        data.addProperty("totalCategories", u.categories.size());
        data.addProperty("subscriptionStatus", subscriptionStatus(u));
        data.addProperty("subscriptionPlan", u.planType);
        long days = Duration.between(Instant.now(), u.endDate).toDays();
        data.addProperty("trialDaysRemaining", u.planType == null ? Math.max(0, days) : 0);
        data.addProperty("userName", u.name);
        data.addProperty("totalLenaHai", totals[0]);
        data.addProperty("totalDenaHai", totals[1]);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static String subscriptionStatus(User u) {
        if (!Instant.now().isBefore(u.endDate)) return "EXPIRED";
        return u.planType == null ? "TRIAL" : "ACTIVE";
    }

    private static JsonObject subscriptionJson(User u) {
        JsonObject json = new JsonObject();
        json.addProperty("type", u.planType == null ? "TRIAL" : "PAID");
        json.addProperty("status", subscriptionStatus(u));
        json.addProperty("planType", u.planType);
        json.addProperty("amount", u.amount);
        json.addProperty("currency", CURRENCY);
        json.addProperty("startDate", ISO.format(u.startDate));
        json.addProperty("endDate", ISO.format(u.endDate));
        return json;
    }

    private Reply payments(User u, String route, byte[] raw) {
        switch (route) {
            case "GET payments/history": {
                JsonArray history = new JsonArray();
                u.payments.forEach(history::add);
                return ok(history);
            }
            case "POST payments/create-order": {
                String planType = text(parseBody(raw), "planType", null).toUpperCase(Locale.ROOT);
                String price = SETTINGS.getProperty("plan." + planType + ".price");
                if (price == null) throw new ApiException(400, "Unknown plan type: " + planType);
                Order order = new Order();
                // Order ids are made here, as order_ and 14 random letters and digits, and not by
                // Razorpay's Orders API, so only this server's memory knows such an order.
                order.id = "order_" + randomAlnum(14);
                order.userId = u.id;
                order.planType = planType;
                order.amountPaise = new BigDecimal(price.trim()).movePointRight(2).longValueExact();
                orders.put(order.id, order);
                JsonObject reply = new JsonObject();
                reply.addProperty("orderId", order.id);
                reply.addProperty("key", keyId());
                reply.addProperty("amount", order.amountPaise);
                reply.addProperty("currency", CURRENCY);
                return ok(reply);
            }
            case "POST payments/verify": return verify(u, parseBody(raw));
            default: return null;
        }
    }

    /** Checks Razorpay's signature rule; only a valid payment of an unpaid order changes anything. */
    private Reply verify(User u, JsonObject body) {
        String orderId = Objects.toString(optText(body, "razorpayOrderId"), "");
        String paymentId = Objects.toString(optText(body, "razorpayPaymentId"), "");
        String signature = Objects.toString(optText(body, "razorpaySignature"), "");
        Order order = orders.get(orderId);
        if (order == null || !order.userId.equals(u.id)) return new Reply(400, status(false, "Unknown order"));
        if (order.paid) return new Reply(400, status(false, "Order is already paid"));
        String expected = HexFormat.of().formatHex(
                Jwt.hmacSha256(keySecret().getBytes(StandardCharsets.UTF_8), orderId + "|" + paymentId));
        if (paymentId.isEmpty() || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                signature.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))) {
            return new Reply(400, status(false, "Invalid payment signature"));
        }
        order.paid = true;
        u.planType = order.planType;
        u.amount = order.amountPaise / 100.0;
        u.startDate = Instant.now();
        u.endDate = u.startDate.plus(Duration.ofDays(Long.parseLong(setting("plan." + order.planType + ".days"))));
        JsonObject payment = new JsonObject();
        payment.addProperty("id", newId());
        payment.addProperty("planType", order.planType);
        payment.addProperty("amount", u.amount);
        payment.addProperty("currency", CURRENCY);
        payment.addProperty("status", "SUCCESS");
        payment.addProperty("razorpayOrderId", orderId);
        payment.addProperty("razorpayPaymentId", paymentId);
        payment.addProperty("createdAt", now());
        u.payments.add(0, payment);
        return ok(status(true, "Payment verified, " + order.planType + " plan active"));
    }

    private static String randomAlnum(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++) out.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return out.toString();
    }

    // ── Categories, products, shortage ───────────────────────────────────────

    private static Reply categories(User u, String method, String id, Map<String, String> query, byte[] raw) {
        if (id == null && method.equals("GET")) {
            return ok(newestFirst(u.categories.values(), nameContains(query.get("search")), r -> r));
        }
        return items(method, id, raw, u.categories, "Category", "id", true, (body, newId, old) -> {
            JsonObject c = newRecord("id", newId, u, old);
            String name = text(body, "name", old);
            boolean taken = u.categories.values().stream().anyMatch(other ->
                    !other.get("id").getAsString().equals(newId) && other.get("name").getAsString().equalsIgnoreCase(name));
            if (taken) throw new ApiException(409, "Category with this name already exists");
            c.addProperty("name", name);
            c.addProperty("description", optText(body, "description"));
            return c;
        }, r -> r);
    }

    private static Reply products(User u, String method, String id, Map<String, String> query, byte[] raw) {
        if (id == null && method.equals("GET")) {
            String categoryId = query.get("categoryId");
            Predicate<JsonObject> filter = nameContains(query.get("search")).and(p ->
                    categoryId == null || categoryId.isBlank() || categoryId.equals(str(p, "categoryId")));
            JsonArray all = newestFirst(u.products.values(), filter, r -> r);
            int page = positive(query, "page", 1);
            int limit = positive(query, "limit", 20);
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(all.size(), (long) page * limit); i++) data.add(all.get(i));
            JsonObject meta = new JsonObject();
            meta.addProperty("total", all.size());
            meta.addProperty("page", page);
            meta.addProperty("limit", limit);
            meta.addProperty("totalPages", (all.size() + limit - 1) / limit);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            reply.add("meta", meta);
            return ok(reply);
        }
        return items(method, id, raw, u.products, "Product", "_id", true, (body, newId, old) -> {
            JsonObject p = newRecord("_id", newId, u, old);
            p.addProperty("name", text(body, "name", old));
            for (String price : List.of("retailPrice", "wholesalePrice", "ownPrice")) {
                p.addProperty(price, number(body, price, old, true));
            }
            p.addProperty("unit", text(body, "unit", old));
            p.addProperty("categoryId", optText(body, "categoryId"));
            p.addProperty("description", optText(body, "description"));
            return p;
        }, r -> r);
    }

    private static int positive(Map<String, String> query, String key, int fallback) {
        String value = query.get(key);
        if (value == null || value.isBlank()) return fallback;
        try {
            int number = Integer.parseInt(value.trim());
            if (number >= 1) return number;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiException(400, key + " must be a positive whole number");
    }

    private static Reply shortage(User u, String method, String id, Map<String, String> query, byte[] raw) {
        if (id == null && method.equals("GET")) {
            return ok(newestFirst(u.shortage.values(), nameContains(query.get("search")), r -> r));
        }
        return items(method, id, raw, u.shortage, "Shortage item", "id", false, (body, newId, old) -> {
            JsonObject s = newRecord("id", newId, u, old);
            s.addProperty("name", text(body, "name", old));
            s.addProperty("quantity", optText(body, "quantity"));
            JsonPrimitive done = primitive(body, "isCompleted");
            if (done != null && !done.isBoolean()) throw new ApiException(400, "isCompleted must be true or false");
            s.addProperty("isCompleted", done != null ? done.getAsBoolean() : old != null && old.get("isCompleted").getAsBoolean());
            s.addProperty("notes", optText(body, "notes"));
            return s;
        }, r -> r);
    }

    // ── Khata ────────────────────────────────────────────────────────────────

    private static double balance(User u, String partyId) {
        return u.transactions.values().stream()
                .filter(t -> partyId.equals(str(t, "partyId")))
                .mapToDouble(t -> ("GAVE".equals(str(t, "type")) ? 1 : -1) * t.get("amount").getAsDouble())
                .sum();
    }

    /** {lena, dena}: positive balances (the party owes the user) and negative ones, as amounts. */
    private static double[] khataTotals(User u) {
        double lena = 0, dena = 0;
        for (String partyId : u.parties.keySet()) {
            double balance = balance(u, partyId);
            if (balance > 0) lena += balance;
            else dena -= balance;
        }
        return new double[] {lena, dena};
    }

    private static Reply khata(User u, String method, String[] s, Map<String, String> query, byte[] raw) {
        String what = s.length > 1 ? s[1] : "";
        String id = s.length == 3 ? s[2] : null;
        if (what.equals("summary") && s.length == 2 && method.equals("GET")) {
            double[] totals = khataTotals(u);
            JsonObject reply = new JsonObject();
            reply.addProperty("totalLenaHai", totals[0]);
            reply.addProperty("totalDenaHai", totals[1]);
            return ok(reply);
        }
        UnaryOperator<JsonObject> withBalance = p -> {
            JsonObject shown = p.deepCopy();
            shown.addProperty("balance", balance(u, p.get("id").getAsString()));
            return shown;
        };
        if (what.equals("parties")) {
            if (id == null && method.equals("GET")) return ok(newestFirst(u.parties.values(), r -> true, withBalance));
            Reply reply = items(method, id, raw, u.parties, "Party", "id", true, (body, newId, old) -> {
                JsonObject p = newRecord("id", newId, u, old);
                p.addProperty("name", text(body, "name", old));
                p.addProperty("phone", optText(body, "phone"));
                p.addProperty("type", text(body, "type", old));
                return p;
            }, withBalance);
            if (reply != null && method.equals("DELETE")) {
                u.transactions.values().removeIf(t -> id.equals(str(t, "partyId")));
            }
            return reply;
        }
        if (what.equals("transactions")) {
            if (id == null && method.equals("GET")) {
                String partyId = query.get("partyId");
                if (partyId == null || partyId.isBlank()) throw new ApiException(400, "partyId is required");
                return ok(newestFirst(u.transactions.values(), t -> partyId.equals(str(t, "partyId")), r -> r));
            }
            return items(method, id, raw, u.transactions, "Transaction", "id", true, (body, newId, old) -> {
                JsonObject t = newRecord("id", newId, u, old);
                String partyId = text(body, "partyId", old);
                if (!u.parties.containsKey(partyId)) throw new ApiException(400, "Party not found");
                String type = text(body, "type", old);
                if (!type.equals("GAVE") && !type.equals("GOT")) throw new ApiException(400, "type must be GAVE or GOT");
                t.addProperty("partyId", partyId);
                t.addProperty("type", type);
                t.addProperty("amount", number(body, "amount", old, false));
                t.addProperty("note", optText(body, "note"));
                String date = optText(body, "transactionDate");
                t.addProperty("transactionDate", date != null ? date : old != null ? str(old, "transactionDate") : now());
                return t;
            }, r -> r);
        }
        return null;
    }

    // ── Chat ─────────────────────────────────────────────────────────────────

    private static Reply chat(User u, String route, Map<String, String> query, byte[] raw) {
        switch (route) {
            case "POST chat": {
                String message = text(parseBody(raw), "message", null);
                String reply = "You asked: \"" + message + "\". This local server has no AI model, "
                        + "so it answers with your own message.";
                addChat(u, "user", message);
                addChat(u, "assistant", reply);
                JsonObject body = new JsonObject();
                body.addProperty("response", reply);
                return ok(body);
            }
            case "GET chat/history": {
                int page = positive(query, "page", 1);
                int limit = positive(query, "limit", 20);
                List<JsonObject> newest = new ArrayList<>(u.chat);
                Collections.reverse(newest);
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * limit; i < Math.min(newest.size(), (long) page * limit); i++) {
                    data.add(newest.get(i));
                }
                JsonObject body = new JsonObject();
                body.add("data", data);
                return ok(body);
            }
            case "DELETE chat/history": {
                u.chat.clear();
                return ok(status(true, "Chat history cleared"));
            }
            default: return null;
        }
    }

    /** Each message is stamped at least 1 ms after the previous one, so a reply sorts after its question. */
    private static void addChat(User u, String role, String content) {
        Instant at = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        if (at.isBefore(u.lastChatAt.plusMillis(1))) at = u.lastChatAt.plusMillis(1);
        u.lastChatAt = at;
        JsonObject message = new JsonObject();
        message.addProperty("id", newId());
        message.addProperty("content", content);
        message.addProperty("role", role);
        message.addProperty("createdAt", ISO.format(at));
        u.chat.add(message);
    }
}
