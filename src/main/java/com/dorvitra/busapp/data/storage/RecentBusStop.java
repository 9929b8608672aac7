/*
 * Room entity for the recent_stops table: a BusStop plus a millisecond timestamp.
 */
package com.dorvitra.busapp.data.storage;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;
import com.dorvitra.busapp.data.model.stop.BusStop;

@Entity(tableName = "recent_stops")
public class RecentBusStop extends BusStop {

    @SerializedName("time_stamp")
    public long timeStamp;

    public RecentBusStop(@NonNull String stopID, String stopName, double stopLatitude, double stopLongitude) {
        super(stopID, stopName, stopLatitude, stopLongitude);
    }

    /**
     * Copies the four stop fields and stamps the current time, whereas the other constructor
     * leaves timeStamp at 0.
     */
    public RecentBusStop(BusStop stop) {
        super(stop.stopID, stop.stopName, stop.stopLatitude, stop.stopLongitude);
        timeStamp = System.currentTimeMillis();
    }
}
