/*
 * Keeps recently used bus stops in the recent_stops table through Room, in the same way as the
 * recent-routes storage above. RecentBusStop values are written with INSERT OR REPLACE and deleted
 * by stopID, each call in its own transaction. Reads map cursor rows by column index into BusStop
 * or RecentBusStop, then close the cursor and release the pooled query in finally. getAll returns
 * up to the three latest stops by timeStamp but leaves the timeStamp out.
 */
package com.dorvitra.busapp.data.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvitra.busapp.data.model.stop.BusStop;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecentStopsDAO_Impl implements RecentStopsDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRecentBusStop;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecentBusStop;

  public RecentStopsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentBusStop = new EntityInsertionAdapter<RecentBusStop>(__db) {
      @Override
      public String createQuery() {
        // bind must fill the five placeholders in this column order: stopID, stopName, latitude,
        // longitude, timeStamp.
        return "INSERT OR REPLACE INTO `recent_stops`(`stopID`,`stopName`,`stopLatitude`,`stopLongitude`,`timeStamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentBusStop value) {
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
        // The coordinates and timeStamp are primitive fields, so they never need a NULL branch. A
        // field that was never assigned is stored as 0.
        stmt.bindDouble(3, value.stopLatitude);
        stmt.bindDouble(4, value.stopLongitude);
        stmt.bindLong(5, value.timeStamp);
      }
    };
    this.__deletionAdapterOfRecentBusStop = new EntityDeletionOrUpdateAdapter<RecentBusStop>(__db) {
      @Override
      public String createQuery() {
        // Deletes every row with the given stopID and ignores the stop's other fields; a null
        // stopID matches no row.
        return "DELETE FROM `recent_stops` WHERE `stopID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentBusStop value) {
        if (value.stopID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.stopID);
        }
      }
    };
  }

  @Override
  public void insertAll(RecentBusStop... stops) {
    // All stops passed in one call commit together. If any insert throws, none are stored, because
    // endTransaction without setTransactionSuccessful rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentBusStop.insert(stops);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RecentBusStop stop) {
    // Same commit-or-rollback wrapping as insertAll.
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentBusStop.handle(stop);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BusStop> getAll() {
    // Returns the newest three by timeStamp. For example, stops saved at times 10, 40, 20 and 30
    // come back as those at 40, 30 and 20, in that order.
    final String _sql = "SELECT * FROM recent_stops order by timeStamp desc limit 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // timeStamp is not looked up, because BusStop is built from the four other columns only.
      final int _cursorIndexOfStopID = _cursor.getColumnIndexOrThrow("stopID");
      final int _cursorIndexOfStopName = _cursor.getColumnIndexOrThrow("stopName");
      final int _cursorIndexOfStopLatitude = _cursor.getColumnIndexOrThrow("stopLatitude");
      final int _cursorIndexOfStopLongitude = _cursor.getColumnIndexOrThrow("stopLongitude");
      final List<BusStop> _result = new ArrayList<BusStop>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BusStop _item;
        final String _tmpStopID;
        _tmpStopID = _cursor.getString(_cursorIndexOfStopID);
        final String _tmpStopName;
        _tmpStopName = _cursor.getString(_cursorIndexOfStopName);
        final double _tmpStopLatitude;
        _tmpStopLatitude = _cursor.getDouble(_cursorIndexOfStopLatitude);
        final double _tmpStopLongitude;
        _tmpStopLongitude = _cursor.getDouble(_cursorIndexOfStopLongitude);
        // Arguments follow BusStop's constructor order: id, name, latitude, longitude.
        _item = new BusStop(_tmpStopID,_tmpStopName,_tmpStopLatitude,_tmpStopLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countRecentStops() {
    final String _sql = "SELECT COUNT(*) from recent_stops";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always returns one row, so the 0 in the else branch is only a fallback for a
      // cursor with no rows.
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
  public RecentBusStop findById(String stopId) {
    // LIKE makes stopId a pattern with % and _ as wildcards, and SQLite compares ASCII letters
    // case-insensitively by default. A null stopId binds NULL and never matches.
    final String _sql = "SELECT * FROM recent_stops where stopID LIKE  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final RecentBusStop _result;
      // Only the first matching row is used. The query has no ORDER BY, so when several rows
      // match, it does not fix which one that is; no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpStopID;
        _tmpStopID = _cursor.getString(_cursorIndexOfStopID);
        final String _tmpStopName;
        _tmpStopName = _cursor.getString(_cursorIndexOfStopName);
        final double _tmpStopLatitude;
        _tmpStopLatitude = _cursor.getDouble(_cursorIndexOfStopLatitude);
        final double _tmpStopLongitude;
        _tmpStopLongitude = _cursor.getDouble(_cursorIndexOfStopLongitude);
        _result = new RecentBusStop(_tmpStopID,_tmpStopName,_tmpStopLatitude,_tmpStopLongitude);
        // timeStamp is set separately because the constructor takes only the four stop columns.
        _result.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on success and on exception, closing the cursor before returning the query to Room's
      // pool.
      _cursor.close();
      _statement.release();
    }
  }
}
