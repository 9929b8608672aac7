/*
 * Holds one stop parsed from JSON by Gson field names, plus a distance from a given position. That
 * distance is computed on demand and kept out of serialization. setDistanceToValue must run before
 * distanceToString shows a real figure.
 */
package com.dorvitra.busapp.data.model.stop;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusStop implements Serializable {

    @SerializedName("stop_id")
    public @NonNull
    @PrimaryKey
    String stopID;

    @SerializedName("stop_name")
    public String stopName;

    @SerializedName("stop_lat")
    public double stopLatitude;

    @SerializedName("stop_lon")
    public double stopLongitude;
    /**
     * -1 means not yet measured; being transient keeps it out of both Java serialization and Gson.
     */
    public transient float distanceTo = -1;

    public BusStop(@NonNull String stopID, String stopName, double stopLatitude, double stopLongitude) {
        this.stopID = stopID;
        this.stopName = stopName;
        this.stopLatitude = stopLatitude;
        this.stopLongitude = stopLongitude;
    }

    public String distanceToString() {
        // Rounds to whole metres, e.g. 123.6 gives "124 m"; before any measurement it prints "-1
        // m".
        return String.format("%.0f", distanceTo) + " m";
    }

    public float setDistanceToValue(Location currentLocation) {
        Location location = new Location("Point");
        location.setLatitude(this.stopLatitude);
        location.setLongitude(this.stopLongitude);

        // Location.distanceTo gives metres; the result is both stored and returned.
        distanceTo = currentLocation.distanceTo(location);

        return distanceTo;
    }


}
