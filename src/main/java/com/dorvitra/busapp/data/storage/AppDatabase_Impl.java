/*
 * Implements AppDatabase for Room: it opens the SQLite file, creates or checks the schema, tracks
 * table changes and lazily builds one DAO per table. createOpenHelper wraps a RoomOpenHelper
 * delegate. The delegate's callbacks create all four tables on a new file and forward create and
 * open events to registered callbacks. After a migration, they compare each table's real layout
 * with the expected one. The two hash strings passed with the delegate are the identity values
 * RoomOpenHelper checks against the file, and createAllTables writes the first one into
 * room_master_table. clearAllTables empties every table in one transaction, and the DAO getters
 * use this object as their lock.
 */
package com.dorvitra.busapp.data.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so a thread that sees it non-null outside the lock also sees a
   * fully built DAO; each starts null and is assigned at most once, inside the lock.
   */
  private volatile FavouriteStopsDAO _favouriteStopsDAO;

  private volatile RecentStopsDAO _recentStopsDAO;

  private volatile RecentRoutesDAO _recentRoutesDAO;

  private volatile FavouriteRoutesDAO _favouriteRoutesDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 2 must equal the @Database version in AppDatabase; RoomOpenHelper uses it
    // to decide whether to create tables or run migrations such as MIGRATION_1_2.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_stops` (`stopID` TEXT NOT NULL, `stopName` TEXT, `stopLatitude` REAL NOT NULL, `stopLongitude` REAL NOT NULL, `rowOrder` INTEGER NOT NULL, `nickname` TEXT, PRIMARY KEY(`stopID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_stops` (`stopID` TEXT NOT NULL, `stopName` TEXT, `stopLatitude` REAL NOT NULL, `stopLongitude` REAL NOT NULL, `timeStamp` INTEGER NOT NULL, PRIMARY KEY(`stopID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_routes` (`rowOrder` INTEGER NOT NULL, `nickname` TEXT, `routeId` TEXT NOT NULL, `tripId` TEXT NOT NULL, `routeDirection` TEXT NOT NULL, `shapeId` TEXT NOT NULL, `tripHeadsign` TEXT NOT NULL, `routeShortName` TEXT NOT NULL, `routeLongName` TEXT NOT NULL, PRIMARY KEY(`routeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_routes` (`timestamp` INTEGER NOT NULL, `routeId` TEXT NOT NULL, `tripId` TEXT NOT NULL, `routeDirection` TEXT NOT NULL, `shapeId` TEXT NOT NULL, `tripHeadsign` TEXT NOT NULL, `routeShortName` TEXT NOT NULL, `routeLongName` TEXT NOT NULL, PRIMARY KEY(`routeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for this id, so rewriting the hash never duplicates
        // it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"67d8f522668eb466c1b6d3fe416c3a1c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favourite_stops`");
        _db.execSQL("DROP TABLE IF EXISTS `recent_stops`");
        _db.execSQL("DROP TABLE IF EXISTS `favourite_routes`");
        _db.execSQL("DROP TABLE IF EXISTS `recent_routes`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks registered on the builder are optional, so a null list means none were added;
        // the size is read once before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before user callbacks
        // run, so callbacks that query or observe tables find both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before migrations run; none of the four tables
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFavouriteStops = new HashMap<String, TableInfo.Column>(6);
        // The last Column argument is the column's position in the primary key: 1 marks the only
        // key column and 0 a column outside the key. The third argument says whether the column is
        // NOT NULL.
        _columnsFavouriteStops.put("stopID", new TableInfo.Column("stopID", "TEXT", true, 1));
        _columnsFavouriteStops.put("stopName", new TableInfo.Column("stopName", "TEXT", false, 0));
        _columnsFavouriteStops.put("stopLatitude", new TableInfo.Column("stopLatitude", "REAL", true, 0));
        _columnsFavouriteStops.put("stopLongitude", new TableInfo.Column("stopLongitude", "REAL", true, 0));
        _columnsFavouriteStops.put("rowOrder", new TableInfo.Column("rowOrder", "INTEGER", true, 0));
        _columnsFavouriteStops.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteStops = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteStops = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteStops = new TableInfo("favourite_stops", _columnsFavouriteStops, _foreignKeysFavouriteStops, _indicesFavouriteStops);
        final TableInfo _existingFavouriteStops = TableInfo.read(_db, "favourite_stops");
        if (!_infoFavouriteStops.equals(_existingFavouriteStops)) {
          throw new IllegalStateException("Migration didn't properly handle favourite_stops(com.dorvitra.busapp.data.storage.FavouriteBusStop).\n"
                  + " Expected:\n" + _infoFavouriteStops + "\n"
                  + " Found:\n" + _existingFavouriteStops);
        }
        final HashMap<String, TableInfo.Column> _columnsRecentStops = new HashMap<String, TableInfo.Column>(5);
        _columnsRecentStops.put("stopID", new TableInfo.Column("stopID", "TEXT", true, 1));
        _columnsRecentStops.put("stopName", new TableInfo.Column("stopName", "TEXT", false, 0));
        _columnsRecentStops.put("stopLatitude", new TableInfo.Column("stopLatitude", "REAL", true, 0));
        _columnsRecentStops.put("stopLongitude", new TableInfo.Column("stopLongitude", "REAL", true, 0));
        _columnsRecentStops.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentStops = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentStops = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentStops = new TableInfo("recent_stops", _columnsRecentStops, _foreignKeysRecentStops, _indicesRecentStops);
        final TableInfo _existingRecentStops = TableInfo.read(_db, "recent_stops");
        if (!_infoRecentStops.equals(_existingRecentStops)) {
          throw new IllegalStateException("Migration didn't properly handle recent_stops(com.dorvitra.busapp.data.storage.RecentBusStop).\n"
                  + " Expected:\n" + _infoRecentStops + "\n"
                  + " Found:\n" + _existingRecentStops);
        }
        // MIGRATION_1_2 lists these columns in another order; that is allowed because the expected
        // columns sit in a map keyed by name, but any changed type, nullability or key position
        // fails the check.
        final HashMap<String, TableInfo.Column> _columnsFavouriteRoutes = new HashMap<String, TableInfo.Column>(9);
        _columnsFavouriteRoutes.put("rowOrder", new TableInfo.Column("rowOrder", "INTEGER", true, 0));
        _columnsFavouriteRoutes.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsFavouriteRoutes.put("routeId", new TableInfo.Column("routeId", "TEXT", true, 1));
        _columnsFavouriteRoutes.put("tripId", new TableInfo.Column("tripId", "TEXT", true, 0));
        _columnsFavouriteRoutes.put("routeDirection", new TableInfo.Column("routeDirection", "TEXT", true, 0));
        _columnsFavouriteRoutes.put("shapeId", new TableInfo.Column("shapeId", "TEXT", true, 0));
        _columnsFavouriteRoutes.put("tripHeadsign", new TableInfo.Column("tripHeadsign", "TEXT", true, 0));
        _columnsFavouriteRoutes.put("routeShortName", new TableInfo.Column("routeShortName", "TEXT", true, 0));
        _columnsFavouriteRoutes.put("routeLongName", new TableInfo.Column("routeLongName", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteRoutes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteRoutes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteRoutes = new TableInfo("favourite_routes", _columnsFavouriteRoutes, _foreignKeysFavouriteRoutes, _indicesFavouriteRoutes);
        final TableInfo _existingFavouriteRoutes = TableInfo.read(_db, "favourite_routes");
        if (!_infoFavouriteRoutes.equals(_existingFavouriteRoutes)) {
          throw new IllegalStateException("Migration didn't properly handle favourite_routes(com.dorvitra.busapp.data.storage.FavouriteRoute).\n"
                  + " Expected:\n" + _infoFavouriteRoutes + "\n"
                  + " Found:\n" + _existingFavouriteRoutes);
        }
        // recent_routes has no rowOrder or nickname but a NOT NULL timestamp; like
        // favourite_routes its key is routeId alone, so it holds one row per route.
        final HashMap<String, TableInfo.Column> _columnsRecentRoutes = new HashMap<String, TableInfo.Column>(8);
        _columnsRecentRoutes.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsRecentRoutes.put("routeId", new TableInfo.Column("routeId", "TEXT", true, 1));
        _columnsRecentRoutes.put("tripId", new TableInfo.Column("tripId", "TEXT", true, 0));
        _columnsRecentRoutes.put("routeDirection", new TableInfo.Column("routeDirection", "TEXT", true, 0));
        _columnsRecentRoutes.put("shapeId", new TableInfo.Column("shapeId", "TEXT", true, 0));
        _columnsRecentRoutes.put("tripHeadsign", new TableInfo.Column("tripHeadsign", "TEXT", true, 0));
        _columnsRecentRoutes.put("routeShortName", new TableInfo.Column("routeShortName", "TEXT", true, 0));
        _columnsRecentRoutes.put("routeLongName", new TableInfo.Column("routeLongName", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentRoutes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentRoutes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentRoutes = new TableInfo("recent_routes", _columnsRecentRoutes, _foreignKeysRecentRoutes, _indicesRecentRoutes);
        final TableInfo _existingRecentRoutes = TableInfo.read(_db, "recent_routes");
        if (!_infoRecentRoutes.equals(_existingRecentRoutes)) {
          throw new IllegalStateException("Migration didn't properly handle recent_routes(com.dorvitra.busapp.data.storage.RecentRoute).\n"
                  + " Expected:\n" + _infoRecentRoutes + "\n"
                  + " Found:\n" + _existingRecentRoutes);
        }
      }
    }, "67d8f522668eb466c1b6d3fe416c3a1c", "f91cf30d87f3768b3a931749e0358f13");
    // The helper comes from the factory in the builder configuration, under the configured file
    // name, with the RoomOpenHelper above as its callback for create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps are empty and only the four entity
    // tables are watched for changes that notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favourite_stops","recent_stops","favourite_routes","recent_routes");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since deleting, checkpointing and vacuuming all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together or not at all; if one throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favourite_stops`");
      _db.execSQL("DELETE FROM `recent_stops`");
      _db.execSQL("DELETE FROM `favourite_routes`");
      _db.execSQL("DELETE FROM `recent_routes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full write-ahead-log checkpoint copies committed pages into the main file, and VACUUM
      // then reclaims the freed space. VACUUM is skipped while an outer transaction is still open
      // because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavouriteStopsDAO favouriteStopsDAO() {
    // Double-checked locking: the unlocked read is the fast path once the DAO exists, and the
    // second check under the lock stops two threads that both saw null from building two DAOs.
    if (_favouriteStopsDAO != null) {
      return _favouriteStopsDAO;
    } else {
      synchronized(this) {
        if(_favouriteStopsDAO == null) {
          _favouriteStopsDAO = new FavouriteStopsDAO_Impl(this);
        }
        return _favouriteStopsDAO;
      }
    }
  }

  @Override
  public RecentStopsDAO recentStopsDAO() {
    if (_recentStopsDAO != null) {
      return _recentStopsDAO;
    } else {
      synchronized(this) {
        if(_recentStopsDAO == null) {
          _recentStopsDAO = new RecentStopsDAO_Impl(this);
        }
        return _recentStopsDAO;
      }
    }
  }

  @Override
  public RecentRoutesDAO recentRoutesDAO() {
    if (_recentRoutesDAO != null) {
      return _recentRoutesDAO;
    } else {
      synchronized(this) {
        if(_recentRoutesDAO == null) {
          _recentRoutesDAO = new RecentRoutesDAO_Impl(this);
        }
        return _recentRoutesDAO;
      }
    }
  }

  @Override
  public FavouriteRoutesDAO favouriteRoutesDAO() {
    if (_favouriteRoutesDAO != null) {
      return _favouriteRoutesDAO;
    } else {
      synchronized(this) {
        if(_favouriteRoutesDAO == null) {
          // Built with this database passed in, so each AppDatabase_Impl gets its own DAOs; after
          // destroyInstance and a new getAppDatabase call, fresh DAOs are built.
          _favouriteRoutesDAO = new FavouriteRoutesDAO_Impl(this);
        }
        return _favouriteRoutesDAO;
      }
    }
  }
}
