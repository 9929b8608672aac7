/*
 * Stores a favourite route as a Room entity in the favourite_routes table. It adds a list
 * position, rowOrder, and a user-chosen nickname to the seven route fields that the constructor
 * passes unchanged to Route.
 */
package com.dorvitra.busapp.data.storage;

import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;
import com.dorvitra.busapp.data.model.route.Route;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = "favourite_routes")
public class FavouriteRoute extends Route {

    @SerializedName("rowOrder")
    public int rowOrder;

    @SerializedName("nickname")
    public String nickname;

    public FavouriteRoute(@NotNull String routeId, @NotNull String tripId, @NotNull String routeDirection, @NotNull String shapeId, @NotNull String tripHeadsign, @NotNull String routeShortName, @NotNull String routeLongName) {
        super(routeId, tripId, routeDirection, shapeId, tripHeadsign, routeShortName, routeLongName);
    }
}
