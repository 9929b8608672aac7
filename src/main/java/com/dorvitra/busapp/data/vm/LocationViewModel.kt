/*
 * Tracks the device position as LiveData for a lifecycle-observing screen. setupWithActivity must
 * run first to create the fused location client and its callback. After that, each ON_RESUME reads
 * the last known location once and starts one-minute high-accuracy updates, and each ON_PAUSE
 * removes them. Both paths publish a fix through myLocation only when no position is held yet or
 * the new one is more than 100 metres from the held one, so small jitter does not reach observers.
 */
package com.dorvitra.busapp.data.vm

import android.annotation.SuppressLint
import android.location.Location
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.dorvitra.busapp.MainActivity

class LocationViewModel : ViewModel(), LifecycleObserver {

    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null

    var myLocation: MutableLiveData<Location> = MutableLiveData()

    private fun stopLocationUpdates() {
        // Both are null until setupWithActivity runs, so a pause before setup does nothing.
        if (mFusedLocationProviderClient != null && mLocationCallback != null)
            mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener() {
        getDeviceLocation()
        startLocationUpdates()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        stopLocationUpdates()
    }


    fun getDeviceLocation() {
        Log.d("Location", "Called getDeviceLocation")
        try {
            // Needs setupWithActivity to have run first. Reading lastLocation without location
            // permission throws the SecurityException caught below.
            val locationResult = mFusedLocationProviderClient!!.lastLocation
            locationResult.addOnCompleteListener(object : OnCompleteListener<Location> {
                override fun onComplete(task: Task<Location>) {
                    if (task.isSuccessful && task.result != null) {
                        // Example: with a fix already held, a result 80 m away is dropped and one
                        // 150 m away is posted.
                        if (myLocation.value == null || hasMovedFarEnough(task.result!!))
                            myLocation.postValue(task.result)
                    }
                }
            })
        } catch (e: SecurityException) {
            Log.e("Exception: %s", e.message)
        }

    }

    fun hasMovedFarEnough(newLocation: Location): Boolean {
        return if (myLocation.value != null)
            // distanceTo is in metres, so a fix must be strictly more than 100 m from the held
            // one.
            myLocation.value!!.distanceTo(newLocation) > 100
        else
            true

    }

    fun setupWithActivity(mainActivity: MainActivity) {
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mainActivity)
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                Log.d("Location", "Called onLocationResult")
                if (locationResult == null)
                    return
                // Each fix in a batch is compared with myLocation.value, which postValue only
                // updates later on the main thread. Several fixes in one batch can therefore pass,
                // and LiveData then delivers the last one posted.
                for (location in locationResult.getLocations()) {
                    if (hasMovedFarEnough(location))
                        myLocation.postValue(location)
                }
            }
        }

    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (mFusedLocationProviderClient != null) {
            // Removes any earlier registration of the callback before registering it again.
            stopLocationUpdates()
            val mLocationRequest = LocationRequest.create()
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // 60000 ms, one update a minute.
            mLocationRequest.interval = 60000
            mFusedLocationProviderClient!!.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback, null /* Looper */
            )
        }
    }
}
