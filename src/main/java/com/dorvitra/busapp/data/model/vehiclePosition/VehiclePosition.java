/*
 * Gson-mapped position report for one vehicle, with its stored occupancy code convertible to an
 * OccupancyStatus.
 */
package com.dorvitra.busapp.data.model.vehiclePosition;

import com.google.gson.annotations.SerializedName;
import com.dorvitra.busapp.data.model.OccupancyStatus;
import com.dorvitra.busapp.data.model.Position;

import java.io.Serializable;

public class VehiclePosition implements  Serializable {

    @SerializedName("position")
    public Position position;

    @SerializedName("occupancy_status")
    public int occupancyStatus;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("wheelchair_accessible")
    public int wheelChairAccessible = 0;

    @SerializedName("air_conditioned")
    public boolean airConditioned = false;



    /**
     * Uses occupancyStatus as an index into the enum's declaration order; a value below zero or
     * past the last constant throws ArrayIndexOutOfBoundsException.
     */
    public OccupancyStatus getOccupancyStatus(){
        return  OccupancyStatus.values()[occupancyStatus];
    }


}
