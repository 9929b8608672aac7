/*
 * Room entity for favourite_stops: a BusStop with a display order and an optional nickname.
 */
package com.dorvitra.busapp.data.storage;

import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;
import com.dorvitra.busapp.data.model.stop.BusStop;

@Entity(tableName = "favourite_stops")
public class FavouriteBusStop extends BusStop {

    @SerializedName("rowOrder")
    public int rowOrder;

    @SerializedName("nickname")
    public String nickname;

    /**
     * Takes id, latitude, longitude, name, but passes id, name, latitude, longitude to super; it
     * then sets the inherited fields directly.
     */
    public FavouriteBusStop(String stopID, Double stopLatitude, Double stopLongitude, String stopName) {
        super(stopID,stopName,stopLatitude,stopLongitude);
        this.stopID = stopID;
        this.stopLatitude = stopLatitude;
        this.stopLongitude = stopLongitude;
        this.stopName = stopName;
    }

}
