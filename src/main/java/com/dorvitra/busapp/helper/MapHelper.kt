/*
 * Moves a Google Map's camera so that two markers are both in view. It builds the smallest bounds
 * holding both positions and animates to them within a viewport the width of the screen but
 * shorter by twice the header height, with padding of a fifth of the screen width.
 */
package com.dorvitra.busapp.helper

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.dorvitra.busapp.R

open class MapHelper{
    companion object{
        fun zoomToShowTwoPoints(
            activity: AppCompatActivity,
            marker1: Marker,
            marker2: Marker,
            mMap: GoogleMap
        ) {
            val builder = LatLngBounds.Builder()
            builder.include(marker1.position)
            builder.include(marker2.position)
            val bounds = builder.build()
            // Passing explicit width and height lets this camera update be built before the map
            // view has been laid out.
            val width = activity.resources.displayMetrics.widthPixels
            // leave out twice the header height
            val height = activity.resources.displayMetrics.heightPixels -
                    (2 * activity.resources.getDimension(R.dimen.header_height))
            // This padding is applied on every side, e.g. a 1080-pixel-wide screen gives 216
            // pixels.
            val margin = width * 0.2
            mMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    width,
                    height.toInt(),
                    margin.toInt()
                )
            )
        }
    }
}
