package co.uk.zaltevel.android.roomdb;

import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.m_2;
import androidx.room.n_2;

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
  private volatile VehicleLocationDao _vehicleLocationDao;

  @Override
  protected h.s.a.c f(androidx.room.c config) {
    final n_2 _openCallback = new n_2(config, new n_2.a(1) {
      @Override
      public void a(h.s.a.b _db) {
        _db.F("CREATE TABLE IF NOT EXISTS `vehicle_locations` (`auditlink` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `note` TEXT, `kml` TEXT)");
        _db.F("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must stay identical to the first hash string passed to the open
        // callback below.
        _db.F("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0d3f5ed39c4b9b54845a3fde735f7a6')");
      }

      @Override
      public void b(h.s.a.b _db) {
        // Discards every stored vehicle location along with the table.
        _db.F("DROP TABLE IF EXISTS `vehicle_locations`");
        if (ZalteVelDb_Impl.this.g != null) {
          // Only null-checks the registered callbacks.
          for (int _i = 0, _size = ZalteVelDb_Impl.this.g.size(); _i < _size; _i++) {
            Objects.requireNonNull((m_2.b) ZalteVelDb_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      protected void c(h.s.a.b _db) {
        if (ZalteVelDb_Impl.this.g != null) {
          for (int _i = 0, _size = ZalteVelDb_Impl.this.g.size(); _i < _size; _i++) {
            Objects.requireNonNull((m_2.b) ZalteVelDb_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void d(h.s.a.b _db) {
        ZalteVelDb_Impl.this.a_4 = _db;
        ZalteVelDb_Impl.this.t(_db);
        if (ZalteVelDb_Impl.this.g != null) {
          for (int _i = 0, _size = ZalteVelDb_Impl.this.g.size(); _i < _size; _i++) {
            Objects.requireNonNull((m_2.b) ZalteVelDb_Impl.this.g.get(_i));
          }
        }
      }

      @Override
      public void e(h.s.a.b _db) {
      }

      @Override
      public void f(h.s.a.b _db) {
        // Drops leftover FTS content sync triggers.
        final ArrayList<String> _triggers = new ArrayList<String>();
        // All names are collected and the cursor is closed before any DROP runs, so no DDL
        // executes while the trigger query is still open.
        final Cursor _cursor = _db.z0("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _triggers.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        for (String _trigger : _triggers) {
          // Only triggers with this prefix are dropped; any other trigger is kept.
          if (_trigger.startsWith("room_fts_content_sync_")) {
            _db.F("DROP TRIGGER IF EXISTS " + _trigger);
          }
        }
      }

      @Override
      protected n_2.b g(h.s.a.b _db) {
        // Each entry must mirror the CREATE TABLE statement above: column type, not-null flag and
        // primary-key position (1 for id, 0 for the rest). Editing only one side makes the
        // comparison below fail.
        final HashMap<String, androidx.room.u.c.a> _columnsVehicleLocations = new HashMap<String, androidx.room.u.c.a>(6);
        _columnsVehicleLocations.put("auditlink", new androidx.room.u.c.a("auditlink", "TEXT", true, 0, null, 1));
        _columnsVehicleLocations.put("latitude", new androidx.room.u.c.a("latitude", "REAL", true, 0, null, 1));
        _columnsVehicleLocations.put("longitude", new androidx.room.u.c.a("longitude", "REAL", true, 0, null, 1));
        _columnsVehicleLocations.put("id", new androidx.room.u.c.a("id", "INTEGER", true, 1, null, 1));
        _columnsVehicleLocations.put("note", new androidx.room.u.c.a("note", "TEXT", false, 0, null, 1));
        _columnsVehicleLocations.put("kml", new androidx.room.u.c.a("kml", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.u.c.b> _foreignKeysVehicleLocations = new HashSet<androidx.room.u.c.b>(0);
        final HashSet<androidx.room.u.c.d> _indicesVehicleLocations = new HashSet<androidx.room.u.c.d>(0);
        final androidx.room.u.c _infoVehicleLocations = new androidx.room.u.c("vehicle_locations", _columnsVehicleLocations, _foreignKeysVehicleLocations, _indicesVehicleLocations);
        final androidx.room.u.c _existingVehicleLocations = androidx.room.u.c.a(_db, "vehicle_locations");
        // Any difference from the live table yields false, with expected and found descriptions
        // joined into the message.
        if (!_infoVehicleLocations.equals(_existingVehicleLocations)) {
          return new n_2.b(false, "vehicle_locations(co.uk.zaltevel.android.roomdb.VehicleLocation).\n"
                  + " Expected:\n" + _infoVehicleLocations + "\n"
                  + " Found:\n" + _existingVehicleLocations);
        }
        return new n_2.b(true, null);
      }
    }, "c0d3f5ed39c4b9b54845a3fde735f7a6", "ad0ad8da6d1a233d259686d4f1bda7d7");
    final h.s.a.c.b.a _sqliteConfigBuilder = h.s.a.c.b.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final h.s.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final h.s.a.c _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected k_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only vehicle_locations is tracked. The shadow-table and view maps are empty because no FTS
    // table or view is created.
    return new k_2(this, _shadowTablesMap, _viewTables, "vehicle_locations");
  }

  @Override
  public List<androidx.room.t.b> h(
      Map<Class<? extends androidx.room.t.a>, androidx.room.t.a> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.t.a>> m() {
    final HashSet<Class<? extends androidx.room.t.a>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.t.a>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> n() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // This DAO uses no type converters, hence the empty list.
    _typeConvertersMap.put(VehicleLocationDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public VehicleLocationDao getVehicleLocationDao() {
    // Double-checked lazy creation. The volatile field lets the unlocked read see a fully built
    // DAO, and the second null check under the lock stops two threads from each creating one.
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
