/*
 * Maps VehicleLocation objects to rows of the vehicle_locations table through Room, storing the
 * entity's sequence in the id column and its source in the kml column. The constructor compiles
 * the insert, update and delete-all statements once, and the write methods run them inside a
 * transaction. findByAuditLink and observeAll read rows back into entities. observeAll returns
 * LiveData that Room's invalidation tracker refreshes whenever vehicle_locations changes, so
 * writes made through this class reach its observers.
 */
package co.uk.zaltevel.android.roomdb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write runs between __db.beginTransaction() and __db.endTransaction().
 * __db.setTransactionSuccessful() is reached only after the statement returns without throwing,
 * and endTransaction() still runs in finally when it throws.
 */
public final class VehicleLocationDaoImpl implements VehicleLocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VehicleLocation> __insertionAdapterOfVehicleLocation;

  private final EntityDeletionOrUpdateAdapter<VehicleLocation> __updateAdapterOfVehicleLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VehicleLocationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVehicleLocation = new EntityInsertionAdapter<VehicleLocation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a sequence of 0 into NULL, so SQLite assigns the AUTOINCREMENT id.
        // For example, sequence 0 stores the next free id, while sequence 7 stores id 7, replacing
        // any existing row that conflicts with it.
        return "INSERT OR REPLACE INTO `vehicle_locations` (`auditlink`,`latitude`,`longitude`,`id`,`note`,`kml`) VALUES (?,?,?,nullif(?, 0),?,?)";
      }

      // Positions 1 to 6 follow the column list of the query above, so the entity's sequence goes
      // to id and its source goes to kml.
      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleLocation value) {
        if (value.getAuditlink() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAuditlink());
        }
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindLong(4, value.getSequence());
        if (value.getNote() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNote());
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<VehicleLocation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `vehicle_locations` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleLocation value) {
        stmt.bindLong(1, value.getSequence());
      }
    };
    // A constraint failure aborts this statement instead of replacing a row, unlike the insert
    // above.
    this.__updateAdapterOfVehicleLocation = new EntityDeletionOrUpdateAdapter<VehicleLocation>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `vehicle_locations` SET `auditlink` = ?,`latitude` = ?,`longitude` = ?,`id` = ?,`note` = ?,`kml` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleLocation value) {
        if (value.getAuditlink() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAuditlink());
        }
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindLong(4, value.getSequence());
        if (value.getNote() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNote());
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
        // The sequence is bound twice, as the new id and in the WHERE clause, so the row keeps its
        // id and is matched by it; an entity whose sequence matches no row changes nothing.
        stmt.bindLong(7, value.getSequence());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vehicle_locations";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that insertAndReturnId reports for the written row; with sequence 0 this is
   * the id SQLite assigned, which lets callers read back the generated key.
   */
  @Override
  public long insert(VehicleLocation anAuditLink) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfVehicleLocation.insertAndReturnId(anAuditLink);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(VehicleLocation anAuditLink) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns how many rows the UPDATE changed; since id is the primary key, the result
      // is 1 when a row with that id exists and 0 otherwise.
      _total += __updateAdapterOfVehicleLocation.handle(anAuditLink);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the shared DELETE FROM vehicle_locations statement and returns the number of rows it
   * removed, which leaves the table empty.
   */
  @Override
  public int count() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released last in finally, so the
    // compiled statement goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public VehicleLocation findByAuditLink(String id) {
    final String _sql = "SELECT * FROM vehicle_locations WHERE auditlink = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name because SELECT * leaves column order to the table
      // definition; a missing column throws instead of reading the wrong field.
      final int _cursorIndexOfAuditLink = CursorUtil.getColumnIndexOrThrow(_cursor, "auditlink");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfKml = CursorUtil.getColumnIndexOrThrow(_cursor, "kml");
      final VehicleLocation _result;
      // Only the first matching row is mapped, so further matches are ignored; when no row has
      // that auditlink the result is null.
      if (_cursor.moveToFirst()) {
        final String _tmpAuditLink;
        if (_cursor.isNull(_cursorIndexOfAuditLink)) {
          _tmpAuditLink = null;
        } else {
          _tmpAuditLink = _cursor.getString(_cursorIndexOfAuditLink);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // Auditlink, latitude and longitude go through the constructor, while sequence, note and
        // source are set afterwards through setters.
        _result = new VehicleLocation(_tmpAuditLink,_tmpLatitude,_tmpLongitude);
        final int _tmpSequence;
        _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
        _result.setSequence(_tmpSequence);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _result.setNote(_tmpNote);
        final String _tmpKml;
        if (_cursor.isNull(_cursorIndexOfKml)) {
          _tmpKml = null;
        } else {
          _tmpKml = _cursor.getString(_cursorIndexOfKml);
        }
        _result.setSource(_tmpKml);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<VehicleLocation>> observeAll() {
    // Each column is aliased to its own name in a fixed order, which lets the callable below read
    // by positions 0 to 5 instead of looking indices up.
    final String _sql = "SELECT `vehicle_locations`.`auditlink` AS `auditlink`, `vehicle_locations`.`latitude` AS `latitude`, `vehicle_locations`.`longitude` AS `longitude`, `vehicle_locations`.`id` AS `id`, `vehicle_locations`.`note` AS `note`, `vehicle_locations`.`kml` AS `kml` FROM vehicle_locations ORDER BY id ASC";
    // The query is acquired once and shared by every run of the callable; it is released only when
    // the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs call each time vehicle_locations is invalidated while it has active
    // observers; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"vehicle_locations"}, false, new Callable<List<VehicleLocation>>() {
      @Override
      public List<VehicleLocation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized to the row count and filled in id order, so an empty table yields
          // an empty list, not null.
          final List<VehicleLocation> _result = new ArrayList<VehicleLocation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpAuditLink;
            if (_cursor.isNull(0)) {
              _tmpAuditLink = null;
            } else {
              _tmpAuditLink = _cursor.getString(0);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(1);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(2);
            final VehicleLocation _item = new VehicleLocation(_tmpAuditLink,_tmpLatitude,_tmpLongitude);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(3);
            _item.setSequence(_tmpSequence);
            final String _tmpNote;
            if (_cursor.isNull(4)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(4);
            }
            _item.setNote(_tmpNote);
            final String _tmpKml;
            if (_cursor.isNull(5)) {
              _tmpKml = null;
            } else {
              _tmpKml = _cursor.getString(5);
            }
            _item.setSource(_tmpKml);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing here ties the query's lifetime to the callable, which lives as long as the
      // LiveData that holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int deleteByAuditLinks(List<String> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = new StringBuilder();
    // Deletes every row whose auditlink is not among ids, keeping only the listed ones.
    _stringBuilder.append("DELETE FROM vehicle_locations WHERE auditlink NOT IN (");
    final int _inputSize = ids.size();
    // Builds one placeholder per id: three ids give NOT IN (?,?,?), and an empty list gives NOT IN
    // (), which SQLite accepts and which matches every row.
    for (int _i = 0; _i < _inputSize; _i++) {
      _stringBuilder.append("?");
      if (_i < _inputSize - 1) {
        _stringBuilder.append(",");
      }
    }
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Placeholders are numbered from 1 in the order of ids.
    int _argIndex = 1;
    for (String _item : ids) {
      // A null entry is bound as NULL; under SQL's NOT IN rules, a NULL in the list means the
      // condition is never true, so no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
