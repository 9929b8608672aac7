/*
 * Declares the Room operations on favourite_stops: upserting stops, deleting one, looking one up
 * by stop ID, counting, and listing by rowOrder either in full or as the first three.
 */
package com.dorvitra.busapp.data.storage;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavouriteStopsDAO {

    /**
     * The query strings below spell the table name out literally, so renaming the table means
     * changing them too.
     */
    String TABLE_NAME = "favourite_stops";

    @Insert(onConflict = REPLACE)
    void insert(FavouriteBusStop... favouriteBusStop);

    @Delete
    void delete(FavouriteBusStop favouriteBusStop);

    /**
     * Without a wildcard, LIKE compares stop IDs while ignoring ASCII case.
     */
    @Query("SELECT * FROM favourite_stops where stopID LIKE  :stopId")
    FavouriteBusStop findById(String stopId);

    @Query("SELECT COUNT(*) from favourite_stops")
    int countFavourites();

    @Query("SELECT * FROM favourite_stops ORDER BY rowOrder limit 3")
    List<FavouriteBusStop> getTop();

    @Query("SELECT * FROM favourite_stops ORDER BY rowOrder")
    List<FavouriteBusStop> getAll();

    @Insert(onConflict = REPLACE)
    void insertAll(FavouriteBusStop[] favouriteStops);

}
