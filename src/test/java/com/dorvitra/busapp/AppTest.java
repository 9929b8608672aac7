/*
 * Base class for the Robolectric end-to-end tests. A single TransitServer is started for all tests
 * of a class. Before each test the app's preference is pointed at that server. Helpers then launch
 * MainActivity, drive the main looper, read and tap visible text, and reach the Room database off
 * the main thread. The tests call launch() before any helper that reads activity. Helpers that set
 * up state beforehand, such as grantLocation or database inserts, run first.
 */
package com.dorvitra.busapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.dorvitra.busapp.data.storage.AppDatabase;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import transitserver.TransitServer;

/**
 * Runs the app as it is joined: the transit server stand-in in this process, the app pointed at
 * it by its transit_server_url setting, location permission granted and the device near Central.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Latitude and longitude passed to grantLocation by the tests.
     */
    static final double LAT = -33.8832, LON = 151.2062;
    static TransitServer server;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is static, so every test in the class talks to the same instance. It is
        // started before the first test and stopped after the last.
        server = TransitServer.startOn(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop(1000);
    }

    @Before
    public void pointAppAtServer() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before launch() creates the
        // activity. Tests that need another address overwrite this key after this method has run.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("transit_server_url", server.url()).commit();
    }

    @After
    public void closeDatabase() {
        // Runs after every test, including failed ones, so the next test does not reuse this
        // test's AppDatabase instance.
        AppDatabase.destroyInstance();
    }

    protected void grantLocation(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, the GPS provider is enabled, and a fix stamped with the
        // current time is simulated. The tests call this before launch().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    protected MainActivity launch() {
        // setup() drives the activity through create, start, resume and visible. idle() then runs
        // whatever those steps posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Lets the main looper, the socket and background work run until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 15 s from the first call. Each pass runs the main looper's queued tasks
        // and then sleeps 20 ms so that real threads, such as the socket's, can deliver. A timeout
        // or an interrupt becomes an AssertionError.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The soft keyboard covers the bottom of the window: the root view reaches below what shows. */
    protected void showKeyboard() {
        View root = activity.getWindow().getDecorView();
        // The decor view is laid out 1000 pixels taller than its current size. onGlobalLayout is
        // dispatched directly so listeners run at once instead of waiting for a frame.
        root.layout(0, 0, root.getWidth(), root.getHeight() + 1000);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    protected ListView results() {
        return activity.findViewById(R.id.list_search_results);
    }

    protected List<String> searchFor(String query) {
        EditText field = activity.findViewById(R.id.edit_text_query);
        field.requestFocus();
        // The keyboard is reported before the text is set, in the order a user would produce.
        showKeyboard();
        field.setText(query);
        waitFor("results for " + query, () -> results().getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results().getAdapter().getCount(); i++) {
            // Each row is inflated afresh with getView(i, null, parent). Only its first visible
            // text is kept, for example "333 to Bondi Beach".
            rows.add(texts(results().getAdapter().getView(i, null, results())).get(0));
        }
        return rows;
    }

    protected static List<String> sorted(List<String> rows) {
        List<String> copy = new ArrayList<>(rows);
        // Passing null sorts by the strings' natural order. The copy leaves the caller's list as
        // it was.
        copy.sort(null);
        return copy;
    }

    protected void tapRow(int row) {
        // The row's index is passed as both position and id.
        results().performItemClick(results().getAdapter().getView(row, null, results()), row, row);
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown TextView text under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // A view that is INVISIBLE or GONE ends the walk for its whole subtree, so hidden text
        // under a visible parent is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps the shown view with this text, or the nearest ancestor that takes taps. */
    protected void tap(String text) {
        // find walks children last to first, so among siblings showing the same text the one drawn
        // on top is chosen.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + screen());
        }
        // Climbs until a view has a click listener. If none does, the walk stops at the topmost
        // View, whose parent is not a View, and that view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected void waitForScreen(Class<?> fragment) {
        // Relies on fragments being added with their canonical class name as the tag.
        waitFor(fragment.getSimpleName(), () -> activity.getSupportFragmentManager()
                .findFragmentByTag(fragment.getCanonicalName()) != null);
    }

    protected void waitForText(String text) {
        waitFor(text, () -> screen().contains(text));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||, so either an exact TextView text or an equal content
        // description matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Room refuses the main thread: database set-up and checks run on another. */
    protected static void inBackground(Runnable work) {
        // The one-element array lets the lambda record a failure. join() makes that write visible
        // here, and the failure is rethrown on the test thread.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** As many favourite stops as an unpaid user may keep. */
    protected void saveThreeFavouriteStops() {
        inBackground(() -> {
            for (int i = 1; i <= 3; i++) {
                // Ids are "10000" followed by i, so "100001" to "100003", each with nickname
                // "Saved 1" to "Saved 3".
                FavouriteBusStop stop = new FavouriteBusStop("10000" + i, -33.87, 151.2, "Stop " + i);
                stop.nickname = "Saved " + i;
                db().favouriteStopsDAO().insert(stop);
            }
        });
    }

    protected AppDatabase db() {
        // Called inside inBackground in the tests shown, since the DAOs run queries.
        return AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    protected List<String> screen() {
        return texts(activity.getWindow().getDecorView());
    }
}
