/*
 * Builds a JSON message naming the route_by_short_name request, with the route name as params, and
 * sends it as text through wsInterface.
 */
package com.dorvitra.busapp.data.vm.route

import org.json.JSONObject

class RouteByShortNameViewModel : RouteViewModel() {

    override fun getRoute(routeName: String) {
        val jsonMessage = JSONObject()
        jsonMessage.put("name", "route_by_short_name")
        jsonMessage.put("params", routeName)
        wsInterface.sendMessage(jsonMessage.toString())
    }
}
