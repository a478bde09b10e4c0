package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

/**
 * Stand-in for the TelbeVio rewards SDK's API server (com.telbevio.sdk.RequestManager, set by the
 * system property telbevio.server): a local HTTP server on 127.0.0.1 at a free port, answering
 * from the data file stubs/standin/telbevio-data.json. Each API call is a POST of JSON
 * {"app","token",...} to /path, answered with {"code":0,"message":"","data":...}, or a non-zero
 * code and the error text. It keeps what clients change while it runs (users registered, logins,
 * profiles, points, offers bought with their codes, flyer registrations, statistics), records
 * every request it receives, serves the ad cards' HTML with their tracking headers (GET /ad/id),
 * counts tracking hits (GET /track/kind/id) and draws one-colour PNG placeholders (GET /img/x.png).
 */
public final class TelbeVioServer {

    /** Default data file, relative to the repo root (the working directory of builds and tests). */
    public static final String DATA_FILE = "stubs/standin/telbevio-data.json";

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Integer> sessions = new HashMap<>();
    private int nextId = 1000;
    private int flyerTurn;

    /** Each request received: its method-less path, a space, its body (empty for GETs). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** Statistics received: card stats (path stats/card) and purchases (stats/money), as sent. */
    public final List<JsonObject> stats = new CopyOnWriteArrayList<>();

    /** E-mail addresses given on flyer cards and for password resets, in order. */
    public final List<String> mails = new CopyOnWriteArrayList<>();

    public TelbeVioServer() throws IOException {
        this(Paths.get(DATA_FILE));
    }

