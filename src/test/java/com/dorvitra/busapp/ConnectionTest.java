/*
 * Tests the app's WebSocket handling. Some tests point the app at a port with no transit server,
 * or with a server that never completes the handshake. Reply frames are injected straight into
 * websocketManager.gotMessage to check how each type reaches its view model. Retries are counted
 * through a recording WebSocketManagerInterface while the main looper's clock is advanced. Each
 * test overwrites the server URL that AppTest set, before launching.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.dorvitra.busapp.callback.WebSocketManagerInterface;
import com.dorvitra.busapp.data.vm.ShapeViewModel;
import com.dorvitra.busapp.data.vm.StopByDirection;
import com.dorvitra.busapp.data.vm.StopTimesViewModel;
import com.dorvitra.busapp.data.vm.StopViewModel;
import com.dorvitra.busapp.data.vm.VehiclePositionViewModel;
import com.dorvitra.busapp.data.vm.route.RouteByLongNameViewModel;
import com.dorvitra.busapp.data.vm.route.RouteByShortNameViewModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import transitserver.TransitServer;

/** J14 connection: reconnect and resend, the offline banner, reply routing and retries. */
public class ConnectionTest extends AppTest {

    private static int freePort() throws Exception {
        // Binding to port 0 lets the system choose a free port. try-with-resources closes the
        // socket so the port is free again for the app to try.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the app pointed at a port where no transit server listens (yet). */
    private int launchWithoutServer(int port) {
        // This runs after AppTest's @Before, so it replaces the shared server's URL for this test
        // only.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("transit_server_url", "ws://127.0.0.1:" + port + TransitServer.PATH).commit();
        launch();
        return port;
    }

    private int launchWithoutServer() throws Exception {
        return launchWithoutServer(freePort());
    }

    private <T extends androidx.lifecycle.ViewModel> T vm(Class<T> type) {
        // ViewModelProviders.of(activity) returns the activity-scoped instance, the same one the
        // app's screens use.
        return ViewModelProviders.of(activity).get(type);
    }

    private void reply(String type, String params, String message) {
        // The message is added as a JSON string property, not as a nested object. The frame goes
        // directly to gotMessage without passing through a socket, and idle() lets the resulting
        // updates run.
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("params", params);
        frame.addProperty("message", message);
        activity.websocketManager.gotMessage(frame.toString());
        idle();
    }

    @Test
    public void aRequestWhileDisconnectedReconnectsAndIsResent() throws Exception {
        int port = launchWithoutServer();
        // The pause lets the first connection attempt fail while nothing listens on the port. The
        // server then starts on that same port, and results arriving proves the request was sent
        // again after reconnecting.
        Thread.sleep(300);
        TransitServer late = TransitServer.startOn(port);
        try {
            List<String> rows = searchFor("bondi");
            assertTrue(rows.contains("333 to Bondi Beach"));
        } finally {
            late.stop(1000);
        }
    }

    @Test
    public void requestsWhileTheSocketOpensOpenNoOtherSocket() throws Exception {
        // takes connections but never answers the handshake, so the first socket stays opening
        try (ServerSocket silent = new ServerSocket(0)) {
            launchWithoutServer(silent.getLocalPort());
            for (int i = 0; i < 3; i++) {
                activity.websocketManager.sendMessage("{\"name\": \"stop\", \"params\": \"200013\"}");
            }
            // The timeout applies to both accepts. The first must get the app's single connection
            // within 1 s, and the second must time out, showing that the three sends opened no
            // second socket.
            silent.setSoTimeout(1000);
            silent.accept();
            assertThrows(SocketTimeoutException.class, silent::accept);
        }
    }

    @Test
    public void offlineBannerShowsWithoutANetwork() {
        grantLocation(LAT, LON);
        launch();
        waitForText("Central Station, Eddy Av");
        tap("Central Station, Eddy Av");
        View banner = activity.findViewById(R.id.connection_view);
        assertEquals(View.GONE, banner.getVisibility());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the banner must turn visible. idleFor advances the main looper's
        // clock by ten seconds and runs every task that falls due in that time.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void eachReplyTypeReachesItsViewModel() throws Exception {
        launchWithoutServer();
        // Both stops are named "A", so name-grouped search results hold 2 under "A", while each
        // list-based result holds both stops.
        String stops = "{\"stops\":[{\"stop_id\":\"1\",\"stop_name\":\"A\",\"stop_lat\":1,\"stop_lon\":2},"
                + "{\"stop_id\":\"2\",\"stop_name\":\"A\",\"stop_lat\":1,\"stop_lon\":2}]}";
        String routes = "{\"route_id\":[{\"route_id\":\"r\",\"trip_id\":\"1\",\"route_direction\":\"d\",\"shape_id\":\"5\","
                + "\"trip_headsign\":\"h\",\"route_short_name\":\"R1\",\"route_long_name\":\"Long\"}]}";

        StopTimesViewModel stopTimes = vm(StopTimesViewModel.class);
        stopTimes.setStopId("9");
        reply("stop_times", "9", "{\"stop_times\":[]}");
        // A reply for the stop being watched stores an entry under "9" with an empty list.
        assertTrue(stopTimes.getStopTimesData().getValue().get("9").stopTimes.isEmpty());
        JsonObject error = new JsonObject();
        error.addProperty("type", "error");
        error.addProperty("name", "stop_times");
        error.addProperty("params", "9");
        activity.websocketManager.gotMessage(error.toString());
        idle();
        // An error for stop 9 keeps the key but sets its value to null.
        assertTrue(stopTimes.getStopTimesData().getValue().containsKey("9"));
        assertNull(stopTimes.getStopTimesData().getValue().get("9"));
        // a late reply for another stop is not shown as this one's; a late error does no harm
        reply("stop_times", "8", "{\"stop_times\":[]}");
        assertNull(stopTimes.getStopTimesData().getValue().get("9"));
        stopTimes.stopRunning();
        activity.websocketManager.gotMessage(error.toString());
        idle();
        // After stopRunning, the same error leaves no data at all.
        assertNull(stopTimes.getStopTimesData().getValue());

        StopViewModel stop = vm(StopViewModel.class);
        reply("stop", "1", stops);
        assertEquals(2, stop.getSearchResultsStops().getValue().get("A").size());
        reply("stops_within", "{}", stops);
        assertEquals(2, stop.getStopInBoundsData().getValue().stopList.size());
        reply("nearby_stops", "{}", stops);
        assertEquals(2, stop.getNearbyStopsData().getValue().stopList.size());

        reply("route_by_short_name", "R1", routes);
        assertEquals("R1", ((com.dorvitra.busapp.data.model.route.Route) vm(RouteByShortNameViewModel.class)
                .getRouteLiveData().getValue().get("d").get(0)).getRouteShortName());
        reply("route_by_long_name", "Long", routes);
        assertEquals(1, vm(RouteByLongNameViewModel.class).getRouteLiveData().getValue().get("d").size());

        ShapeViewModel shape = vm(ShapeViewModel.class);
        shape.get("5");
        // A shape reply whose params differ from the requested "5" is ignored, and the value stays
        // null.
        reply("shape", "6", "{\"shapes\":[{\"shape_id\":6}]}");
        assertNull(shape.getShapeLiveData().getValue());
        reply("shape", "5", "{\"shapes\":[{\"shape_id\":5,\"shape_pt_lat\":1.5,\"shape_pt_lon\":2.5}]}");
        assertEquals(1.5, shape.getShapeLiveData().getValue().getShapesList().get(0).getShapePointLat(), 0);

        StopByDirection byDirection = vm(StopByDirection.class);
        byDirection.get("d");
        reply("stops_by_route_direction", "d", stops);
        assertEquals(2, byDirection.getStopByRouteDirection().getValue().stopList.size());

        reply("vehicle_position", "1", "{\"position\":{\"lat\":3,\"lon\":4},\"occupancy_status\":2}");
        assertEquals(4, vm(VehiclePositionViewModel.class).getVehiclePositionData().getValue().position.lon, 0);
    }

    @Test
    public void retryingRequestsStopAfterTenRetries() throws Exception {
        launchWithoutServer();
        List<String> sent = new ArrayList<>();
        RouteByShortNameViewModel routes = vm(RouteByShortNameViewModel.class);
        // The recording interface replaces the real socket, so every sent message is counted and
        // checkConnection does nothing.
        routes.init(new WebSocketManagerInterface() {
            @Override
            public void sendMessage(String message) {
                sent.add(message);
            }

            @Override
            public void checkConnection() {
            }
        }, activity);
        routes.get("M20");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Ten minutes of looper time yield 11 messages: the first request plus ten retries.
        assertEquals(11, sent.size());
        routes.stopRunning();
        routes.get("M20");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A new get after stopRunning sends two more messages within 30 s, bringing the count from
        // 11 to 13.
        assertEquals(13, sent.size());
    }
}
