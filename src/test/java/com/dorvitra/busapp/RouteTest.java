/*
 * Robolectric checks of the route screens and of back navigation from them. Helpers find fragments
 * by tag, read the route status text and count marker views on the route map by their content
 * description. Tests reach a route from a live departure row, from a direct showRouteFragment call
 * over stop times, or from a search result. They then check markers, the selected stop, the
 * favourite button, the stored recent route and what each back press reveals.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.fragment.StopTimesFragment;

import org.junit.Test;

import java.util.List;

/** J7 the route screen, J15 back from route to stop times to home. */
public class RouteTest extends AppTest {

    /**
     * Returns null when no fragment has this tag, which the waits below rely on while a screen is
     * still opening.
     */
    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String status(Fragment route) {
        return ((TextView) route.getView().findViewById(R.id.text_view_route_status)).getText().toString();
    }

    /** Map markers show as views described by their titles; buses have an empty title. */
    private int markers(Fragment route, String title) {
        // Assumes the route fragment's view exists; the callers wait for that before counting.
        ViewGroup map = (ViewGroup) route.getChildFragmentManager().findFragmentById(R.id.route_map).getView();
        int count = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            // Titles are compared by equality, so markers(route, "") counts exactly the markers
            // with an empty description.
            count += title.equals(map.getChildAt(i).getContentDescription()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void fromALiveStopTimeShowsStopsAndBusesAndBackReturnsHome() {
        grantLocation(LAT, LON);
        launch();
        waitForText("Central Station, Eddy Av");
        tap("Central Station, Eddy Av");
        RecyclerView list = activity.findViewById(R.id.recyclerView_stop_times);
        waitFor("departures", () -> list.getChildCount() > 0);
        View liveRow = null;
        // The loop stops at the first row whose texts lack "Not real time", so a row with live
        // data is the one clicked.
        for (int i = 0; i < list.getChildCount() && liveRow == null; i++) {
            liveRow = texts(list.getChildAt(i)).contains("Not real time") ? null : list.getChildAt(i);
        }
        liveRow.performClick();
        idle();
        // Both the fragment and its view must exist before the status text and the map can be
        // read.
        waitFor("route screen", () -> fragment("RouteFragment") != null && fragment("RouteFragment").getView() != null);
        Fragment route = fragment("RouteFragment");
        assertEquals("Selected stop: Central Station, Eddy Av", status(route));
        // stop markers; the selected stop has a second marker of its own
        waitFor("stop markers", () -> markers(route, "Gore Hill, Pacific Hwy") == 1
                && markers(route, "Central Station, Eddy Av") == 2);
        waitFor("a live bus", () -> markers(route, "") > 0);
        waitFor("favourite button", () -> route.getView().findViewById(R.id.fabAddRoute).getVisibility() == View.VISIBLE);

        // Tapping another stop's marker moves the selection: the extra marker goes to Town Hall,
        // leaving Central with one.
        tap("Town Hall Station, George St");
        assertEquals(2, markers(route, "Town Hall Station, George St"));
        assertEquals(1, markers(route, "Central Station, Eddy Av"));

        // The first back press returns to stop times and the second to home, where the content and
        // the navigation bar show again.
        activity.onBackPressed();
        idle();
        assertTrue(fragment(StopTimesFragment.class.getCanonicalName()).isVisible());
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation).getVisibility());
    }

    @Test
    public void backFromARouteOpenedOverStopTimesShowsThemAgain() {
        grantLocation(LAT, LON);
        launch();
        waitForText("Central Station, Eddy Av");
        tap("Central Station, Eddy Av");
        waitForScreen(StopTimesFragment.class);
        // Stop times is opened over home, which is hidden rather than removed.
        assertTrue(fragment("HOME").isHidden());
        // The route is opened directly rather than from a departure row, to check that back still
        // restores stop times under it.
        activity.showRouteFragment(new Route("M20", "10000", "M20 to Gore Hill", "2001", "Gore Hill", "M20",
                "Botany to Gore Hill via City"));
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(fragment(StopTimesFragment.class.getCanonicalName()).isVisible());
    }

    @Test
    public void fromASearchedRoutePicksTheNearestStopAndSavesTheRecentRoute() {
        grantLocation(LAT, LON);
        launch();
        List<String> rows = searchFor("M20");
        tapRow(rows.indexOf("M20 to Gore Hill"));
        // Routes opened from search are found under the multiple-route screen's canonical class
        // name as the tag.
        String tag = com.dorvitra.busapp.fragment.MultipleRouteFragment.class.getCanonicalName();
        waitFor("route screen", () -> fragment(tag) != null && fragment(tag).getView() != null);
        // the selected stop gets a second marker of its own (its status text may give way to the
        // no-live-buses text, depending on the hour)
        waitFor("nearest stop selected", () -> markers(fragment(tag), "Central Station, Eddy Av") == 2);
        // The database is read through inBackground, off the main thread, and the searched route
        // must be stored under its short name.
        inBackground(() -> assertNotNull(db().recentRoutesDAO().findById("M20")));
    }
}
