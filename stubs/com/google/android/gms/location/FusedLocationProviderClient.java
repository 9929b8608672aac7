// Stand-in for Google Play services location (a device service that cannot run here). It is fed
// from Android's LocationManager: the newest last-known fix of its providers, and updates from
// every enabled provider.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        // A null looper means the main looper here; the real client uses the calling thread's
        // looper.
        Looper target = looper != null ? looper : Looper.getMainLooper();
        for (String provider : locationManager.getProviders(true)) {
            // Priority is ignored, and each enabled provider reports on its own at the request's
            // interval; the real client fuses its sources into one stream.
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
