/*
 * Maps FavouriteRoute objects to and from the favourite_routes table on a RoomDatabase. The
 * constructor builds an upserting insertion adapter over nine columns and a deletion adapter keyed
 * on routeId. The insert, insertAll and delete methods each run one of these adapters inside its
 * own transaction. The read methods acquire a pooled query, bind any argument and walk the cursor,
 * building each route through its seven-argument constructor and then filling rowOrder and
 * nickname. Each read closes the cursor and releases the query in a finally block; lookups return
 * the first matching row or null, while getTop and getAll return lists sorted by rowOrder.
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

/**
 * Every field is final and set in the constructor, so one instance holds a single database handle
 * and two adapters for all calls against favourite_routes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavouriteRoutesDAO_Impl implements FavouriteRoutesDAO {
  // The write methods open their transactions on this database, and the queries open their cursors
  // on it.
  private final RoomDatabase __db;

  // Because of INSERT OR REPLACE, a row that clashes with a stored one on a unique key replaces it
  // instead of making the insert fail.
  private final EntityInsertionAdapter __insertionAdapterOfFavouriteRoute;

  // Deletes by routeId alone; the other fields of the passed route play no part, so any object
  // carrying the stored routeId removes that row.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavouriteRoute;

  // Both adapters wrap the same database, so their statements run inside the transactions that
  // insert, insertAll and delete begin.
  public FavouriteRoutesDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavouriteRoute = new EntityInsertionAdapter<FavouriteRoute>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions below: rowOrder is 1, nickname 2, routeId
        // 3, and so on up to routeLongName at 9.
        return "INSERT OR REPLACE INTO `favourite_routes`(`rowOrder`,`nickname`,`routeId`,`tripId`,`routeDirection`,`shapeId`,`tripHeadsign`,`routeShortName`,`routeLongName`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteRoute value) {
        // rowOrder is a primitive, so it always binds as a long; each string column binds SQL NULL
        // when its value is null and the string otherwise.
        stmt.bindLong(1, value.rowOrder);
        if (value.nickname == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nickname);
        }
        if (value.getRouteId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRouteId());
        }
        if (value.getTripId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTripId());
        }
        if (value.getRouteDirection() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRouteDirection());
        }
        if (value.getShapeId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShapeId());
        }
        if (value.getTripHeadsign() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTripHeadsign());
        }
        if (value.getRouteShortName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRouteShortName());
        }
        if (value.getRouteLongName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRouteLongName());
        }
      }
    };
    this.__deletionAdapterOfFavouriteRoute = new EntityDeletionOrUpdateAdapter<FavouriteRoute>(__db) {
      @Override
      public String createQuery() {
        // Uses = rather than LIKE, so only an exact routeId match is removed; a null routeId binds
        // NULL, which equals no value, so nothing is deleted.
        return "DELETE FROM `favourite_routes` WHERE `routeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavouriteRoute value) {
        if (value.getRouteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRouteId());
        }
      }
    };
  }

  @Override
  public void insert(FavouriteRoute... favouriteRoute) {
    // The whole batch shares one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back. For example, when inserting three routes where the
    // second fails, none of them is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavouriteRoute.insert(favouriteRoute);
      __db.setTransactionSuccessful();
    } finally {
      // Running this in finally closes the transaction on both success and exception, so a failed
      // write never leaves the database inside an open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FavouriteRoute favouriteRoute) {
    __db.beginTransaction();
    try {
      // The count of removed rows that handle returns is dropped, so deleting a route that is not
      // stored passes silently.
      __deletionAdapterOfFavouriteRoute.handle(favouriteRoute);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FavouriteRoute findById(String routeId) {
    // Because the argument has no wildcard, SQLite LIKE acts as an equality test that ignores
    // ASCII case, so "r1" also finds "R1"; a % or _ inside routeId acts as a wildcard.
    final String _sql = "SELECT * FROM favourite_routes where routeId LIKE  ?";
    // The 1 is the number of bind arguments; the query object comes from a pool and goes back to
    // it through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // When routeId is null, LIKE NULL matches no row, so the method returns null.
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name once, before any row is read; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfRowOrder = _cursor.getColumnIndexOrThrow("rowOrder");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfRouteDirection = _cursor.getColumnIndexOrThrow("routeDirection");
      final int _cursorIndexOfShapeId = _cursor.getColumnIndexOrThrow("shapeId");
      final int _cursorIndexOfTripHeadsign = _cursor.getColumnIndexOrThrow("tripHeadsign");
      final int _cursorIndexOfRouteShortName = _cursor.getColumnIndexOrThrow("routeShortName");
      final int _cursorIndexOfRouteLongName = _cursor.getColumnIndexOrThrow("routeLongName");
      final FavouriteRoute _result;
      // Only the first row is read; without an ORDER BY, which row comes first is not fixed when
      // LIKE matches several.
      if(_cursor.moveToFirst()) {
        final String _tmpRouteId;
        _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        final String _tmpTripId;
        _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        final String _tmpRouteDirection;
        _tmpRouteDirection = _cursor.getString(_cursorIndexOfRouteDirection);
        final String _tmpShapeId;
        _tmpShapeId = _cursor.getString(_cursorIndexOfShapeId);
        final String _tmpTripHeadsign;
        _tmpTripHeadsign = _cursor.getString(_cursorIndexOfTripHeadsign);
        final String _tmpRouteShortName;
        _tmpRouteShortName = _cursor.getString(_cursorIndexOfRouteShortName);
        final String _tmpRouteLongName;
        _tmpRouteLongName = _cursor.getString(_cursorIndexOfRouteLongName);
        // The constructor takes only the seven route fields, so rowOrder and nickname are assigned
        // after it.
        _result = new FavouriteRoute(_tmpRouteId,_tmpTripId,_tmpRouteDirection,_tmpShapeId,_tmpTripHeadsign,_tmpRouteShortName,_tmpRouteLongName);
        _result.rowOrder = _cursor.getInt(_cursorIndexOfRowOrder);
        _result.nickname = _cursor.getString(_cursorIndexOfNickname);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both steps run even if
      // reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavouriteRoute findByShortName(String shortName) {
    // The same lookup as findById, but on routeShortName, with the same case-insensitive LIKE and
    // wildcard behaviour.
    final String _sql = "SELECT * FROM favourite_routes where  routeShortName LIKE  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null shortName matches nothing, so the result is null.
    if (shortName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortName);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfRowOrder = _cursor.getColumnIndexOrThrow("rowOrder");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfRouteDirection = _cursor.getColumnIndexOrThrow("routeDirection");
      final int _cursorIndexOfShapeId = _cursor.getColumnIndexOrThrow("shapeId");
      final int _cursorIndexOfTripHeadsign = _cursor.getColumnIndexOrThrow("tripHeadsign");
      final int _cursorIndexOfRouteShortName = _cursor.getColumnIndexOrThrow("routeShortName");
      final int _cursorIndexOfRouteLongName = _cursor.getColumnIndexOrThrow("routeLongName");
      final FavouriteRoute _result;
      // When several favourites share a short name, this returns just one of them.
      if(_cursor.moveToFirst()) {
        final String _tmpRouteId;
        _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        final String _tmpTripId;
        _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        final String _tmpRouteDirection;
        _tmpRouteDirection = _cursor.getString(_cursorIndexOfRouteDirection);
        final String _tmpShapeId;
        _tmpShapeId = _cursor.getString(_cursorIndexOfShapeId);
        final String _tmpTripHeadsign;
        _tmpTripHeadsign = _cursor.getString(_cursorIndexOfTripHeadsign);
        final String _tmpRouteShortName;
        _tmpRouteShortName = _cursor.getString(_cursorIndexOfRouteShortName);
        final String _tmpRouteLongName;
        _tmpRouteLongName = _cursor.getString(_cursorIndexOfRouteLongName);
        _result = new FavouriteRoute(_tmpRouteId,_tmpTripId,_tmpRouteDirection,_tmpShapeId,_tmpTripHeadsign,_tmpRouteShortName,_tmpRouteLongName);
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
    // COUNT(*) yields exactly one row even for an empty table, so the 0 fallback below covers only
    // an empty cursor.
    final String _sql = "SELECT COUNT(*) from favourite_routes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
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
  public List<FavouriteRoute> getTop() {
    // Sorts ascending by rowOrder and keeps at most three rows; with one stored route the list has
    // one entry, and with none it is empty rather than null.
    final String _sql = "SELECT * FROM favourite_routes ORDER BY rowOrder limit 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfRowOrder = _cursor.getColumnIndexOrThrow("rowOrder");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfRouteDirection = _cursor.getColumnIndexOrThrow("routeDirection");
      final int _cursorIndexOfShapeId = _cursor.getColumnIndexOrThrow("shapeId");
      final int _cursorIndexOfTripHeadsign = _cursor.getColumnIndexOrThrow("tripHeadsign");
      final int _cursorIndexOfRouteShortName = _cursor.getColumnIndexOrThrow("routeShortName");
      final int _cursorIndexOfRouteLongName = _cursor.getColumnIndexOrThrow("routeLongName");
      // The list is pre-sized to the row count, so it never needs to grow while rows are added.
      final List<FavouriteRoute> _result = new ArrayList<FavouriteRoute>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once, in
      // query order.
      while(_cursor.moveToNext()) {
        final FavouriteRoute _item;
        final String _tmpRouteId;
        _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        final String _tmpTripId;
        _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        final String _tmpRouteDirection;
        _tmpRouteDirection = _cursor.getString(_cursorIndexOfRouteDirection);
        final String _tmpShapeId;
        _tmpShapeId = _cursor.getString(_cursorIndexOfShapeId);
        final String _tmpTripHeadsign;
        _tmpTripHeadsign = _cursor.getString(_cursorIndexOfTripHeadsign);
        final String _tmpRouteShortName;
        _tmpRouteShortName = _cursor.getString(_cursorIndexOfRouteShortName);
        final String _tmpRouteLongName;
        _tmpRouteLongName = _cursor.getString(_cursorIndexOfRouteLongName);
        _item = new FavouriteRoute(_tmpRouteId,_tmpTripId,_tmpRouteDirection,_tmpShapeId,_tmpTripHeadsign,_tmpRouteShortName,_tmpRouteLongName);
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
  public void insertAll(FavouriteRoute[] favouriteRoutes) {
    __db.beginTransaction();
    try {
      // Uses the same adapter and transaction pattern as insert, so conflicts and rollback behave
      // the same for array input.
      __insertionAdapterOfFavouriteRoute.insert(favouriteRoutes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FavouriteRoute> getAll() {
    // Uses the same ordering as getTop but has no limit, so every stored favourite is returned.
    final String _sql = "SELECT * FROM favourite_routes ORDER BY rowOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfRowOrder = _cursor.getColumnIndexOrThrow("rowOrder");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfRouteDirection = _cursor.getColumnIndexOrThrow("routeDirection");
      final int _cursorIndexOfShapeId = _cursor.getColumnIndexOrThrow("shapeId");
      final int _cursorIndexOfTripHeadsign = _cursor.getColumnIndexOrThrow("tripHeadsign");
      final int _cursorIndexOfRouteShortName = _cursor.getColumnIndexOrThrow("routeShortName");
      final int _cursorIndexOfRouteLongName = _cursor.getColumnIndexOrThrow("routeLongName");
      final List<FavouriteRoute> _result = new ArrayList<FavouriteRoute>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavouriteRoute _item;
        final String _tmpRouteId;
        _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
        final String _tmpTripId;
        _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        final String _tmpRouteDirection;
        _tmpRouteDirection = _cursor.getString(_cursorIndexOfRouteDirection);
        final String _tmpShapeId;
        _tmpShapeId = _cursor.getString(_cursorIndexOfShapeId);
        final String _tmpTripHeadsign;
        _tmpTripHeadsign = _cursor.getString(_cursorIndexOfTripHeadsign);
        final String _tmpRouteShortName;
        _tmpRouteShortName = _cursor.getString(_cursorIndexOfRouteShortName);
        final String _tmpRouteLongName;
        _tmpRouteLongName = _cursor.getString(_cursorIndexOfRouteLongName);
        _item = new FavouriteRoute(_tmpRouteId,_tmpTripId,_tmpRouteDirection,_tmpShapeId,_tmpTripHeadsign,_tmpRouteShortName,_tmpRouteLongName);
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
}
