// Stand-in for the Google Maps SDK (a renderer that cannot run here): builds camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return current -> new CameraPosition(target, zoom);
    }

    /**
     * The largest zoom at which the bounds fit a width x height view less padding on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return current -> {
            double spanX = Math.abs(Projection.worldX(bounds.northeast.longitude)
                    - Projection.worldX(bounds.southwest.longitude));
            double spanY = Math.abs(Projection.worldY(bounds.northeast.latitude)
                    - Projection.worldY(bounds.southwest.latitude));
            double tile = Projection.TILE_SIZE * current.density;
            double zoomX = log2(Math.max(1, width - 2 * padding) / Math.max(spanX * tile, 1e-9));
            double zoomY = log2(Math.max(1, height - 2 * padding) / Math.max(spanY * tile, 1e-9));
            float zoom = (float) Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, Math.min(zoomX, zoomY)));
            return new CameraPosition(bounds.getCenter(), zoom);
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
