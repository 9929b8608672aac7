/*
 * Robolectric tests that stored data survives, using the AppTest helpers for launching, waiting
 * and background work. One test taps a nearby stop, waits until the database holds one recent
 * stop, tears down the activity and the database instance, and relaunches expecting the Recent
 * stops section. The other hand-writes a version-1 SQLite file and checks through db() that its
 * favourite keeps its nickname, while the route tables exist and start empty.
 */
package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.dorvitra.busapp.data.storage.AppDatabase;
import com.dorvitra.busapp.data.storage.FavouriteRoute;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J16 storage: what is saved outlives the app, and a version-1 database moves to version 2. */
public class StorageTest extends AppTest {

    @Test
    public void recentStopsOutliveARestart() {
        grantLocation(LAT, LON);
        launch();
        waitForText("Central Station, Eddy Av");
        tap("Central Station, Eddy Av");
        // The count is read off the main thread into a one-slot array, because the lambda cannot
        // assign a local; waiting for it keeps the teardown from running before the tap's write
        // lands.
        waitFor("recent stop saved", () -> {
            int[] count = new int[1];
            inBackground(() -> count[0] = db().recentStopsDAO().countRecentStops());
            return count[0] == 1;
        });
        controller.pause().stop().destroy();
        // Dropping the database instance makes the relaunch read the stop back from the file
        // rather than from an open instance.
        AppDatabase.destroyInstance();
        launch();
        waitForText("Recent stops");
    }

    @Test
    public void versionOneDatabaseMigratesKeepingItsStops() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("stops-database");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE `favourite_stops` (`stopID` TEXT NOT NULL, `stopName` TEXT, `stopLatitude` REAL NOT NULL, "
                + "`stopLongitude` REAL NOT NULL, `rowOrder` INTEGER NOT NULL, `nickname` TEXT, PRIMARY KEY(`stopID`))");
        v1.execSQL("CREATE TABLE `recent_stops` (`stopID` TEXT NOT NULL, `stopName` TEXT, `stopLatitude` REAL NOT NULL, "
                + "`stopLongitude` REAL NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`stopID`))");
        v1.execSQL("INSERT INTO favourite_stops VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"200014", "Town Hall Station, George St", -33.8735, 151.2065, 0, "Work"});
        // Setting SQLite's user_version to 1 marks the file as the old schema, so opening it
        // through db() has to upgrade it.
        v1.setVersion(1);
        v1.close();
        inBackground(() -> {
            assertEquals("Work", db().favouriteStopsDAO().findById("200014").nickname);
            db().favouriteRoutesDAO().insert(new FavouriteRoute("M20", "1", "M20 to Gore Hill", "2001", "Gore Hill",
                    "M20", "Botany to Gore Hill via City"));
            assertEquals(1, db().favouriteRoutesDAO().countFavourites());
            assertEquals(0, db().recentRoutesDAO().countRecentRoutes());
        });
    }
}
