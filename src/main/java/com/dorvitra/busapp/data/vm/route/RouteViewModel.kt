/*
 * Holds one route query, sends it through the overridable getRoute, and turns a JSON reply into
 * routes grouped by direction for observers. get stores the query and starts the inherited running
 * cycle; requestData and a CONNECTED status both resend the stored query. gotMessage stops the
 * cycle only after a reply parses, and posts null when parsing or grouping throws.
 */
package com.dorvitra.busapp.data.vm.route

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.dorvitra.busapp.data.api.WebSocketStatus
import com.dorvitra.busapp.data.model.route.Routes
import com.dorvitra.busapp.data.vm.RetryingViewModel

open class RouteViewModel : RetryingViewModel() {

    val routeLiveData = MutableLiveData<HashMap<String, List<Any>>>()

    private var params: String? = null

    override fun clearData() {
        params = null
    }

    override fun get(params: String) {
        this.params = params
        startRunning()
    }

    /**
     * This base version throws, so get is only usable on a subclass that overrides it.
     */
    open fun getRoute(routeName: String) {
        throw Exception("Override getRoute")
    }

    fun gotMessage(message: String?) {

        try {
            val routes = Gson().fromJson(message, Routes::class.java)

            // Keys are routeDirection values, and each list keeps the routes in their reply order.
            val hash = HashMap<String, List<Any>>()

            // Group the routes by their direction
            routes.routeList.groupBy { route->
                route.routeDirection
            }.map { directionGroup ->
                hash[directionGroup.key] = directionGroup.value
            }

            stopRunning()
            routeLiveData.postValue(hash)
        } catch (e: Exception) {
            e.printStackTrace()
            routeLiveData.postValue(null)
        }
    }

    override fun requestData() {
        params?.let {
            getRoute(it)
        }
    }

    fun statusChanged(status: WebSocketStatus) {
        if (status == WebSocketStatus.CONNECTED) {
            params?.let { getRoute(it) }
        }
    }
}
