/*
 * Backs the Room database with a single table, AdUnitId, and hands out its DAO. The open delegate
 * creates the schema at version 1 and writes the identity hash into room_master_table. On open it
 * checks the live table against the expected shape and sets up invalidation tracking. getAdUnitDao
 * creates one AdUnitDao_Impl bound to this database on first use. The converter, auto-migration
 * and clear methods report no converters, no migrations and no foreign keys.
 */
package com.dordelor.ads.common.room;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // The field is volatile so that the double-checked lock in getAdUnitDao hands other threads a
  // fully built DAO.
  private volatile AdUnitDao _adUnitDao;

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Only the AdUnitId table is tracked; there are no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdUnitId");
  }

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The schema is version 1, and the first hash is the same one written into room_master_table
    // below.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "1727b1ecd30c25dd3054804cdabf3865", "492211a6e55823e37b1b32e8149d9205") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Both columns are NOT NULL. adUnitId is the primary key, which the DAO's INSERT OR
        // REPLACE relies on.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `AdUnitId` (`adUnitId` TEXT NOT NULL, `response` TEXT NOT NULL, PRIMARY KEY(`adUnitId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row even when the table already holds it.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1727b1ecd30c25dd3054804cdabf3865')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the app table is dropped; room_master_table stays in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `AdUnitId`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Sets up invalidation tracking on this connection each time it opens.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Must mirror createAllTables: both columns TEXT and not null, adUnitId at primary-key
        // position 1, response at 0.
        final Map<String, TableInfo.Column> _columnsAdUnitId = new HashMap<String, TableInfo.Column>(2);
        _columnsAdUnitId.put("adUnitId", new TableInfo.Column("adUnitId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdUnitId.put("response", new TableInfo.Column("response", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysAdUnitId = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesAdUnitId = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdUnitId = new TableInfo("AdUnitId", _columnsAdUnitId, _foreignKeysAdUnitId, _indicesAdUnitId);
        final TableInfo _existingAdUnitId = TableInfo.read(connection, "AdUnitId");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails validation, and the message shows both the expected and the found table.
        if (!_infoAdUnitId.equals(_existingAdUnitId)) {
          return new RoomOpenDelegate.ValidationResult(false, "AdUnitId(com.dordelor.ads.common.room.AdUnitId).\n"
                  + " Expected:\n" + _infoAdUnitId + "\n"
                  + " Found:\n" + _existingAdUnitId);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public void clearAllTables() {
    // Passes false because the table has no foreign keys, and only AdUnitId is cleared.
    super.performClear(false, "AdUnitId");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // Maps the DAO to an empty list, so no type converters are required.
    _typeConvertersMap.put(AdUnitDao.class, AdUnitDao_Impl.getEmptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both collections stay empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public AdUnitDao getAdUnitDao() {
    // Skips the lock once the DAO exists; the second null check inside the lock stops two threads
    // from each creating one.
    if (_adUnitDao != null) {
      return _adUnitDao;
    } else {
      synchronized(this) {
        if(_adUnitDao == null) {
          _adUnitDao = new AdUnitDao_Impl(this);
        }
        return _adUnitDao;
      }
    }
  }
}
