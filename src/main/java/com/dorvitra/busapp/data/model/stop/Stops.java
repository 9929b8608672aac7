/*
 * Wraps the stop list parsed from a "stops" JSON array and reorders it by distance from a
 * location. orderByDistance does nothing when the location is null. Otherwise it calls
 * setDistanceToValues, which measures every stop and already sorts the list. The list is then
 * sorted a second time by its own comparator.
 */
package com.dorvitra.busapp.data.model.stop;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Stops {
    @SerializedName("stops")
    public List<BusStop> stopList = new ArrayList<>();

    public Stops() {
    }

    public void orderByDistance(Location currentLocation) {
        if (currentLocation != null) {
            setDistanceToValues(currentLocation);
            Collections.sort(this.stopList, new Comparator<BusStop>() {

                @Override
                public int compare(BusStop stop1, BusStop stop2) {
                    // The float difference is truncated to int, so stops less than a metre apart
                    // compare equal, e.g. 10.4 and 10.9 give 0 and keep their order from the
                    // earlier exact sort.
                    return (int) (stop1.distanceTo - stop2.distanceTo); //Ascending, descending can be done by reversing
                }
            });
        }
    }

    /**
     * Sets every stop's distance from currentLoc, then sorts the list nearest first.
     */
    public void setDistanceToValues(final Location currentLoc) {
        for (BusStop stop : this.stopList) {
            stop.setDistanceToValue(currentLoc);
        }
        Collections.sort(this.stopList, new Comparator<BusStop>() {

            @Override
            public int compare(BusStop stop1, BusStop stop2) {
                // Float.compare orders by the exact distances, including fractions of a metre.
                return Float.compare(stop1.distanceTo, stop2.distanceTo); //Ascending, descending can be done by reversing
            }
        });
    }

}
