/*
 * Owns one OkHttp web socket and the view models that talk through it. init opens the connection,
 * then fetches each view model from the activity's ViewModelProviders and passes itself to that
 * view model's init. Incoming text is parsed into a WebSocketMessage envelope and routed by its
 * type to the matching view model's handler, while errors are routed by name. Outgoing messages
 * are sent only while the status is CONNECTED; otherwise a connection is opened. Each status
 * change is stored and pushed to every view model so they can resend their stored requests.
 */
package com.dorvitra.busapp.data.vm

import android.util.Log

import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.dorvitra.busapp.MainActivity
import com.dorvitra.busapp.callback.WebSocketManagerInterface
import com.dorvitra.busapp.data.api.WSInterface
import com.dorvitra.busapp.data.api.WebSocketClient
import com.dorvitra.busapp.data.api.WebSocketStatus
import com.dorvitra.busapp.data.model.WebSocketMessage
import com.dorvitra.busapp.data.vm.route.RouteByLongNameViewModel
import com.dorvitra.busapp.data.vm.route.RouteByShortNameViewModel
import com.dorvitra.busapp.helper.SharedPreferenceHelper

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

class WebSocketManager(activity: MainActivity) : WebSocketManagerInterface, WSInterface {

    private val TAG = "WebSocketManager"
    private val URL = SharedPreferenceHelper.transitServerUrl(activity, "wss://admin.transit.example/ws/api/v2/")
    private var client: OkHttpClient = OkHttpClient()
    private var ws: WebSocket? = null
    /**
     * Read by sendMessage to choose between sending, reconnecting or waiting. connect sets it to
     * CONNECTING, and each statusChanged call replaces it.
     */
    private var status: WebSocketStatus = WebSocketStatus.DISCONNECTED
    private var activity: MainActivity? = null

    var stopTimesViewModel : StopTimesViewModel
    private var stopViewModel: StopViewModel
    private var shapeViewModel: ShapeViewModel
    private var stopByDirection: StopByDirection
    private var vehiclePositionViewModel: VehiclePositionViewModel
    private var routeByShortName: RouteByShortNameViewModel
    private var routeByLongName: RouteByLongNameViewModel

    init {
        connect()
        this.activity = activity
        // The view models are scoped to the activity, so each one here is the same instance that
        // other code gets from ViewModelProviders.of with this activity.
        stopTimesViewModel = ViewModelProviders.of(activity).get(StopTimesViewModel::class.java)
        stopTimesViewModel.init(this,activity)
        stopViewModel = ViewModelProviders.of(activity).get(StopViewModel::class.java)
        stopViewModel.init(this,activity)
        shapeViewModel = ViewModelProviders.of(activity).get(ShapeViewModel::class.java)
        shapeViewModel.init(this,activity)
        stopByDirection = ViewModelProviders.of(activity).get(StopByDirection::class.java)
        stopByDirection.init(this,activity)
        vehiclePositionViewModel = ViewModelProviders.of(activity).get(VehiclePositionViewModel::class.java)
        vehiclePositionViewModel.init(this,activity)
        routeByShortName = ViewModelProviders.of(activity).get(RouteByShortNameViewModel::class.java)
        routeByShortName.init(this,activity)
        routeByLongName = ViewModelProviders.of(activity).get(RouteByLongNameViewModel::class.java)
        routeByLongName.init(this,activity)
    }

    private fun connect(){
        status = WebSocketStatus.CONNECTING
        val request: Request = Request.Builder().url(URL).build()
        // Passes this manager to the listener as its callback target, together with the log tag.
        val listener = WebSocketClient(TAG,this)
        ws = client.newWebSocket(request, listener)
    }

    private fun handleError(errorType: String, params: String?) {
        // Only stop_times errors reach a view model, with the error params; any other error name
        // is dropped.
        when(errorType){
            "stop_times" -> {
                stopTimesViewModel.gotErrorMessage(params)
            }
        }
    }

    override fun checkConnection() {
        activity?.checkNetworkConnection()
    }

    override fun gotMessage(message: String?) {
        // The envelope's message field is read as a string and handed on, and each view model
        // parses it itself. Types not listed below are ignored.
        val messageData = Gson().fromJson(message, WebSocketMessage::class.java)
        when (messageData.type) {
            "stop_times" -> {
                stopTimesViewModel.gotMessage(messageData.params, messageData.message?.asString)
            }
            "stop" -> {
                stopViewModel.gotStopMessage(messageData.message?.asString)
            }
            "stops_within" -> {
                stopViewModel.gotStopsMessage(messageData.message?.asString)
            }
            "nearby_stops" -> {
                stopViewModel.gotNearbyStopMessage(messageData.message?.asString)
            }
            "route_by_short_name" -> {
                routeByShortName.gotMessage(messageData.message?.asString)
            }
            "shape" -> {
                shapeViewModel.gotMessage(messageData.params, messageData.message?.asString)
            }
            "stops_by_route_direction" -> {
                stopByDirection.gotStopsByRouteDirection(messageData.params, messageData.message?.asString)
            }
            "error" -> {
                // For errors, the name field, not the type, tells which request failed.
                messageData.name?.let { handleError(it, messageData.params) }
            }
            "vehicle_position" -> {
                vehiclePositionViewModel.gotMessage(messageData.message?.asString)
            }
            "route_by_long_name" -> {
                routeByLongName.gotMessage(messageData.message?.asString)
            }
        }
    }

    /**
     * While not connected, the message is dropped, not queued, and connect() is called instead,
     * unless a connection is already opening. View models send their stored requests again when
     * statusChanged reports CONNECTED.
     */
    override fun sendMessage(message: String) {
        if(status == WebSocketStatus.CONNECTED ) {
            Log.d(TAG,"WS Message sent = $message")
            ws?.send(message)
        } else if (status != WebSocketStatus.CONNECTING) {
            // Not connected: reconnect instead of sending
            Log.d(TAG,"Calling connect for message = $message")
            connect()
        }
    }

    override fun statusChanged(status: WebSocketStatus?) {
        // The status is stored before any view model is notified, so sendMessage calls made during
        // the view models' statusChanged handling see the new status. On CONNECTED they go out
        // through ws instead of calling connect again. A null status throws before any view model
        // is told.
        this.status = status ?: throw NullPointerException()
        stopTimesViewModel.statusChanged(status)
        stopViewModel.statusChanged(status)
        shapeViewModel.statusChanged(status)
        vehiclePositionViewModel.statusChanged(status)
        routeByShortName.statusChanged(status)
        routeByLongName.statusChanged(status)
        stopByDirection.statusChanged(status)
    }

    /**
     * Only these five view models are stopped; the two route view models are left as they are.
     */
    fun stopRunnables(){
        vehiclePositionViewModel.stopRunning()
        stopTimesViewModel.stopRunning()
        stopViewModel.stopRunning()
        stopByDirection.stopRunning()
        shapeViewModel.stopRunning()
    }
}
