/*
 * Tracks one trip's vehicle position. get stores the trip id and calls startRunning, requestData
 * asks for that trip over the web socket, and gotMessage posts each parsed reply to
 * vehiclePositionData. On reconnection the request is repeated only while running.
 */
package com.dorvitra.busapp.data.vm

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.dorvitra.busapp.data.api.WebSocketStatus
import com.dorvitra.busapp.data.model.vehiclePosition.VehiclePosition

import org.json.JSONObject

class VehiclePositionViewModel : RunnableViewModel() {
    private var tripId: String? = null
    val vehiclePositionData = MutableLiveData<VehiclePosition?>()

    /**
     * Sends without storing tripId, so requestData and statusChanged keep using the id last passed
     * to get.
     */
    fun getVehiclePosition(tripId: String) {
        val jsonObj = JSONObject()
        jsonObj.put("name", "vehicle_position")
        jsonObj.put("params", tripId)
        wsInterface.sendMessage(jsonObj.toString())
    }

    override fun get(params: String) {
        this.tripId = params
        startRunning()
    }

    fun gotMessage(data: String?) {
        stopRunning()
        val vehiclePosition = Gson().fromJson(data, VehiclePosition::class.java)
        // A null data string makes Gson return null. In that case nothing is posted and the
        // previous position stays.
        if (vehiclePosition != null) {
            vehiclePositionData.postValue(vehiclePosition)
        }
    }

    override fun clearData() {
        tripId = null
    }

    override fun requestData() {
        tripId?.let { getVehiclePosition(it) }
    }

    fun statusChanged(status: WebSocketStatus) {
        Log.d("VehiclePositionVM", "status changed$status")
        if (status == WebSocketStatus.CONNECTED && isRunning) {
            tripId?.let { getVehiclePosition(it) }
            sendMessageAfterDelay()
        }
    }
}
