/*
 * Robolectric checks of search by stop number and by route name, and of back closing the search
 * sheet. Before each test a fix is granted and the app is launched. Each test calls searchFor() to
 * get the result rows, then taps one through tapRow() using its index in that same list, or checks
 * the sheet's BottomSheetBehavior state.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitra.busapp.fragment.MultipleRouteFragment;
import com.dorvitra.busapp.fragment.StopTimesFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2-J4 searches, J15 back closing the search sheet, J17 search events. */
public class SearchTest extends AppTest {

    @Before
    public void start() {
        grantLocation(LAT, LON);
        launch();
    }

    @Test
    public void stopNumberListsStopNamesAndOpensStopTimes() {
        List<String> rows = searchFor("20001");
        // A stop-number query gives eight rows, among them stops whose own names do not contain
        // the query.
        assertEquals(8, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("Botany Rd near Henderson Rd", "Central Station, Eddy Av")));
        assertFalse(rows.contains("Bondi Beach, Campbell Pde"));
        tapRow(rows.indexOf("Central Station, Eddy Av"));
        waitForScreen(StopTimesFragment.class);
        // A search is logged to analytics with the query as item_id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("search item_id=20001")));
    }

    @Test
    public void shortRouteNameListsDirectionsAndOpensTheRoute() {
        // The lower-case query still finds route M20, so matching ignores case.
        List<String> rows = searchFor("m20");
        // The rows are sorted before comparing because only the set of directions is asserted, not
        // their order.
        assertEquals(Arrays.asList("M20 to Botany", "M20 to Gore Hill"), sorted(rows));
        tapRow(rows.indexOf("M20 to Gore Hill"));
        waitForScreen(MultipleRouteFragment.class);
        View route = activity.getSupportFragmentManager()
                .findFragmentByTag(MultipleRouteFragment.class.getCanonicalName()).getView();
        // The route screen's header shows the short name, not the direction that was tapped.
        assertEquals("M20", ((TextView) route.findViewById(R.id.textView_header)).getText().toString());
    }

    @Test
    public void longRouteNameListsDirectionsOfMatchingRoutes() {
        List<String> rows = searchFor("bondi");
        assertEquals(Arrays.asList("333 to Bondi Beach", "333 to Circular Quay"), sorted(rows));
        tapRow(rows.indexOf("333 to Bondi Beach"));
        waitForScreen(MultipleRouteFragment.class);
    }

    @Test
    public void backClosesTheOpenSearchSheetFirst() {
        searchFor("20001");
        View sheet = activity.findViewById(R.id.linear_layout_search);
        // The sheet is expanded while results show, which is the state back has to undo.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        View root = activity.getWindow().getDecorView();
        root.layout(0, 0, root.getWidth(), root.getHeight() - 1000); // the keyboard is down
        activity.onBackPressed();
        idle();
        // Back only hides the sheet; the activity must not start finishing.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        assertFalse(activity.isFinishing());
    }
}
