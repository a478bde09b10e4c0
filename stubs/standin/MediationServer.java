package standin;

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
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad mediation server (config, select, impression, click) and for the consent
 * region lookup (pubvendors) that the mediation asks: a local HTTP server on 127.0.0.1 at a free
 * port, for ApiConfig.server. It hands out the config it is given, answers a select with the
 * networks of the ready units in the config's order, and records every request it receives. A
 * config set later is flagged as an update in the next select answer.
 */
public final class MediationServer {

    private final HttpServer http;
    private volatile JsonObject config;
    private volatile boolean changed;

    /** Whether the device counts as in the EEA, as the pubvendors lookup answers. */
    public volatile boolean inEea;

    /** Each request received: its path, a space, its body. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public MediationServer(String configJson) throws IOException {
        config = JsonParser.parseString(configJson).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Scheme, host and port of the server. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void setConfig(String configJson) {
        config = JsonParser.parseString(configJson).getAsJsonObject();
        changed = true;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        received.add(path + " " + body);
        String answer;
        if (path.equals("/config")) {
            changed = false;
            answer = config.toString();
        } else if (path.equals("/select")) {
            answer = select(JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("units"));
        } else if (path.equals("/impression") || path.equals("/click")) {
            answer = "{\"data\":{}}";
        } else if (path.equals("/getconfig/pubvendors")) {
            answer = "{\"is_request_in_eea_or_unknown\":" + inEea + "}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String select(JsonArray readyUnits) {
        JsonArray networkIds = new JsonArray();
        for (JsonElement network : config.getAsJsonObject("config").getAsJsonArray("networks")) {
            JsonElement networkId = network.getAsJsonObject().get("networkId");
            for (JsonElement unit : network.getAsJsonObject().getAsJsonArray("units")) {
                int unitId = unit.getAsJsonObject().get("id").getAsInt();
                for (JsonElement ready : readyUnits) {
                    if (ready.getAsInt() == unitId && !networkIds.contains(networkId)) {
                        networkIds.add(networkId);
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("networkIds", networkIds);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("update", changed);
        return answer.toString();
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
