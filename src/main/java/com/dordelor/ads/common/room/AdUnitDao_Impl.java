/*
 * Implements the ad-unit DAO over one AdUnitId table, which stores an ad unit id and its response
 * text. Each query runs through DBUtil.performBlocking on the calling thread. It prepares one SQL
 * statement on the connection it is given, binds the id, steps the statement and closes it in a
 * finally block. The constructor builds an insert adapter for the same table, and getEmptyList
 * tells the database class which type converters this DAO needs.
 */
package com.dordelor.ads.common.room;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdUnitDao_Impl implements AdUnitDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<AdUnitId> __insertAdapterOfAdUnitId;

  public AdUnitDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means an existing adUnitId gets its response overwritten instead of
    // failing on the primary key.
    this.__insertAdapterOfAdUnitId = new EntityInsertAdapter<AdUnitId>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement __statement, @NonNull final AdUnitId entity) {
        // Values are bound by position: 1 is adUnitId and 2 is response, in the same order as the
        // columns in createQuery.
        if (entity.getAdUnitId() == null) {
          __statement.bindNull(1);
        } else {
          __statement.bindText(1, entity.getAdUnitId());
        }
        if (entity.getResponse() == null) {
          __statement.bindNull(2);
        } else {
          __statement.bindText(2, entity.getResponse());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `AdUnitId` (`adUnitId`,`response`) VALUES (?,?)";
      }
    };
  }

  @Override
  public void deleteAll() {
    // Runs with write access inside a transaction, and the DELETE has no WHERE clause, so every
    // row is removed.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM adunitid";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public boolean exists(final String adUnitId) {
    // Runs read-only and outside a transaction. SELECT EXISTS yields one row holding 0 or 1, so a
    // match gives true. A null id is bound as NULL, which never equals a stored id, so it gives
    // false.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT EXISTS (SELECT 1 FROM adunitid WHERE adUnitId = ?)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (adUnitId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, adUnitId);
        }
        boolean _result;
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp != 0;
        } else {
          _result = false;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public AdUnitId findAdUnit(final String adUnitId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // adUnitId is the primary key, so at most one row matches. No row gives null.
      final String _sql = "SELECT * FROM adunitid WHERE adUnitId == ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (adUnitId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, adUnitId);
        }
        // Columns are looked up by name, and the call throws if either one is missing from the
        // result.
        final int _columnIndexOfAdUnitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "adUnitId");
        final int _columnIndexOfResponse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "response");
        final AdUnitId _result;
        if (_stmt.step()) {
          final String _tmpAdUnitId;
          // A null column becomes a null string instead of being read with getText.
          if (_stmt.isNull(_columnIndexOfAdUnitId)) {
            _tmpAdUnitId = null;
          } else {
            _tmpAdUnitId = _stmt.getText(_columnIndexOfAdUnitId);
          }
          final String _tmpResponse;
          if (_stmt.isNull(_columnIndexOfResponse)) {
            _tmpResponse = null;
          } else {
            _tmpResponse = _stmt.getText(_columnIndexOfResponse);
          }
          _result = new AdUnitId(_tmpAdUnitId,_tmpResponse);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list because this DAO needs no type converters; AppDatabase_Impl registers it
  // under AdUnitDao.
  @NonNull
  public static List<Class<?>> getEmptyList() {
    return Collections.emptyList();
  }
}
