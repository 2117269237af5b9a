/*
 * Stand-in for Wyre's order reservation (an outside service that cannot be had here): an HTTP
 * server on a loopback port. A POST of a JSON reservation to v3/orders/reserve is answered 400
 * with a JSON message when a field that the checkout needs is missing, else with a new
 * reservation id and a checkout URL that carries it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class WyreServer implements AutoCloseable {
    public static final String RESERVE_PATH = "/v3/orders/reserve";
    public static final String[] REQUIRED = {"referrerAccountId", "dest", "sourceCurrency", "destCurrency", "paymentMethod", "redirectUrl"};

    private final HttpServer server;
    private final int port;

    public WyreServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(RESERVE_PATH, this::reserve);
        server.start();
    }

    private void reserve(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, message("Only POST is taken"));
            return;
        }
        JsonObject order = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String field : REQUIRED) {
            JsonElement value = order.get(field);
            if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
                answer(exchange, 400, message(field + " is required"));
                return;
            }
        }
        String reservation = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        JsonObject page = new JsonObject();
        page.addProperty("reservation", reservation);
        page.addProperty("url", "http://localhost:" + port + "/purchase?reservation=" + reservation);
        answer(exchange, 200, page);
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
