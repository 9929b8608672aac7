/*
 * Fetches the stops for one route direction over the WebSocket, with the same retry and reply
 * matching as the shape view model. get stores the direction and starts polling.
 * gotStopsByRouteDirection ignores replies for other directions, and for a match it stops polling
 * before parsing, so the retry timer sends nothing more.
 */
package com.dorvitra.busapp.data.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.dorvitra.busapp.data.api.WebSocketStatus
import com.dorvitra.busapp.data.model.stop.Stops
import org.json.JSONObject

class StopByDirection : RetryingViewModel() {
    var routeDirection: String? = null
    val stopByRouteDirection = MutableLiveData<Stops>()

    override fun clearData() {
        routeDirection = null
    }

    override fun get(param: String) {
        routeDirection = param
        startRunning()
    }

    fun getStopsByRouteDirection() {
        val stopRequestJson = JSONObject()
        stopRequestJson.put("name", "stops_by_route_direction")
        stopRequestJson.put("params", routeDirection)
        val message = stopRequestJson.toString()
        wsInterface.sendMessage(message)
    }

    fun gotStopsByRouteDirection(params: String, message: String?) {
        if (params == routeDirection) {
            stopRunning()
            routeDirection = null
            try {
                val stopsList = Gson().fromJson(message, Stops::class.java)
                // A parse failure posts null, so observers must handle a null Stops.
                this.stopByRouteDirection.postValue(stopsList)
            } catch (e: Exception) {
                e.printStackTrace()
                this.stopByRouteDirection.postValue(null)
            }
        }
    }

    fun statusChanged(status: WebSocketStatus) {
        // requestData skips the send when no direction is pending, so a reconnect after a reply
        // sends nothing.
        if (status == WebSocketStatus.CONNECTED) requestData()
    }

    override fun requestData() {
        if (routeDirection != null) getStopsByRouteDirection()
    }
}
