/*
 * Defines the Room database over the four stop and route tables and hands out one shared instance
 * of it. getAppDatabase builds the database on its first call and returns the same object
 * afterwards, until destroyInstance clears it. It registers the migration that upgrades a version
 * 1 file to version 2 by adding the two route tables. The DAO accessors give each table's queries.
 */
package com.dorvitra.busapp.data.storage;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {FavouriteBusStop.class, RecentBusStop.class, FavouriteRoute.class, RecentRoute.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {
    // Cached database; null before the first getAppDatabase call and again after destroyInstance.
    private static AppDatabase INSTANCE;

    public abstract FavouriteStopsDAO favouriteStopsDAO();

    public abstract RecentStopsDAO recentStopsDAO();

    public abstract RecentRoutesDAO recentRoutesDAO();

    public abstract FavouriteRoutesDAO favouriteRoutesDAO();

    // Uses the application context so the cached database does not hold a shorter-lived Context
    // such as an Activity; the context argument is only read while INSTANCE is null.
    public static AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "stops-database")
                            .addMigrations(MIGRATION_1_2)
                            .build();
        }
        return INSTANCE;
    }
    // Creates the two route tables that version 2 adds; their columns must match what
    // validateMigration in AppDatabase_Impl expects, or opening an upgraded file throws
    // IllegalStateException.
    static final  Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `favourite_routes` (" +
                                     "`nickname` TEXT, " +
                                     "`tripId` TEXT NOT NULL," +
                                     "`routeId` TEXT NOT NULL," +
                                     "`routeDirection` TEXT NOT NULL, " +
                                     "`shapeId` TEXT NOT NULL, " +
                                      " `rowOrder` INTEGER NOT NULL, " +
                                     "`tripHeadsign` TEXT NOT NULL," +
                                     "`routeShortName` TEXT NOT NULL," +
                                     "`routeLongName` TEXT NOT NULL, " +
                                     "PRIMARY KEY(`routeId`))");

            database.execSQL("CREATE TABLE `recent_routes` (" +
                                     "`timestamp` INTEGER NOT NULL, " +
                                     "`tripId` TEXT NOT NULL," +
                                     "`routeId` TEXT NOT NULL," +
                                     "`routeDirection` TEXT NOT NULL, " +
                                     "`shapeId` TEXT NOT NULL, " +
                                     " `tripHeadsign` TEXT NOT NULL," +
                                     "`routeShortName` TEXT NOT NULL," +
                                     "`routeLongName` TEXT NOT NULL, " +
                                     "PRIMARY KEY(`routeId`))");
        }

        };
    public static void destroyInstance() {
        INSTANCE = null;
    }
}
