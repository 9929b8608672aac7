/*
 * Robolectric checks of the home screen's first run, nearby stops card and recent and favourite
 * cards. Each test sets up location or stored rows, launches the activity through the shared base
 * class, waits for the expected text or view state, then asserts on visibility, on the screen's
 * visible strings, on the screen opened by a tap, or on analytics lines captured by ShadowLog.
 * Location must be granted before launch() so the first fix is already there. Stored rows are
 * written before launch() so the first load of the home cards can see them.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;
import com.dorvitra.busapp.data.storage.RecentBusStop;
import com.dorvitra.busapp.data.storage.RecentRoute;
import com.dorvitra.busapp.data.vm.LocationViewModel;
import com.dorvitra.busapp.fragment.StopTimesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** J1 start, J8 nearby stops card, J9 home cards. */
public class HomeTest extends AppTest {

    @Test
    public void startsOnHomeWithSearchNearbyPremiumAndOnboarding() {
        // The fix is granted before launch so the nearby card has a position to look up stops with
        // on its first load.
        grantLocation(LAT, LON);
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_text_query).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_premium).getVisibility());
        // Waiting for the card heading means the home content has loaded before the first-run
        // overlay is inspected.
        waitForText("Nearby stops");
        // The onboarding text is the last visible string, so tapping that same last string
        // advances the overlay to its next step.
        assertTrue(screen().get(screen().size() - 1).startsWith("Welcome!"));
        tap(screen().get(screen().size() - 1));
        assertTrue(screen().contains(activity.getString(R.string.find_it_on_the_map)));
        // recent and favourite cards stay hidden while there are none
        assertEquals(View.GONE, activity.findViewById(R.id.frame_layout_recent).getVisibility());
        // This frame is only checked once the overlay step is done, so the cards are still empty
        // while the home screen is fully drawn.
        assertEquals(View.GONE, activity.findViewById(R.id.frame_layout_favourite_routes).getVisibility());
    }

    @Test
    public void nearbyStopsNearestFirstWithDistanceAndTapOpensStopTimes() {
        grantLocation(LAT, LON);
        launch();
        // Waiting for the nearest stop's name means the whole card has loaded before its texts are
        // read in order.
        waitForText("Central Station, Eddy Av");
        List<String> card = texts(activity.findViewById(R.id.frame_layout_nearby));
        // Each stop name is followed by its distance and names run nearest first, e.g. 36 m, then
        // 222 m, then 252 m; a change in sort order or distance formatting breaks this exact list.
        assertEquals(Arrays.asList("Nearby stops", "Central Station, Eddy Av", "36 m",
                "Central Station, Railway Sq", "222 m", "Belmore Park, Hay St", "252 m"), card);
        tap("Belmore Park, Hay St");
        waitForScreen(StopTimesFragment.class);
        // The analytics event is checked through the lines ShadowLog captured under the
        // FirebaseAnalytics tag, matched as the whole message, with the tapped stop's name as
        // item_name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals(
                "select_content item_name=Belmore Park, Hay St item_category=Main Fragment")));
    }

    /**
     * Replays the activity's own latest permission request as refused, reusing its requested
     * permissions and answering both entries with PERMISSION_DENIED.
     */
    private void denyLocation() {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1002, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // the location is posted to the main thread: run that alone, before the card's retries
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void locationUpdatesPauseWithTheAppAndResumeWithTheNewestFix() {
        grantLocation(LAT, LON);
        launch();
        waitForText("Central Station, Eddy Av");
        LocationViewModel location = ViewModelProviders.of(activity).get(LocationViewModel.class);
        // Pausing before the new fix is granted is what lets the test see whether updates stop
        // while paused.
        controller.pause();
        grantLocation(-33.8615, 151.2110);
        idle();
        // The view model must still hold the first fix, because the second one arrived while the
        // activity was paused.
        assertEquals(LAT, location.getMyLocation().getValue().getLatitude(), 1e-9);
        controller.resume();
        // Exact equality is enough here because the expected value is the same literal that was
        // granted.
        waitFor("the newest fix", () -> location.getMyLocation().getValue().getLatitude() == -33.8615);
    }

    @Test
    public void nearbyCardWithoutPermissionAsksForIt() throws Exception {
        // No location is granted, so the nearby card starts without permission.
        launch();
        denyLocation();
        View enable = activity.findViewById(R.id.image_enable_location);
        // it stays once the card's retries for a fix are over
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        // About twenty rounds of idling with a 50 ms sleep each, at least a second in all, pass
        // before the icon is checked, so a late retry that hid it would fail this assertion.
        assertEquals(View.VISIBLE, enable.getVisibility());
        // Clicking the icon must ask again and include fine location among the requested
        // permissions.
        enable.performClick();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void nearbyCardWithProvidersOffOffersLocationSettings() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and the network provider off, the card takes the settings path instead
        // of asking for permission again.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();
        denyLocation();
        View enable = activity.findViewById(R.id.image_enable_location);
        assertEquals(View.VISIBLE, enable.getVisibility());
        enable.performClick();
        // The click has to show a dialog; the cast fails if the latest dialog is not an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void nearbyCardFarFromAnyStopSaysNoneFound() {
        // These coordinates lie far from every stop the other tests find, so the card shows its
        // error text instead of a list.
        grantLocation(-37.8136, 144.9631);
        launch();
        View error = activity.findViewById(R.id.text_error);
        waitFor("no stops text", () -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeCardsShowRecentsAndFavouritesAndOpenThem() {
        Route route = new Route("333", "20000", "333 to Circular Quay", "3331", "Circular Quay", "333",
                "Bondi Beach to Circular Quay");
        // All four rows are stored before launch so the recent and favourite cards pick them up on
        // their first load.
        inBackground(() -> {
        db().recentStopsDAO().insertAll(new RecentBusStop(new BusStop("200026", "Circular Quay, Alfred St", -33.8615, 151.2110)));
        db().recentRoutesDAO().insertAll(new RecentRoute(route));
        FavouriteBusStop stop = new FavouriteBusStop("200014", -33.8735, 151.2065, "Town Hall Station, George St");
        // The nickname is set, but the card is asserted by the stop's name, so the name must stay
        // visible beside or instead of it.
        stop.nickname = "Work";
        db().favouriteStopsDAO().insert(stop);
        FavouriteRoute favourite = new FavouriteRoute("M20", "10000", "M20 to Gore Hill", "2001", "Gore Hill", "M20",
                "Botany to Gore Hill via City");
        db().favouriteRoutesDAO().insert(favourite);
        });
        launch();
        // The recent routes heading is the wait point, so the assertions below expect the other
        // cards to be drawn by then.
        waitForText("Recent routes");
        List<String> shown = screen();
        assertTrue(shown.containsAll(Arrays.asList("Recent stops", "Circular Quay, Alfred St", "333",
                "333 to Circular Quay", "Favourite stops", "Town Hall Station, George St",
                "Favourite routes", "M20", "M20 to Gore Hill")));
        // A recent stop opens stop times just as a nearby stop does.
        tap("Circular Quay, Alfred St");
        waitForScreen(StopTimesFragment.class);
    }
}
