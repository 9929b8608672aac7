// Stand-in for the transit server (an outside server that cannot be had here): a WebSocket server
// speaking the app's protocol. A request frame is {"name": N, "params": P}; the reply frame is
// {"type": N, "message": "<JSON>", "params": P}, and a stop_times request for a stop that no route
// serves gets {"type": "error", "name": "stop_times", "params": P}. Every answer comes from
// TransitNetwork. Run on its own with the port as the first argument or -Dtransit.port (8765).
package transitserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.time.Clock;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TransitServer extends WebSocketServer {
    /** The path the app asks for; the setting transit_server_url points the app here. */
    public static final String PATH = "/ws/api/v2/";

    private final TransitNetwork network;
    private final CountDownLatch started = new CountDownLatch(1);

    public TransitServer(int port, Clock clock) {
        super(new InetSocketAddress("127.0.0.1", port));
        network = new TransitNetwork(clock);
        setReuseAddr(true);
    }

    /** Starts a server on the port (0 for any free one) and waits until it listens. */
    public static TransitServer startOn(int port) throws InterruptedException {
        TransitServer server = new TransitServer(port, Clock.systemUTC());
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("transit server did not start");
        }
        return server;
    }

    /** The URL to put in the app's transit_server_url setting. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + PATH;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("transit.port", 8765);
        TransitServer server = startOn(port);
        System.out.println("Transit server stand-in listening at " + server.url());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String name = request.get("name").getAsString();
        String params = request.has("params") && !request.get("params").isJsonNull()
                ? request.get("params").getAsString() : "";
        JsonElement message = answer(name, params);
        JsonObject reply = new JsonObject();
        if (message == null) {
            reply.addProperty("type", "error");
            reply.addProperty("name", name);
        } else {
            reply.addProperty("type", name);
            reply.addProperty("message", TransitNetwork.json(message));
        }
        reply.addProperty("params", params);
        conn.send(TransitNetwork.json(reply));
    }

    /** The answer to one request, or null for an error. */
    JsonElement answer(String name, String params) {
        switch (name) {
            case "stop_times":
                return network.stopTimes(params);
            case "stop":
                return network.stop(params);
            case "stops_within":
                return network.stopsWithin(JsonParser.parseString(params).getAsJsonObject());
            case "nearby_stops":
                return network.nearbyStops(JsonParser.parseString(params).getAsJsonObject());
            case "stops_by_route_direction":
                return network.stopsByRouteDirection(params);
            case "route_by_short_name":
                return network.routes("route_short_name", params, true);
            case "route_by_long_name":
                return network.routes("route_long_name", params, false);
            case "shape":
                return network.shape(params);
            case "vehicle_position":
                return network.vehiclePosition(params);
            default:
                return null;
        }
    }
}
