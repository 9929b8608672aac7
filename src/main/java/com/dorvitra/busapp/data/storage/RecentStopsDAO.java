/*
 * Declares the Room operations on the recent_stops table: replace-on-conflict inserts, delete, the
 * three newest stops by timeStamp, a row count, and a LIKE lookup on stopID.
 */
package com.dorvitra.busapp.data.storage;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dorvitra.busapp.data.model.stop.BusStop;

import java.util.List;

@Dao
public interface RecentStopsDAO {

    String TABLE_NAME = "recent_stops";

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(RecentBusStop... stops);

    @Delete
    public void delete(RecentBusStop stop);

    @Query("SELECT * FROM " + TABLE_NAME + " order by timeStamp desc limit 3")
    public List<BusStop> getAll();

    @Query("SELECT COUNT(*) from " + TABLE_NAME)
    public int countRecentStops();

    /**
     * LIKE makes stopId a pattern, so % or _ in it can match other ids.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " where stopID LIKE  :stopId")
    public RecentBusStop findById(String stopId);

}
