/*
 * Robolectric checks of the Map tab. The two helpers find the map fragment inside the fragment
 * tagged MAP and look for marker views among its direct children by content description. Each test
 * grants a fix, launches, switches to the Map tab and waits for markers before it taps a marker or
 * moves the camera.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.dorvitra.busapp.fragment.StopTimesFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J11 the Map tab. */
public class MapTabTest extends AppTest {

    /**
     * Works only after the Map tab has been opened; before that the MAP fragment or its map child
     * is missing and this dereference throws.
     */
    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MAP")
                .getChildFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Marker views are matched by content description equal to the title, looking only at the map
     * view's direct children.
     */
    private boolean shows(String title) {
        ViewGroup map = (ViewGroup) mapFragment().getView();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (title.equals(map.getChildAt(i).getContentDescription())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsStopsOfTheVisibleAreaAndAnInfoWindowOpensStopTimes() {
        grantLocation(LAT, LON);
        launch();
        tap("Map");
        waitFor("stop markers", () -> shows("Central Station, Eddy Av") && shows("Belmore Park, Hay St"));
        // A stop outside the visible area around the fix must have no marker.
        assertEquals(false, shows("Bondi Beach, Campbell Pde"));
        tap("Central Station, Eddy Av");
        tap("Central Station, Eddy Av"); // the info window, drawn above its marker
        waitForScreen(StopTimesFragment.class);
    }

    @Test
    public void zoomedOutAsksToZoomIn() {
        grantLocation(LAT, LON);
        launch();
        tap("Map");
        waitFor("stop markers", () -> shows("Central Station, Eddy Av"));
        // A one-element array lets the map callback hand the GoogleMap out of its lambda, since a
        // lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment().getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        // Zoom 12 is far enough out that the tab shows a toast instead of loading stops.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), 12f));
        idle();
        assertEquals("Zoom in for more stops", ShadowToast.getTextOfLatestToast());
    }
}
