/*
 * Shows a marker's title as plain dark text on a white, padded background inside the map's
 * standard info-window frame. getInfoWindow returns null so that the Maps library keeps its
 * default frame and asks getInfoContents for the inside.
 */
package com.dorvitra.busapp.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorvitra.busapp.MainActivity;
import com.dorvitra.busapp.R;

/**
 * The info window of a stop marker: the stop's name, which the marker carries as its title.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final MainActivity activity;

    public CustomInfoWindowAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new TextView is built on every call, so nothing is shared between markers. The padding
        // dimension is cast to int, which drops any fraction of a pixel, and the same value is
        // used on all four sides.
        TextView textView = new TextView(activity);
        textView.setText(marker.getTitle());
        textView.setTextColor(ContextCompat.getColor(activity, R.color.text_dark));
        textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        int padding = (int) activity.getResources().getDimension(R.dimen.margin_one_unit);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }
}
