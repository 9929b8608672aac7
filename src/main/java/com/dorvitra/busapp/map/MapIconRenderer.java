/*
 * Draws stop markers for the map's clustering. Each single stop gets the same pin icon plus its
 * own title and snippet. Groups of stops are drawn by the library's default cluster badge in one
 * fixed colour.
 */
package com.dorvitra.busapp.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.dorvitra.busapp.helper.ImageHelper;

public class MapIconRenderer extends DefaultClusterRenderer<StopClusterItem> {

    BitmapDescriptor mapPinIcon;

    public MapIconRenderer(Context context, GoogleMap map, ClusterManager<StopClusterItem> clusterManager) {
        super(context, map, clusterManager);
        // Built once here and shared by every stop marker rather than rebuilt for each item.
        mapPinIcon = ImageHelper.Companion.mapPinBitmapDescriptor(context);
    }

    /**
     * Ignores clusterSize, so clusters of any size get the same colour.
     */
    @Override
    protected int getColor(int clusterSize) {
        // hex color of the cluster
        return Color.parseColor("#e83978");
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<StopClusterItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    @Override
    protected void onBeforeClusterItemRendered(StopClusterItem item, MarkerOptions markerOptions) {
        markerOptions.icon(mapPinIcon);
        markerOptions.snippet(item.getSnippet());
        markerOptions.title(item.getTitle());
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

}
