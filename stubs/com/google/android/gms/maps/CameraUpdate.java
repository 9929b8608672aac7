// Stand-in for the Google Maps SDK (a renderer that cannot run here): a camera move, worked out
// against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(Projection current);
}
