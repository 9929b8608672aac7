/*
 * Maps FavouriteBusStop objects to and from the favourite_stops table on a RoomDatabase. The
 * constructor builds an upserting insertion adapter over six columns and a deletion adapter keyed
 * on stopID; the insert, insertAll and delete methods each run one of them inside a transaction.
 * The query methods bind any argument and read the cursor, building each stop as id, latitude,
 * longitude, name before setting rowOrder and nickname. Each query closes the cursor and releases
 * its pooled query in a finally block.
 */
package com.dorvitra.busapp.data.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavouriteStopsDAO_Impl implements FavouriteStopsDAO {
  private final RoomDatabase __db;

  // Because of INSERT OR REPLACE, a stop that conflicts on a unique key overwrites the stored row.
  private final EntityInsertionAdapter __insertionAdapterOfFavouriteBusStop;

  // Deletes by stopID alone; name, coordinates and nickname of the passed stop play no part.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavouriteBusStop;

  public FavouriteStopsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavouriteBusStop = new EntityInsertionAdapter<FavouriteBusStop>(__db) {
      @Override
      public String createQuery() {
        // Bind positions follow this column list: stopID 1, stopName 2, latitude 3, longitude 4,
        // rowOrder 5 and nickname 6.
        return "INSERT OR REPLACE INTO `favourite_stops`(`stopID`,`stopName`,`stopLatitude`,`stopLongitude`,`rowOrder`,`nickname`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteBusStop value) {
        if (value.stopID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.stopID);
        }
        if (value.stopName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.stopName);
        }
        // The coordinates and rowOrder are primitives, so they always bind a number and never
        // NULL; a stop left at its defaults stores 0.0 and 0.0 as its coordinates.
        stmt.bindDouble(3, value.stopLatitude);
        stmt.bindDouble(4, value.stopLongitude);
        stmt.bindLong(5, value.rowOrder);
        if (value.nickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.nickname);
        }
      }
    };
    this.__deletionAdapterOfFavouriteBusStop = new EntityDeletionOrUpdateAdapter<FavouriteBusStop>(__db) {
      @Override
      public String createQuery() {
        // Matching uses =, so the stored stopID must match exactly, including case; a null stopID
        // deletes nothing.
        return "DELETE FROM `favourite_stops` WHERE `stopID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteBusStop value) {
        if (value.stopID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.stopID);
        }
      }
    };
  }

  @Override
  public void insert(FavouriteBusStop... favouriteBusStop) {
    __db.beginTransaction();
    try {
      // If any stop in the batch throws, setTransactionSuccessful is skipped and endTransaction
      // rolls the whole batch back.
      __insertionAdapterOfFavouriteBusStop.insert(favouriteBusStop);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FavouriteBusStop favouriteBusStop) {
    __db.beginTransaction();
    try {
      // The count of removed rows is dropped, so deleting an unknown stop passes silently.
      __deletionAdapterOfFavouriteBusStop.handle(favouriteBusStop);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FavouriteBusStop findById(String stopId) {
    // LIKE ignores ASCII case here, and a % or _ in stopId works as a wildcard.
    final String _sql = "SELECT * FROM favourite_stops where stopID LIKE  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null stopId binds NULL, which matches no row, so the method returns null.
    if (stopId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stopId);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfStopID = _cursor.getColumnIndexOrThrow("stopID");
      final int _cursorIndexOfStopName = _cursor.getColumnIndexOrThrow("stopName");
      final int _cursorIndexOfStopLatitude = _cursor.getColumnIndexOrThrow("stopLatitude");
      final int _cursorIndexOfStopLongitude = _cursor.getColumnIndexOrThrow("stopLongitude");
      final int _cursorIndexOfRowOrder = _cursor.getColumnIndexOrThrow("rowOrder");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final FavouriteBusStop _result;
      // Only the first matching row is used, with no ordering among several LIKE matches.
      if(_cursor.moveToFirst()) {
        final String _tmpStopID;
        _tmpStopID = _cursor.getString(_cursorIndexOfStopID);
        final String _tmpStopName;
        _tmpStopName = _cursor.getString(_cursorIndexOfStopName);
        final double _tmpStopLatitude;
        _tmpStopLatitude = _cursor.getDouble(_cursorIndexOfStopLatitude);
        final double _tmpStopLongitude;
        _tmpStopLongitude = _cursor.getDouble(_cursorIndexOfStopLongitude);
        // The constructor order here (id, latitude, longitude, name) differs from the column
        // order, so the arguments must not be reordered to match the table.
        _result = new FavouriteBusStop(_tmpStopID,_tmpStopLatitude,_tmpStopLongitude,_tmpStopName);
        // rowOrder and nickname are not constructor parameters and are set afterwards.
        _result.rowOrder = _cursor.getInt(_cursorIndexOfRowOrder);
        _result.nickname = _cursor.getString(_cursorIndexOfNickname);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countFavourites() {
    final String _sql = "SELECT COUNT(*) from favourite_stops";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 fallback covers only an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavouriteBusStop> getTop() {
    // At most three stops, in ascending rowOrder; an empty table gives an empty list.
    final String _sql = "SELECT * FROM favourite_stops ORDER BY rowOrder limit 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfStopID = _cursor.getColumnIndexOrThrow("stopID");
      final int _cursorIndexOfStopName = _cursor.getColumnIndexOrThrow("stopName");
      final int _cursorIndexOfStopLatitude = _cursor.getColumnIndexOrThrow("stopLatitude");
      final int _cursorIndexOfStopLongitude = _cursor.getColumnIndexOrThrow("stopLongitude");
      final int _cursorIndexOfRowOrder = _cursor.getColumnIndexOrThrow("rowOrder");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      // The list is sized from the cursor count and is never null.
      final List<FavouriteBusStop> _result = new ArrayList<FavouriteBusStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavouriteBusStop _item;
        final String _tmpStopID;
        _tmpStopID = _cursor.getString(_cursorIndexOfStopID);
        final String _tmpStopName;
        _tmpStopName = _cursor.getString(_cursorIndexOfStopName);
        final double _tmpStopLatitude;
        _tmpStopLatitude = _cursor.getDouble(_cursorIndexOfStopLatitude);
        final double _tmpStopLongitude;
        _tmpStopLongitude = _cursor.getDouble(_cursorIndexOfStopLongitude);
        _item = new FavouriteBusStop(_tmpStopID,_tmpStopLatitude,_tmpStopLongitude,_tmpStopName);
        _item.rowOrder = _cursor.getInt(_cursorIndexOfRowOrder);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavouriteBusStop> getAll() {
    // Uses the same ordering as getTop without the limit, so every stored stop is returned.
    final String _sql = "SELECT * FROM favourite_stops ORDER BY rowOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfStopID = _cursor.getColumnIndexOrThrow("stopID");
      final int _cursorIndexOfStopName = _cursor.getColumnIndexOrThrow("stopName");
      final int _cursorIndexOfStopLatitude = _cursor.getColumnIndexOrThrow("stopLatitude");
      final int _cursorIndexOfStopLongitude = _cursor.getColumnIndexOrThrow("stopLongitude");
      final int _cursorIndexOfRowOrder = _cursor.getColumnIndexOrThrow("rowOrder");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final List<FavouriteBusStop> _result = new ArrayList<FavouriteBusStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavouriteBusStop _item;
        final String _tmpStopID;
        _tmpStopID = _cursor.getString(_cursorIndexOfStopID);
        final String _tmpStopName;
        _tmpStopName = _cursor.getString(_cursorIndexOfStopName);
        final double _tmpStopLatitude;
        _tmpStopLatitude = _cursor.getDouble(_cursorIndexOfStopLatitude);
        final double _tmpStopLongitude;
        _tmpStopLongitude = _cursor.getDouble(_cursorIndexOfStopLongitude);
        _item = new FavouriteBusStop(_tmpStopID,_tmpStopLatitude,_tmpStopLongitude,_tmpStopName);
        _item.rowOrder = _cursor.getInt(_cursorIndexOfRowOrder);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(FavouriteBusStop[] favouriteStops) {
    __db.beginTransaction();
    try {
      // Uses the same adapter and single-transaction rollback as insert, just for an array
      // argument.
      __insertionAdapterOfFavouriteBusStop.insert(favouriteStops);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
