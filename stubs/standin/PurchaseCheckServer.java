package standin;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the purchase check server that GooglePlayBilling.verifyPurchaseOnline asks at the
 * setting AMVRFYURL: a local HTTP server at the host, port and path that the setting names (this
 * machine). A check is a GET with action=store_verify, data = Base64 of "package,product,purchase
 * token", time = the purchase time, game_id, store_id and sign = MD5(MD5(data) + time + game_id +
 * store_id). The answer is MD5(data + time + game_id + store_id + verdict): the verdict is "true"
 * only when the request is signed so and the billing stand-in holds that token as paid (not yet
 * consumed) for that package, product and time; for every other request it is "false", which the
 * app does not accept. Each request's query is recorded.
 */
public final class PurchaseCheckServer {

    private final HttpServer http;

    /** The query of each request received. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** Listens at the host, port and path of url (the setting AMVRFYURL). */
    public PurchaseCheckServer(String url) throws IOException {
        URI uri = URI.create(url);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext(uri.getPath(), this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        received.add(String.valueOf(query));
        Map<String, String> q = parse(query);
        String data = q.get("data"), time = q.get("time"), gameId = q.get("game_id"), storeId = q.get("store_id");
        byte[] answer;
        int code = 200;
        if (!"store_verify".equals(q.get("action")) || data == null || time == null || gameId == null || storeId == null) {
            code = 400;
            answer = new byte[0];
        } else {
            boolean paid = md5(md5(data) + time + gameId + storeId).equals(q.get("sign")) && paid(data, time);
            answer = md5(data + time + gameId + storeId + paid).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length > 0 ? answer.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        exchange.close();
    }

    /** Whether billing holds the purchase that data ("package,product,token") and time describe as paid. */
    private static boolean paid(String data, String time) {
        try {
            String[] f = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8).split(",", -1);
            return f.length == 3 && BillingClient.holdsPaid(f[0], f[1], f[2], Long.parseLong(time));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
