/*
 * Stand-in for the chain node that the wallet asks for its transaction count (an outside server
 * that cannot be had here): a JSON-RPC server on a loopback port. It answers eth_getTransactionCount
 * from its ledger, the addresses and counts given when it starts; any other method gets JSON-RPC's
 * "method not found" error.
 */
package standin;

import com.google.gson.JsonArray;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ChainNodeServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Long> ledger = new HashMap<>();

    /**
     * @param ledger each address's transaction count; an address not in it has sent none
     */
    public ChainNodeServer(int port, Map<String, Long> ledger) throws IOException {
        ledger.forEach((address, count) -> this.ledger.put(address.toLowerCase(Locale.ROOT), count));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        response.add("id", request.get("id"));
        if ("eth_getTransactionCount".equals(request.get("method").getAsString())) {
            JsonArray params = request.getAsJsonArray("params");
            // Only the address is read; the block tag in the second parameter is ignored, so
            // "latest" and "pending" give the same count here, while a node counts transactions
            // still waiting only for "pending".
            String address = params.get(0).getAsString().toLowerCase(Locale.ROOT);
            response.addProperty("result", "0x" + Long.toHexString(ledger.getOrDefault(address, 0L)));
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32601);
            error.addProperty("message", "Method not found");
            response.add("error", error);
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
