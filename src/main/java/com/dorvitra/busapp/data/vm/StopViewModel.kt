/*
 * Keeps the last stop-by-id, stops-within-bounds and nearby-stops requests and sends each over the
 * web socket as a JSON object whose name picks the query and whose params carry the stored string.
 * Replies arrive through the got*Message methods, which parse a Stops object with Gson and post
 * it, or a grouping of it, to LiveData. The stored strings let sendRequests repeat every
 * remembered request when the socket reports CONNECTED. clearData empties them so nothing is
 * repeated.
 */
package com.dorvitra.busapp.data.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.dorvitra.busapp.data.api.WebSocketStatus
import com.dorvitra.busapp.data.model.stop.Stops

import org.json.JSONObject

class StopViewModel : RetryingViewModel() {
    /**
     * Stored request parameters: sendRequests sends each one that is non-null again, and clearData
     * resets all three.
     */
    private var boundsString: String? = null
    private var nearbyBounds: String? = null
    private var stopId: String? = null
    val stopInBoundsData = MutableLiveData<Stops?>()
    val nearbyStopsData = MutableLiveData<Stops?>()
    val searchResultsStops = MutableLiveData<HashMap<String, List<Any>>?>()

    fun getNearbyStops(nearbyBounds: String) {
        this.nearbyBounds = nearbyBounds
        val jsonObj = JSONObject()
        jsonObj.put("name", "nearby_stops")
        jsonObj.put("params", nearbyBounds)
        wsInterface.sendMessage(jsonObj.toString())
    }

    fun getStop(stopId: String) {
        this.stopId = stopId
        val jsonObj = JSONObject()
        jsonObj.put("name", "stop")
        jsonObj.put("params", stopId)
        wsInterface.sendMessage(jsonObj.toString())
    }

    fun getStops(boundsString: String) {
        this.boundsString = boundsString
        val jsonObj = JSONObject()
        jsonObj.put("name", "stops_within")
        jsonObj.put("params", boundsString)
        wsInterface.sendMessage(jsonObj.toString())
    }

    fun gotNearbyStopMessage(message: String?){
        stopRunning()
        try {
            val stops = Gson().fromJson(message, Stops::class.java)
            nearbyStopsData.postValue(stops)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun gotStopMessage(message: String?) {
        stopRunning()
        try {
            val stops = Gson().fromJson(message, Stops::class.java)
            // Example: three stops where two share the name Main St give two keys, with Main St
            // mapped to a list of two stops and the other name mapped to a list of one.
            val resultsGroup = HashMap<String, List<Any>>()
            // Group the found stops by their name
            stops.stopList.groupBy { it.stopName }.map { (name, list) -> resultsGroup[name] = list }
            searchResultsStops.postValue(resultsGroup)
        } catch (e: Exception) {
            e.printStackTrace()
            // A reply that fails to parse posts null so observers see the failure. So does a null
            // message, because Gson returns null and reading stopList then throws.
            searchResultsStops.postValue(null)
        }


    }

    fun gotStopsMessage(message: String?) {
        stopRunning()
        try {
            val stops = Gson().fromJson(message, Stops::class.java)
            stopInBoundsData.postValue(stops)
        } catch (e: Exception) {
            e.printStackTrace()
            stopInBoundsData.postValue(null)
        }


    }

    override fun clearData() {
        stopId = null
        boundsString = null
        nearbyBounds = null
    }

    override fun requestData() {
        sendRequests()
    }

    /**
     * Stores the id for sendRequests and calls startRunning instead of calling getStop here.
     */
    fun searchForStop(stopId: String) {
        this.stopId = stopId
        startRunning()
    }

    fun sendRequests(){
        stopId?.let { getStop(it) }
        boundsString?.let { getStops(it) }
        nearbyBounds?.let { getNearbyStops(it) }
    }

    fun statusChanged(status: WebSocketStatus) {
        if (status == WebSocketStatus.CONNECTED) {
            sendRequests()

        }
    }

    override fun get(params: String) {
    }
}
