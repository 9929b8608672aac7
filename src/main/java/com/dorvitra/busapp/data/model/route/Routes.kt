package com.dorvitra.busapp.data.model.route

import com.google.gson.annotations.SerializedName

/**
 * To return list of Route from responses
 */
class Routes {

    /**
     * The list sits under the JSON key "route_id", not a route id.
     */
    @SerializedName("route_id")
    var routeList: List<Route> = ArrayList()
}
