package com.dorvitra.busapp.data.model.route

import androidx.annotation.NonNull
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data class/Model to hold a route per trip
 */
open class Route(
    @PrimaryKey
    @field:NonNull
    @SerializedName("route_id")
    var routeId: String,
    @SerializedName("trip_id")
    var tripId: String,
    @SerializedName("route_direction")
    var routeDirection: String,
    @SerializedName("shape_id")
    var shapeId: String,
    @SerializedName("trip_headsign")
    var tripHeadsign: String,
    @SerializedName("route_short_name")
    var routeShortName: String,
    @SerializedName("route_long_name")
    var routeLongName: String
) : Serializable
