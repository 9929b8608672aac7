/*
 * Callback reporting whether a stop lookup succeeded, with stops or null.
 */
package com.dorvitra.busapp.callback

import com.dorvitra.busapp.data.model.stop.BusStop

interface StopsCallback {
    fun onEvent(success: Boolean, results: List<BusStop>?)
}
