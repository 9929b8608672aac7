/*
 * Polls stop times for one stop over the WebSocket every Constants.STOPS_REFRESH_INTERVAL until
 * stopRunning, with no retry limit, since replies do not stop polling. Each reply or error is
 * posted as a one-entry map keyed by the stop id. A null value in that map marks an error reply,
 * and a null map marks a reply that failed to parse.
 */
package com.dorvitra.busapp.data.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.dorvitra.busapp.Constants
import com.dorvitra.busapp.data.api.WebSocketStatus
import com.dorvitra.busapp.data.model.stoptime.StopTimes
import org.json.JSONObject

class StopTimesViewModel : RunnableViewModel() {

    val stopTimesData = MutableLiveData<HashMap<String, StopTimes?>>()
    var stopId: String? = null


    private fun getStopTimes(stopId: String?) {
        val stopRequestJson = JSONObject()
        stopRequestJson.put("name", "stop_times")
        stopRequestJson.put("params", stopId)
        val message = stopRequestJson.toString()

        wsInterface.sendMessage(message)
    }

    override fun clearData() {
        stopId = null
        // setValue runs synchronously, so clearData must be called on the main thread, and
        // observers see null at once.
        stopTimesData.value = null
    }

    override fun get(params: String) {
        this.stopId = params
        startRunning()
    }

    override fun getRefreshInterval(): Long {
        return Constants.STOPS_REFRESH_INTERVAL
    }


    fun gotErrorMessage(params: String?) {
        // params names the stop that failed. A null entry for that stop signals the error; an
        // error for another stop, or one arriving after stopRunning, is dropped.
        stopId?.let { if (it == params) stopTimesData.postValue(hashMapOf(Pair(it, null))) }
    }

    fun gotMessage(params: String?, message: String?) {
        // A reply for another stop than the one requested last is dropped.
        if (params != stopId) return
        try {
            val stopTimes = Gson().fromJson(message, StopTimes::class.java)
            // Null or empty results are posted as they are, skipping the processing below.
            if (stopId == null || stopTimes == null || stopTimes.stopTimes.isEmpty())
                stopTimesData.postValue(hashMapOf(Pair(stopId!!, stopTimes)))
            else {
                // Only non-empty results reach processResponse, removeDuplicates and sortList, in
                // that order.
                stopTimes.processResponse()
                stopTimes.removeDuplicates()
                stopTimes.sortList()
                stopTimesData.postValue(hashMapOf(Pair(stopId!!, stopTimes)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            stopTimesData.postValue(null)
        }

    }

    fun statusChanged(status: WebSocketStatus) {
        Log.d("StopTimesViewModel", "WS status changed $isRunning $status")
        if (status == WebSocketStatus.CONNECTED && isRunning) {
            if (stopId != null) getStopTimes(stopId)
            // Restarts the timer chain after the immediate resend, replacing any pending tick.
            sendMessageAfterDelay()
        }

    }

    override fun requestData() {
        if (stopId != null) getStopTimes(stopId)
    }
}
