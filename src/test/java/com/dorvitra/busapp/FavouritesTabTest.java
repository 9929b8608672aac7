/*
 * Tests the Favourites tab end to end. Two stops and two routes are saved with row orders before
 * launch. The test opens the tab and checks the listed nicknames and names. Edit mode is toggled
 * to delete a stop, and a stop is opened. Dragging the first row of each list down must make the
 * database return both lists in the new order.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;
import com.dorvitra.busapp.fragment.StopTimesFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10 the Favourites tab. */
public class FavouritesTabTest extends AppTest {

    private static FavouriteRoute route(String shortName, String direction, int order) {
        // The short name serves as both route id and short name. Trip and shape are "1", the
        // headsign is "x", and the long name is the short name followed by " long". For example,
        // "M20" gets the nickname "M20 trip".
        FavouriteRoute route = new FavouriteRoute(shortName, "1", direction, "1", "x", shortName, shortName + " long");
        route.nickname = shortName + " trip";
        route.rowOrder = order;
        return route;
    }

    private void saveFavourites() {
        inBackground(() -> {
            // Each entry is id, name and nickname. The array index becomes rowOrder, so Work is 0
            // and Ferry is 1.
            String[][] stops = {{"200014", "Town Hall Station, George St", "Work"}, {"200026", "Circular Quay, Alfred St", "Ferry"}};
            for (int i = 0; i < stops.length; i++) {
                FavouriteBusStop stop = new FavouriteBusStop(stops[i][0], -33.87, 151.2, stops[i][1]);
                stop.nickname = stops[i][2];
                stop.rowOrder = i;
                db().favouriteStopsDAO().insert(stop);
            }
            // M20 is saved with rowOrder 0 and 333 with rowOrder 1.
            db().favouriteRoutesDAO().insert(route("M20", "M20 to Gore Hill", 0), route("333", "333 to Circular Quay", 1));
        });
    }

    private RecyclerView list(int page) {
        ViewPager pager = activity.findViewById(R.id.favourites_pager);
        // Page 0 holds the stops and page 1 the routes. getView() is non-null only once that
        // page's fragment has created its view.
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return view.findViewById(R.id.list_favourites);
    }

    /** Hold the first row and drag it down past the second. */
    private void dragFirstRowDown(RecyclerView list) {
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself as an item decoration, which is how this finds the one
        // on the list.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        View row = list.getChildAt(0);
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // startDrag begins the drag at once, without waiting for a long press after ACTION_DOWN.
        helper.startDrag(list.getChildViewHolder(row));
        for (int step = 1; step <= 4; step++) {
            // Four moves of half a row each carry the row two rows down. For a 100-pixel row the y
            // values are 100, 150, 200 and 250, then the finger lifts at 250.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x,
                    y + row.getHeight() * 0.5f * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y + row.getHeight() * 2, 0));
        idle();
    }

    @Test
    public void stopsTabListsOpensEditsAndDeletes() {
        saveFavourites();
        launch();
        tap("Favourites");
        waitForText("Work");
        assertTrue(screen().containsAll(Arrays.asList("Stops", "Routes", "Work", "Town Hall Station, George St", "Ferry")));
        View edit = activity.findViewById(R.id.button_edit);
        waitFor("edit button", () -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        idle();
        RecyclerView list = list(0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.button_delete).getVisibility());
        list.getChildAt(0).findViewById(R.id.button_delete).performClick();
        // The first row holds Work, since its rowOrder is 0, so deleting it must remove that
        // nickname from the screen.
        waitFor("deleted", () -> !screen().contains("Work"));
        // The second click leaves edit mode, so tapping Ferry opens the stop instead of editing
        // it.
        edit.performClick();
        idle();
        tap("Ferry");
        waitForScreen(StopTimesFragment.class);
    }

    @Test
    public void draggedOrderIsSavedForStopsAndRoutes() {
        saveFavourites();
        launch();
        tap("Favourites");
        waitForText("Work");
        dragFirstRowDown(list(0));
        tap("Routes");
        waitForText("M20 trip");
        dragFirstRowDown(list(1));
        waitFor("orders saved", () -> {
            List<String> order = new ArrayList<>();
            // Each poll reads both tables on a background thread. The expected list matches only
            // if each getAll returns rows in the order produced by the drag.
            inBackground(() -> {
                db().favouriteStopsDAO().getAll().forEach(stop -> order.add(stop.nickname));
                db().favouriteRoutesDAO().getAll().forEach(route -> order.add(route.nickname));
            });
            return order.equals(Arrays.asList("Ferry", "Work", "333 trip", "M20 trip"));
        });
    }
}
