// Stand-in for the transit server (an outside server that cannot be had here): the sample network
// in network.json and every answer of the app's protocol, computed from that data, the request and
// the clock in Australia/Sydney. Trips run by headway; a trip under way has a live vehicle unless
// its number leaves a remainder of 2 when divided by 3; a trip not yet under way has none.
package transitserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TransitNetwork {
    static final ZoneId SYDNEY = ZoneId.of("Australia/Sydney");
    private static final int MINUTES_PER_DAY = 24 * 60;
    /** stop_times lists arrivals from this many minutes ago ... */
    private static final int PAST_MINUTES = 10;
    /** ... up to this many minutes ahead. */
    private static final int AHEAD_MINUTES = 120;

    private final Map<String, JsonObject> stops = new LinkedHashMap<>();
    private final List<Direction> directions = new ArrayList<>();
    private final Clock clock;

    static final class Direction {
        JsonObject route;
        String name;
        String headsign;
        int shapeId;
        int index;
        int first;
        int last;
        int headway;
        List<String> stopIds = new ArrayList<>();
        List<Integer> minutes = new ArrayList<>();
    }

    /**
     * One run of a direction on one service day; its minutes, and now, count from that day's start.
     */
    final class Trip {
        final Direction direction;
        final int number;
        final int departure;
        final double now;

        Trip(Direction direction, int number, int departure, double now) {
            this.direction = direction;
            this.number = number;
            this.departure = departure;
            this.now = now;
        }

        int tripId() {
            return direction.index * 10000 + number;
        }

        int delaySeconds() {
            return ((number * 7) % 5 - 1) * 60;
        }

        /** Minutes (of the same service day) at which it reaches its last stop, delay included. */
        double end() {
            return departure + direction.minutes.get(direction.minutes.size() - 1) + delaySeconds() / 60.0;
        }

        boolean isLive() {
            return number % 3 != 2 && departure + delaySeconds() / 60.0 <= now && now <= end();
        }

        JsonObject vehicle() {
            double elapsed = now - departure - delaySeconds() / 60.0;
            List<Integer> minutes = direction.minutes;
            int segment = 0;
            while (segment < minutes.size() - 2 && minutes.get(segment + 1) <= elapsed) {
                segment++;
            }
            JsonObject from = stops.get(direction.stopIds.get(segment));
            JsonObject to = stops.get(direction.stopIds.get(segment + 1));
            double share = Math.max(0, Math.min(1, (elapsed - minutes.get(segment))
                    / (double) (minutes.get(segment + 1) - minutes.get(segment))));
            JsonObject position = new JsonObject();
            position.addProperty("lat", lerp(from, to, "stop_lat", share));
            position.addProperty("lon", lerp(from, to, "stop_lon", share));
            JsonObject vehicle = new JsonObject();
            vehicle.add("position", position);
            vehicle.addProperty("occupancy_status", number % 4);
            vehicle.addProperty("start_time", time(departure));
            vehicle.addProperty("wheelchair_accessible", number % 2);
            vehicle.addProperty("air_conditioned", number % 3 == 0);
            return vehicle;
        }
    }

    public TransitNetwork(Clock clock) {
        this.clock = clock;
        try (Reader reader = new InputStreamReader(
                TransitNetwork.class.getResourceAsStream("network.json"), StandardCharsets.UTF_8)) {
            JsonObject network = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement stop : network.getAsJsonArray("stops")) {
                stops.put(stop.getAsJsonObject().get("stop_id").getAsString(), stop.getAsJsonObject());
            }
            for (JsonElement route : network.getAsJsonArray("routes")) {
                for (JsonElement element : route.getAsJsonObject().getAsJsonArray("directions")) {
                    JsonObject json = element.getAsJsonObject();
                    Direction direction = new Direction();
                    direction.route = route.getAsJsonObject();
                    direction.index = directions.size() + 1;
                    direction.name = json.get("route_direction").getAsString();
                    direction.headsign = json.get("trip_headsign").getAsString();
                    direction.shapeId = json.get("shape_id").getAsInt();
                    direction.first = minutes(json.get("first").getAsString());
                    direction.last = minutes(json.get("last").getAsString());
                    direction.headway = json.get("headway").getAsInt();
                    json.getAsJsonArray("stops").forEach(id -> direction.stopIds.add(id.getAsString()));
                    json.getAsJsonArray("minutes").forEach(m -> direction.minutes.add(m.getAsInt()));
                    directions.add(direction);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("network.json could not be read", e);
        }
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** "H:MM:SS" with the hour past 23 for times after midnight of the service day. */
    static String time(int minutes) {
        return String.format(Locale.ROOT, "%d:%02d:00", minutes / 60, minutes % 60);
    }

    private static double lerp(JsonObject from, JsonObject to, String key, double share) {
        double a = from.get(key).getAsDouble();
        return a + (to.get(key).getAsDouble() - a) * share;
    }

    /** Minutes since the start of today's service day in Sydney, with seconds as a fraction. */
    private double now() {
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(SYDNEY));
        return now.getHour() * 60 + now.getMinute() + now.getSecond() / 60.0;
    }

    /** Today's trips and yesterday's that run past midnight, each timed from its own day's start. */
    private List<Trip> trips(Direction direction, double now) {
        List<Trip> trips = new ArrayList<>();
        for (double dayNow : new double[]{now, now + MINUTES_PER_DAY}) {
            for (int number = 0, departure = direction.first; departure <= direction.last;
                 number++, departure += direction.headway) {
                trips.add(new Trip(direction, number, departure, dayNow));
            }
        }
        return trips;
    }

    /** The stop's arrivals in the window, or null when no route serves the stop. */
    public JsonObject stopTimes(String stopId) {
        double now = now();
        JsonArray result = new JsonArray();
        boolean served = false;
        for (Direction direction : directions) {
            int stopIndex = direction.stopIds.indexOf(stopId);
            if (stopIndex < 0) {
                continue;
            }
            served = true;
            for (Trip trip : trips(direction, now)) {
                int arrival = trip.departure + direction.minutes.get(stopIndex);
                if (arrival < trip.now - PAST_MINUTES || arrival > trip.now + AHEAD_MINUTES) {
                    continue;
                }
                boolean live = trip.isLive();
                JsonObject stopTime = new JsonObject();
                stopTime.addProperty("stop_id", Integer.parseInt(stopId));
                stopTime.addProperty("route_short_name", direction.route.get("route_short_name").getAsString());
                stopTime.addProperty("shape_id", direction.shapeId);
                stopTime.addProperty("trip_id", trip.tripId());
                stopTime.addProperty("route_direction", direction.name);
                stopTime.add("vehicle_data", live ? trip.vehicle() : JsonNull.INSTANCE);
                stopTime.addProperty("wheelchair_accessible", trip.number % 2);
                stopTime.addProperty("trip_headsign", direction.headsign);
                stopTime.addProperty("arrival_time", time(arrival));
                stopTime.addProperty("delay", live ? trip.delaySeconds() : -1);
                result.add(stopTime);
            }
        }
        if (!served) {
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.add("stop_times", result);
        return reply;
    }

    private static JsonObject stopList(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        JsonObject reply = new JsonObject();
        reply.add("stops", array);
        return reply;
    }

    /** Metres between two points on a sphere of the Earth's mean radius. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<JsonObject> within(JsonObject area) {
        double lat = area.get("lat").getAsDouble();
        double lon = area.get("lon").getAsDouble();
        double radius = area.get("radius").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject stop : stops.values()) {
            if (distance(lat, lon, stop.get("stop_lat").getAsDouble(), stop.get("stop_lon").getAsDouble()) <= radius) {
                found.add(stop);
            }
        }
        found.sort(Comparator.comparingDouble(stop -> distance(lat, lon,
                stop.get("stop_lat").getAsDouble(), stop.get("stop_lon").getAsDouble())));
        return found;
    }

    public JsonObject stopsWithin(JsonObject area) {
        return stopList(within(area));
    }

    public JsonObject nearbyStops(JsonObject area) {
        List<JsonObject> found = within(area);
        int limit = area.has("limit") ? area.get("limit").getAsInt() : found.size();
        return stopList(found.subList(0, Math.min(limit, found.size())));
    }

    /** Stops whose number starts with the query. */
    public JsonObject stop(String query) {
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> stop : stops.entrySet()) {
            if (stop.getKey().startsWith(query.trim())) {
                found.add(stop.getValue());
            }
        }
        return stopList(found);
    }

    /** One entry a direction of each route whose name field holds the query, case ignored. */
    public JsonObject routes(String field, String query, boolean whole) {
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        JsonArray array = new JsonArray();
        for (Direction direction : directions) {
            String name = direction.route.get(field).getAsString().toLowerCase(Locale.ROOT);
            if (whole ? name.equals(wanted) : name.contains(wanted)) {
                JsonObject route = new JsonObject();
                route.add("route_id", direction.route.get("route_id"));
                route.addProperty("trip_id", String.valueOf(direction.index * 10000));
                route.addProperty("route_direction", direction.name);
                route.addProperty("shape_id", String.valueOf(direction.shapeId));
                route.addProperty("trip_headsign", direction.headsign);
                route.add("route_short_name", direction.route.get("route_short_name"));
                route.add("route_long_name", direction.route.get("route_long_name"));
                array.add(route);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("route_id", array);
        return reply;
    }

    /** The direction's stops in route order. */
    public JsonObject stopsByRouteDirection(String routeDirection) {
        List<JsonObject> found = new ArrayList<>();
        for (Direction direction : directions) {
            if (direction.name.equals(routeDirection)) {
                direction.stopIds.forEach(id -> found.add(stops.get(id)));
            }
        }
        return stopList(found);
    }

    /** The shape's points in order: the direction's stops, one point each. */
    public JsonObject shape(String shapeId) {
        JsonArray points = new JsonArray();
        for (Direction direction : directions) {
            if (String.valueOf(direction.shapeId).equals(shapeId.trim())) {
                for (String id : direction.stopIds) {
                    JsonObject point = new JsonObject();
                    point.addProperty("shape_id", direction.shapeId);
                    point.add("shape_pt_lat", stops.get(id).get("stop_lat"));
                    point.add("shape_pt_lon", stops.get(id).get("stop_lon"));
                    points.add(point);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("shapes", points);
        return reply;
    }

    /** The trip's vehicle while it runs with live data, else JSON null. */
    public JsonElement vehiclePosition(String tripId) {
        double now = now();
        for (Direction direction : directions) {
            for (Trip trip : trips(direction, now)) {
                if (String.valueOf(trip.tripId()).equals(tripId.trim()) && trip.isLive()) {
                    return trip.vehicle();
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    static String json(JsonElement element) {
        return new Gson().toJson(element);
    }
}
