/*
 * Fetches the points of one shape over the WebSocket, retrying through RetryingViewModel until a
 * matching reply arrives. get stores the id and starts polling. gotMessage accepts only a reply
 * whose params equal that id; it stops polling, which also clears the id, and posts the parsed
 * Shapes, or null on a parse failure.
 */
package com.dorvitra.busapp.data.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.dorvitra.busapp.data.api.WebSocketStatus
import com.dorvitra.busapp.data.model.shape.Shapes
import org.json.JSONObject

class ShapeViewModel : RetryingViewModel() {

    private var shapeId: String? = null
    val shapeLiveData = MutableLiveData<Shapes>()

    private fun getShape(shapeId: String?) {
        val shapeRequestJson = JSONObject()
        // The request is a JSON object with name shape and the id as params.
        shapeRequestJson.put("name", "shape")
        shapeRequestJson.put("params", shapeId)
        val message = shapeRequestJson.toString()
        wsInterface.sendMessage(message)
    }

    override fun clearData() {
        shapeId = null
    }

    override fun get(params: String) {
        this.shapeId = params
        startRunning()
    }


    fun gotMessage(params: String?, message: String?) {
        if (params == shapeId) {
            stopRunning()
            try {
                val shapes = Gson().fromJson(message, Shapes::class.java)
                this.shapeLiveData.postValue(shapes)
            } catch (e: Exception) {
                e.printStackTrace()
                this.shapeLiveData.postValue(null)
            }
        }

    }

    fun statusChanged(status: WebSocketStatus) {
        // A reconnect resends the request at once instead of waiting for the next tick.
        if (status == WebSocketStatus.CONNECTED && shapeId != null) getShape(shapeId)
    }

    override fun requestData() {
        if (shapeId != null) getShape(shapeId)
    }
}
