/*
 * Holds one shape point, an id with a latitude and longitude, read by Gson from snake_case JSON
 * keys.
 */
package com.dorvitra.busapp.data.model.shape

import com.google.gson.annotations.SerializedName

class Shape {
    @SerializedName("shape_id")
    var shapeId: Int = 0
    @SerializedName("shape_pt_lat")
    var shapePointLat: Double = 0.0
    @SerializedName("shape_pt_lon")
    var shapePointLon: Double = 0.0
}
