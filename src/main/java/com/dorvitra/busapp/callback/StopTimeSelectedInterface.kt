/*
 * Callback that receives a selected stop time.
 */
package com.dorvitra.busapp.callback

import com.dorvitra.busapp.data.model.stoptime.StopTime

interface StopTimeSelectedInterface {
    fun onStopTimeSelected(stopTime: StopTime)
}
