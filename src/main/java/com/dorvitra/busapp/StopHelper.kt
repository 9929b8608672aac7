package com.dorvitra.busapp

import android.location.Location
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import org.json.JSONObject

class StopHelper {
    private val boundsList = ArrayList<LatLngBounds>()

    private constructor()

    companion object {
        // Only instance: the constructor is private, and the holder creates it the first time it
        // is read.
        val instance: StopHelper by lazy {
            Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = StopHelper()
    }

    /**
     * True only when a single stored bounds holds both corners of newBounds.
     */
    private fun doesExistInBounds(newBounds: LatLngBounds): Boolean {
        return boundsList.any { bounds ->
            bounds.contains(newBounds.northeast)
                    && (bounds.contains(newBounds.southwest))
        }
    }

    /**
     * Builds e.g. {"lat":1.5,"lon":2.5,"radius":300.0}.
     */
    fun getBoundsString(latitude: Double, longitude: Double, radius: Double): String {
        return JSONObject()
            .put("lat", latitude)
            .put("lon", longitude)
            .put("radius", radius)
            .toString()
    }

    // calculate the width of the visible rectangle in the map and find the radius
    fun calculateVisibleRadius(visibleRegion: VisibleRegion): Double {
        val radius: Double
        // Location.distanceBetween writes the distance in metres into element 0.
        val distWidth = FloatArray(1)
        val distHeight = FloatArray(1)

        val farRight = visibleRegion.farRight
        val farLeft = visibleRegion.farLeft
        val nearRight = visibleRegion.nearRight
        val nearLeft = visibleRegion.nearLeft

        // calculate the distance between the centers of the vertical sides of the rectangle
        Location.distanceBetween(
            (farLeft.latitude + nearLeft.latitude) / 2.0,
            farLeft.longitude,
            (farRight.latitude + nearRight.latitude) / 2.0,
            farRight.longitude,
            distWidth
        )

        // calculate the distance between the centers of the horizontal sides of the rectangle
        Location.distanceBetween(
            farRight.latitude,
            (farRight.longitude + farLeft.longitude) / 2,
            nearRight.latitude,
            (nearRight.longitude + nearLeft.longitude) / 2.0,
            distHeight
        )

        // get the smallest distance between the edges of the rectangle
        radius = (if (distWidth[0] < distHeight[0]) distWidth[0] else distHeight[0]).toDouble()

        // return the corresponding radius for the smallest distance
        return radius / 2.0
    }

    /**
     * Empties the stored bounds, so doesExistInBounds is false until some are added.
     */
    fun clearBoundsList() {
        boundsList.clear()
    }
}
