/*
 * Builds Room's SQLite open helper for a single vehicle_locations table at schema version 1. It
 * creates the table on first open, checks the table's shape against the expected columns, and
 * drops it when Room drops all tables. onOpen stores the opened database and starts the
 * invalidation tracker, which watches vehicle_locations so that LiveData from the DAO refreshes
 * after writes. clearAllTables empties the table and compacts the file, and getVehicleLocationDao
 * hands out one lazily built DAO per database instance.
 */
package co.uk.zaltevel.android.roomdb;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ZalteVelDb_Impl extends ZalteVelDb {
  /**
   * volatile so that a DAO built under the lock in getVehicleLocationDao is fully visible to
   * threads that read it without locking.
   */
  private volatile VehicleLocationDao _vehicleLocationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and NOT NULL flags here must match the expected TableInfo in
        // onValidateSchema, or opening the database reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vehicle_locations` (`auditlink` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `note` TEXT, `kml` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity_hash stored here is the same literal passed to RoomOpenHelper below, so the
        // two must change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0d3f5ed39c4b9b54845a3fde735f7a6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `vehicle_locations`");
        if (ZalteVelDb_Impl.this.mCallbacks != null) {
          // Only null-checks the registered callbacks.
          for (int _i = 0, _size = ZalteVelDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) ZalteVelDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (ZalteVelDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ZalteVelDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) ZalteVelDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database for the base class, then sets up the invalidation tracker on
        // it so that table changes are observed from the first query.
        ZalteVelDb_Impl.this.mDatabase = _db;
        ZalteVelDb_Impl.this.internalInitInvalidationTracker(_db);
        if (ZalteVelDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ZalteVelDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull((RoomDatabase.Callback) ZalteVelDb_Impl.this.mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops leftover FTS content sync triggers.
        final ArrayList<String> _triggers = new ArrayList<String>();
        // Names are collected and the cursor closed before any DROP runs, so sqlite_master is not
        // altered while it is being read.
        final Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _triggers.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        for (String _trigger : _triggers) {
          // Only triggers with this prefix are dropped; any other trigger in the file is left
          // alone.
          if (_trigger.startsWith("room_fts_content_sync_")) {
            _db.execSQL("DROP TRIGGER IF EXISTS " + _trigger);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The first four arguments are name, type, notNull and primary key position; id is the
        // only column with a nonzero key position, and note and kml are the only nullable columns.
        final HashMap<String, TableInfo.Column> _columnsVehicleLocations = new HashMap<String, TableInfo.Column>(6);
        _columnsVehicleLocations.put("auditlink", new TableInfo.Column("auditlink", "TEXT", true, 0, null, 1));
        _columnsVehicleLocations.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsVehicleLocations.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsVehicleLocations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVehicleLocations.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        _columnsVehicleLocations.put("kml", new TableInfo.Column("kml", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVehicleLocations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVehicleLocations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVehicleLocations = new TableInfo("vehicle_locations", _columnsVehicleLocations, _foreignKeysVehicleLocations, _indicesVehicleLocations);
        final TableInfo _existingVehicleLocations = TableInfo.read(_db, "vehicle_locations");
        // Equality compares columns, foreign keys and indices; on any difference RoomOpenHelper
        // gets a failed result whose message shows the expected and the found table.
        if (!_infoVehicleLocations.equals(_existingVehicleLocations)) {
          return new RoomOpenHelper.ValidationResult(false, "vehicle_locations(co.uk.zaltevel.android.roomdb.VehicleLocation).\n"
                  + " Expected:\n" + _infoVehicleLocations + "\n"
                  + " Found:\n" + _existingVehicleLocations);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c0d3f5ed39c4b9b54845a3fde735f7a6", "ad0ad8da6d1a233d259686d4f1bda7d7");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The helper uses the caller's configured name and factory, with the Room callback above
    // handling creation, opening and migration.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Blocking work, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `vehicle_locations`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not the delete succeeded: a full WAL
      // checkpoint writes pending pages to the main file, and VACUUM then runs only outside a
      // transaction, because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // vehicle_locations is the only tracked table, and it matches the table that the DAO's
    // observeAll LiveData watches.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vehicle_locations");
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so the spec map is not used and the returned list is empty.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with an empty list, meaning it needs no type converters.
    _typeConvertersMap.put(VehicleLocationDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public VehicleLocationDao getVehicleLocationDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each building one.
    if (_vehicleLocationDao != null) {
      return _vehicleLocationDao;
    } else {
      synchronized(this) {
        if(_vehicleLocationDao == null) {
          _vehicleLocationDao = new VehicleLocationDaoImpl(this);
        }
        return _vehicleLocationDao;
      }
    }
  }
}
