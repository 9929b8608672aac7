/*
 * Stores and reads the recent_routes table through Room. RecentRoute values are written with
 * INSERT OR REPLACE and deleted by routeId, with each write in its own transaction. Each read
 * opens a fresh cursor and maps row columns by index into Route or RecentRoute objects. A finally
 * block closes the cursor and releases the pooled query. getAll returns at most the three newest
 * rows by timestamp, countRecentRoutes returns the row count, and findById returns the first row
 * whose routeId matches a LIKE pattern, or null.
 */
package com.dorvitra.busapp.data.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvitra.busapp.data.model.route.Route;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecentRoutesDAO_Impl implements RecentRoutesDAO {
  /**
   * Database that every adapter and query here runs against; the constructor hands the same
   * instance to both adapters.
   */
  private final RoomDatabase __db;

  /**
   * Raw-typed adapter, so calls on it are unchecked, which the class-level annotation silences.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecentRoute;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecentRoute;

  public RecentRoutesDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentRoute = new EntityInsertionAdapter<RecentRoute>(__db) {
      @Override
      public String createQuery() {
        // The eight placeholders are positional: bind must fill index 1 with timestamp, 2 with
        // routeId and so on in this column order, so adding or reordering a column means changing
        // both places together. A row that conflicts with a table constraint is replaced instead
        // of making the insert fail.
        return "INSERT OR REPLACE INTO `recent_routes`(`timestamp`,`routeId`,`tripId`,`routeDirection`,`shapeId`,`tripHeadsign`,`routeShortName`,`routeLongName`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentRoute value) {
        // timestamp is a primitive field, so it is always bound. Each string column below binds
        // SQL NULL when its getter returns null, because bindString does not accept null.
        stmt.bindLong(1, value.timestamp);
        if (value.getRouteId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRouteId());
        }
        if (value.getTripId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTripId());
        }
        if (value.getRouteDirection() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRouteDirection());
        }
        if (value.getShapeId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShapeId());
        }
        if (value.getTripHeadsign() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTripHeadsign());
        }
        if (value.getRouteShortName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRouteShortName());
        }
        if (value.getRouteLongName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRouteLongName());
        }
      }
    };
    this.__deletionAdapterOfRecentRoute = new EntityDeletionOrUpdateAdapter<RecentRoute>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on routeId alone, so deleting a RecentRoute removes every row with that
        // routeId whatever its other fields hold. A null routeId binds NULL, and = NULL matches no
        // row.
        return "DELETE FROM `recent_routes` WHERE `routeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentRoute value) {
        if (value.getRouteId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRouteId());
        }
      }
    };
  }

  @Override
  public void insertAll(RecentRoute... routes) {
    // The transaction makes the varargs insert all-or-nothing: setTransactionSuccessful is reached
    // only if every row was inserted without throwing, and endTransaction then commits, otherwise
    // rolls back. For example, passing three routes where the second fails leaves none of them
    // stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentRoute.insert(routes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RecentRoute routes) {
    // Same commit-or-rollback wrapping as insertAll, around the single DELETE run by handle.
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentRoute.handle(routes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Route> getAll() {
    // Rows come newest first by timestamp, capped at three, so with five stored routes only the
    // three with the largest timestamps are returned. An empty table gives an empty list, not
    // null.
    final String _sql = "SELECT * FROM recent_routes order by timestamp desc limit 3";
    // acquire takes a query object from Room's shared pool with zero arguments to bind; it is
    // released once, in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column index is looked up by name once, before the loop, and getColumnIndexOrThrow
      // throws if a column is absent. timestamp is not looked up because Route is built from the
      // seven other columns only.
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfRouteDirection = _cursor.getColumnIndexOrThrow("routeDirection");
      final int _cursorIndexOfShapeId = _cursor.getColumnIndexOrThrow("shapeId");
      final int _cursorIndexOfTripHeadsign = _cursor.getColumnIndexOrThrow("tripHeadsign");
      final int _cursorIndexOfRouteShortName = _cursor.getColumnIndexOrThrow("routeShortName");
      final int _cursorIndexOfRouteLongName = _cursor.getColumnIndexOrThrow("routeLongName");
      // Capacity is the cursor's row count, at most three here, so the list never has to grow.
      final List<Route> _result = new ArrayList<Route>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Route _item;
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
        _item = new Route(_tmpRouteId,_tmpTripId,_tmpRouteDirection,_tmpShapeId,_tmpTripHeadsign,_tmpRouteShortName,_tmpRouteLongName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is returned, both on normal return and on
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countRecentRoutes() {
    final String _sql = "SELECT COUNT(*) from recent_routes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row even on an empty table, so the 0 fallback applies only to a cursor
      // with no rows.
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
  public RecentRoute findById(String id) {
    // LIKE treats the id as a pattern: % and _ inside it act as wildcards, and SQLite compares
    // ASCII letters case-insensitively by default, so several rows may match.
    final String _sql = "SELECT * FROM recent_routes where routeId LIKE  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and routeId LIKE NULL is never true, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfRouteId = _cursor.getColumnIndexOrThrow("routeId");
      final int _cursorIndexOfTripId = _cursor.getColumnIndexOrThrow("tripId");
      final int _cursorIndexOfRouteDirection = _cursor.getColumnIndexOrThrow("routeDirection");
      final int _cursorIndexOfShapeId = _cursor.getColumnIndexOrThrow("shapeId");
      final int _cursorIndexOfTripHeadsign = _cursor.getColumnIndexOrThrow("tripHeadsign");
      final int _cursorIndexOfRouteShortName = _cursor.getColumnIndexOrThrow("routeShortName");
      final int _cursorIndexOfRouteLongName = _cursor.getColumnIndexOrThrow("routeLongName");
      final RecentRoute _result;
      // Only the first matching row is read. The query has no ORDER BY, so when several rows
      // match, it does not fix which one comes first; no match gives null.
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
        _result = new RecentRoute(_tmpRouteId,_tmpTripId,_tmpRouteDirection,_tmpShapeId,_tmpTripHeadsign,_tmpRouteShortName,_tmpRouteLongName);
        // timestamp is assigned after construction because the RecentRoute constructor takes only
        // the seven string columns.
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