    public TelbeVioServer(Path dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("${server}", address())).getAsJsonObject();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Scheme, host and port of the server. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The data as changed so far (users, offers, rewards...), for tests to read. */
    public synchronized JsonObject data() {
        return data.deepCopy();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        received.add(path + " " + body);
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path), null);
            } else if (path.startsWith("/ad/")) {
                ad(exchange, Integer.parseInt(path.substring(4)));
            } else if (path.startsWith("/track/")) {
                send(exchange, 200, "text/plain", new byte[0], null);
            } else {
                JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                JsonObject answer = answer(path.substring(1), request);
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private JsonObject answer(String path, JsonObject request) {
        JsonObject answer = new JsonObject();
        try {
            JsonElement result = call(path, request);
            answer.addProperty("code", 0);
            answer.addProperty("message", "");
            answer.add("data", result);
        } catch (Refused refused) {
            answer.addProperty("code", refused.code);
            answer.addProperty("message", refused.getMessage());
            answer.add("data", JsonNull.INSTANCE);
        }
        return answer;
    }

    private JsonElement call(String path, JsonObject r) throws Refused {
        switch (path) {
            case "config":
                return data.get("config");
            case "filter":
                return data.get("filter");
            case "countries":
                return data.get("countries");
            case "languages":
                return data.get("languages");
            case "games":
                return page(list("games"), r);
            case "offers/popular":
                return page(select(list("offers"), "popular"), r);
            case "offers/featured":
                return page(select(list("offers"), "featured"), r);
            case "offers":
                return page(offers(r), r);
            case "banners":
                return banners(r);
            case "leaderboard":
                return leaderboard(r);
            case "offer":
                return find("offers", integer(r, "id"), "No such offer");
            case "game":
                return find("games", integer(r, "id"), "No such game");
            case "login":
                return login(r);
            case "register":
                return register(r);
            case "password/reset":
                return passwordReset(r);
            case "profile":
                return profile(user(r));
            case "profile/update":
                return updateProfile(user(r), r.getAsJsonObject("profile"));
            case "avatar":
                return avatar(user(r), integer(r, "fileId"));
            case "points":
                return points(user(r).get("points").getAsInt());
            case "points/send":
                return sendPoints(r);
            case "rewards":
                return page(rewardsOf(user(r).get("id").getAsInt()), r);
            case "buy":
                return buy(user(r), integer(r, "id"));
            case "card":
                return r.has("cuponId") ? find("rewards", integer(r, "cuponId"), "No such coupon") : flyer();
            case "card/register":
                return registerCard(r);
            case "email":
                mails.add(string(r, "email"));
                return new JsonPrimitive(true);
            case "push-reward":
                return pushReward(user(r));
            case "stats/card":
            case "stats/money":
                stats.add(r);
                return new JsonPrimitive(true);
            default:
                throw new Refused(404, "Unknown request " + path);
        }
    }

    // ----- lists

    private JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    private static JsonArray select(JsonArray items, String flag) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonElement value = item.getAsJsonObject().get(flag);
            if (value != null && value.getAsBoolean()) {
                result.add(item);
            }
        }
        return result;
    }

    /** Page "page" (from 0) of "count" items, and whether more follow. */
    private static JsonObject page(JsonArray items, JsonObject r) {
        int count = r.has("count") ? r.get("count").getAsInt() : items.size();
        int page = r.has("page") ? r.get("page").getAsInt() : 0;
        JsonArray slice = new JsonArray();
        for (int i = page * count; i < Math.min(items.size(), (page + 1) * count); i++) {
            slice.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("items", slice);
        result.addProperty("page", page);
        result.addProperty("hasMore", (page + 1) * count < items.size());
        return result;
    }

    private JsonObject find(String key, int id, String missing) throws Refused {
        for (JsonElement item : list(key)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new Refused(4, missing);
    }

    /** Offers of the chosen categories, types and location, sorted by the chosen option. */
    private JsonArray offers(JsonObject r) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : list("offers")) {
            JsonObject offer = item.getAsJsonObject();
            if (in(r, "categories", offer.get("categoryId")) && in(r, "types", offer.get("typeId"))
                    && (!r.has("categoryId") || (offer.get("categoryId").equals(r.get("categoryId"))
                    && offer.get("gameId").equals(r.get("gameId"))))) {
                result.add(offer);
            }
        }
        if (r.has("sortId")) {
            int sortId = r.get("sortId").getAsInt();
            int sortValue = sortId;
            boolean descending = false;
            for (JsonElement option : data.getAsJsonObject("filter").getAsJsonObject("sort").getAsJsonArray("options")) {
                if (option.getAsJsonObject().get("id").getAsInt() == sortId) {
                    sortValue = option.getAsJsonObject().get("value").getAsInt();
                }
            }
            final int value = sortValue;
            if (r.has("sort")) {
                for (JsonElement option : r.getAsJsonArray("sort")) {
                    if (option.getAsJsonObject().get("id").getAsInt() == sortId) {
                        descending = option.getAsJsonObject().get("descending").getAsBoolean();
                    }
                }
            }
            // option values: 1 points, 2 discount, 3 title, 4 newest (highest id)
            Comparator<JsonObject> order = value == 3
                    ? Comparator.comparing(o -> o.get("title").getAsString())
                    : Comparator.comparingInt(o -> o.get(value == 1 ? "points" : value == 2 ? "discount" : "id").getAsInt());
            result.sort(descending ? order.reversed() : order);
        }
        JsonArray array = new JsonArray();
        result.forEach(array::add);
        return array;
    }

    /** True when the request has no such list or an empty one, or the list holds the value. */
    private static boolean in(JsonObject r, String key, JsonElement value) {
        return !r.has(key) || r.getAsJsonArray(key).size() == 0 || r.getAsJsonArray(key).contains(value);
    }

    private JsonObject banners(JsonObject r) {
        JsonArray items = new JsonArray();
        for (JsonElement item : list("banners")) {
            JsonObject banner = item.getAsJsonObject();
            JsonObject offer = new JsonObject();
            offer.add("id", banner.get("offerId"));
            offer.add("title", banner.get("title"));
            offer.add("imageUrls", banner.get("imageUrls"));
            items.add(offer);
        }
        return page(items, r);
    }

    private JsonObject leaderboard(JsonObject r) {
        List<JsonObject> users = new ArrayList<>();
        list("users").forEach(u -> users.add(u.getAsJsonObject()));
        users.sort(Comparator.comparingInt((JsonObject u) -> u.get("points").getAsInt()).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject user : users) {
            JsonObject row = new JsonObject();
            row.add("name", user.get("nick"));
            row.add("score", user.get("points"));
            row.add("imageUrl", user.get("imageUrl"));
            rows.add(row);
        }
        return page(rows, r);
    }

    private JsonArray rewardsOf(int userId) {
        JsonArray result = new JsonArray();
        for (JsonElement reward : list("rewards")) {
            if (reward.getAsJsonObject().get("userId").getAsInt() == userId) {
                result.add(reward);
            }
        }
        return result;
    }

    // ----- users

    private JsonObject userByEmail(String email) {
        for (JsonElement user : list("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user of the request's session token. */
    private JsonObject user(JsonObject r) throws Refused {
        Integer id = r.has("token") && !r.get("token").isJsonNull() ? sessions.get(r.get("token").getAsString()) : null;
        if (id == null) {
            throw new Refused(401, "Please log in");
        }
        return find("users", id, "Please log in");
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return profile;
    }

    private JsonObject session(JsonObject user) {
        String token = "t" + user.get("id").getAsInt() + "-" + (nextId++);
        sessions.put(token, user.get("id").getAsInt());
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.add("profile", profile(user));
        return result;
    }

    private JsonObject login(JsonObject r) throws Refused {
        JsonObject user = userByEmail(string(r, "login"));
        if (user == null || !user.get("password").getAsString().equals(string(r, "password"))) {
            throw new Refused(1, "Wrong e-mail or password");
        }
        return session(user);
    }

    /** A new user with the given e-mail; the password would be mailed (it is kept in the data). */
    private JsonObject register(JsonObject r) throws Refused {
        String email = string(r, "login");
        if (email == null || !email.contains("@")) {
            throw new Refused(2, "Please enter a valid e-mail");
        }
        if (userByEmail(email) != null) {
            throw new Refused(3, "This e-mail is already registered");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("email", email);
        user.addProperty("password", "pw" + user.get("id").getAsInt());
        user.addProperty("nick", email.substring(0, email.indexOf('@')));
        user.add("name", r.has("firstName") ? r.get("firstName") : JsonNull.INSTANCE);
        user.add("surname", r.has("lastName") ? r.get("lastName") : JsonNull.INSTANCE);
        user.addProperty("sex", r.has("sex") ? r.get("sex").getAsInt() : 1);
        user.add("birthDate", r.has("birthDate") ? r.get("birthDate") : JsonNull.INSTANCE);
        user.addProperty("notify", false);
        user.addProperty("countryId", 0);
        user.addProperty("cityId", 0);
        user.addProperty("languageId", 0);
        user.add("imageUrl", JsonNull.INSTANCE);
        user.addProperty("points", 0);
        list("users").add(user);
        mails.add(email);
        return session(user);
    }

    private JsonElement passwordReset(JsonObject r) throws Refused {
        String email = string(r, "email");
        if (email == null || userByEmail(email) == null) {
            throw new Refused(5, "No user has this e-mail");
        }
        mails.add(email);
        return new JsonPrimitive(true);
    }

    private JsonObject updateProfile(JsonObject user, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getKey().equals("birthDate")) {
                JsonObject date = field.getValue().getAsJsonObject();
                LocalDate day = LocalDate.of(date.get("year").getAsInt(), date.get("month").getAsInt(),
                        date.get("day").getAsInt());
                user.addProperty("birthDate", day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli());
            } else if (!field.getKey().equals("siteId")) {
                user.add(field.getKey(), field.getValue());
            }
        }
        return profile(user);
    }

    private JsonObject avatar(JsonObject user, int fileId) {
        user.addProperty("imageUrl", address() + "/img/avatar" + fileId + ".png");
        JsonObject result = new JsonObject();
        result.add("imageUrl", user.get("imageUrl"));
        return result;
    }

    // ----- points, buying, flyers

    private static JsonObject points(int points) {
        JsonObject result = new JsonObject();
        result.addProperty("points", points);
        return result;
    }

    private JsonObject sendPoints(JsonObject r) throws Refused {
        JsonObject user = find("users", integer(r, "userId"), "No such user");
        user.addProperty("points", user.get("points").getAsInt() + integer(r, "points"));
        return points(user.get("points").getAsInt());
    }

    /** Takes the offer's points, gives the user a coupon with a new code; refuses when points are short. */
    private JsonObject buy(JsonObject user, int offerId) throws Refused {
        JsonObject offer = find("offers", offerId, "No such offer");
        int price = offer.get("points").getAsInt();
        int balance = user.get("points").getAsInt();
        int stock = offer.get("stock").getAsInt();
        if (stock == 0) {
            throw new Refused(6, "This offer is sold out");
        }
        if (balance < price) {
            throw new Refused(7, "Not enough points: " + price + " needed, " + balance + " left");
        }
        user.addProperty("points", balance - price);
        if (stock > 0) {
            offer.addProperty("stock", stock - 1);
        }
        offer.addProperty("alreadyBought", offer.get("alreadyBought").getAsInt() + 1);
        int id = nextId++;
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.add("userId", user.get("id"));
        card.add("title", offer.get("title"));
        card.add("information", offer.get("description"));
        card.add("imageUrls", offer.get("imageUrls"));
        card.add("discountPercent", offer.get("discount"));
        card.add("lastPrice", offer.get("oldPrice"));
        card.add("newPrice", offer.get("newPrice"));
        card.addProperty("discountValue", offer.get("oldPrice").getAsDouble() - offer.get("newPrice").getAsDouble());
        card.addProperty("currency", "EUR");
        card.addProperty("points", price);
        card.add("validUntil", offer.get("validUntil"));
        card.addProperty("promo", false);
        card.addProperty("code", "TV-" + offerId + "-" + id);
        card.addProperty("pin", String.format("%04d", (id * 7919) % 10000));
        card.addProperty("qrImageUrl", address() + "/img/qr" + id + ".png");
        card.add("displayUrl", JsonNull.INSTANCE);
        card.add("url", JsonNull.INSTANCE);
        list("rewards").add(card);
        JsonObject result = new JsonObject();
        result.add("card", card);
        result.addProperty("balance", balance - price);
        return result;
    }

    /** The next flyer campaign and ad card, in turn; null parts when the data has none. */
    private JsonObject flyer() {
        JsonArray flyers = list("flyers");
        JsonArray banners = list("banners");
        JsonObject result = new JsonObject();
        result.add("flyer", flyers.size() > 0 ? flyers.get(flyerTurn % flyers.size()) : JsonNull.INSTANCE);
        if (banners.size() > 0) {
            JsonObject ad = banners.get(flyerTurn % banners.size()).getAsJsonObject().deepCopy();
            ad.addProperty("url", address() + "/ad/" + ad.get("id").getAsInt());
            ad.remove("html");
            result.add("ad", ad);
        } else {
            result.add("ad", JsonNull.INSTANCE);
        }
        flyerTurn++;
        return result;
    }

    /** Registers for a flyer's coupon: the user (or the e-mail given) gets a copy of it. */
    private JsonObject registerCard(JsonObject r) throws Refused {
        JsonObject flyer = find("flyers", integer(r, "cardId"), "No such card");
        String email = string(r, "email");
        JsonObject user = null;
        if (r.get("authorized").getAsBoolean()) {
            user = user(r);
        } else if (email == null || !email.contains("@")) {
            throw new Refused(2, "Please enter a valid e-mail");
        }
        mails.add(email != null ? email : user.get("email").getAsString());
        JsonObject card = find("rewards", flyer.get("cuponId").getAsInt(), "No such coupon").deepCopy();
        card.addProperty("id", nextId++);
        card.addProperty("userId", user != null ? user.get("id").getAsInt() : 0);
        list("rewards").add(card);
        return card;
    }

    /** Gives the logged-in user the points of the push-reward flyer. */
    private JsonObject pushReward(JsonObject user) throws Refused {
        for (JsonElement item : list("flyers")) {
            JsonObject flyer = item.getAsJsonObject();
            if (flyer.get("pushReward").getAsBoolean()) {
                user.addProperty("points", user.get("points").getAsInt() + flyer.get("pushRewardPoints").getAsInt());
                JsonObject result = new JsonObject();
                result.add("name", user.get("nick"));
                result.add("score", user.get("points"));
                result.add("rewardId", flyer.get("cuponId"));
                return result;
            }
        }
        throw new Refused(8, "No push reward");
    }

    // ----- ad cards and images

    /** The ad card's HTML with its tracking URLs in headers; 404 when the banner has no HTML. */
    private void ad(HttpExchange exchange, int id) throws IOException {
        JsonObject banner;
        try {
            banner = find("banners", id, "No such ad");
        } catch (Refused refused) {
            banner = null;
        }
        if (banner == null || banner.get("html").isJsonNull()) {
            send(exchange, 404, "text/plain", new byte[0], null);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Clickthrough", address() + "/track/click/" + id);
        headers.put("X-Imptracker", address() + "/track/impression/" + id);
        headers.put("X-Failurl", address() + "/track/fail/" + id);
        send(exchange, 200, "text/html; charset=utf-8",
                banner.get("html").getAsString().getBytes(StandardCharsets.UTF_8), headers);
    }

    /** A 64x64 PNG of one colour, picked from the image's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ----- plumbing

    private static String string(JsonObject r, String key) {
        return r.has(key) && !r.get(key).isJsonNull() ? r.get(key).getAsString() : null;
    }

    private static int integer(JsonObject r, String key) throws Refused {
        if (!r.has(key) || r.get(key).isJsonNull()) {
            throw new Refused(400, "Missing " + key);
        }
        return r.get(key).getAsInt();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes,
                             Map<String, String> headers) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (headers != null) {
            headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
