package com.dorvitra.busapp.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where a vehicle is, as the server sends it in vehicle_data.position.
 */
public class Position implements Serializable {

    @SerializedName("lat")
    public double lat;

    @SerializedName("lon")
    public double lon;
}
