/*
 * Room entity for the recent_routes table: a Route plus a millisecond timestamp that recent-route
 * queries sort by.
 */
package com.dorvitra.busapp.data.storage;

import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;
import com.dorvitra.busapp.data.model.route.Route;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = "recent_routes")
public class RecentRoute extends Route {
    /**
     * This constructor leaves timestamp at 0 until the caller sets it.
     */
    public RecentRoute(@NotNull String routeId, @NotNull String tripId, @NotNull String routeDirection, @NotNull String shapeId, @NotNull String tripHeadsign, @NotNull String routeShortName, @NotNull String routeLongName) {
        super(routeId, tripId, routeDirection, shapeId, tripHeadsign, routeShortName, routeLongName);
    }

    @SerializedName("time_stamp")
    public long timestamp;

    /**
     * Copies all seven route fields from an existing route and stamps the current time, so a newly
     * built entry sorts as the latest.
     */
    public RecentRoute(Route route) {
        super(route.getRouteId(),route.getTripId(), route.getRouteDirection(), route.getShapeId(),
                route.getTripHeadsign(), route.getRouteShortName(), route.getRouteLongName());
        timestamp = System.currentTimeMillis();
    }

}
