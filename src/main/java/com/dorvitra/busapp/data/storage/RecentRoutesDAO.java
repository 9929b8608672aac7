/*
 * Declares the Room operations on recent_routes: upserting entries, deleting one, looking one up
 * by routeId, counting, and fetching the latest entries.
 */
package com.dorvitra.busapp.data.storage;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.dorvitra.busapp.data.model.route.Route;

import java.util.List;

@Dao
public interface RecentRoutesDAO {

    String TABLE_NAME = "recent_routes";

    @Insert(onConflict = REPLACE)
    void insertAll(RecentRoute... recentRoutes);

    @Delete
    void delete(RecentRoute recentRoute);

    @Query("SELECT * FROM recent_routes where routeId LIKE  :routeId")
    RecentRoute findById(String routeId);

    @Query("SELECT COUNT(*) from recent_routes")
    int countRecentRoutes();

    /**
     * Newest first by timestamp, at most three rows; despite its name, the method returns only the
     * three most recent routes.
     */
    @Query("SELECT * FROM recent_routes order by timestamp desc limit 3")
    List<Route> getAll();

}
