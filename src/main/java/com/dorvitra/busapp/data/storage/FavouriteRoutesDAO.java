/*
 * Room queries for favourite_routes, read in rowOrder order.
 */
package com.dorvitra.busapp.data.storage;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavouriteRoutesDAO {
    String TABLE_NAME = "favourite_routes";

    @Query("SELECT * FROM " + TABLE_NAME + " ORDER BY rowOrder")
    List<FavouriteRoute> getAll();
    /**
     * Same ordering as getAll, but returns at most the first three rows.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " ORDER BY rowOrder limit 3")
    List<FavouriteRoute> getTop();

    /**
     * REPLACE means a route whose routeId is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(FavouriteRoute[] favouriteRoutes);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavouriteRoute... favouriteRoute);

    /**
     * LIKE lets % and _ in the argument act as wildcards and ignores ASCII case; with no match
     * Room returns null.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " where routeId LIKE  :routeId")
    FavouriteRoute findById(String routeId);

    @Query("SELECT * FROM " + TABLE_NAME + " where  routeShortName LIKE  :shortName")
    FavouriteRoute findByShortName(String shortName);
    @Query("SELECT COUNT(*) from " + TABLE_NAME)
    int countFavourites();

    @Delete
    void delete(FavouriteRoute favouriteRoute);

}
