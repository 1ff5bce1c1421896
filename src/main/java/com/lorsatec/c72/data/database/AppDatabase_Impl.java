/*
 * Creates, opens and checks the SQLite database behind AppDatabase. createOpenHelper wires a
 * RoomOpenHelper whose delegate builds rfid_tags on first creation and compares the table found on
 * open with the expected columns. The delegate also forwards create, open and
 * destructive-migration events to the registered callbacks. The invalidation tracker watches
 * rfid_tags so observing queries run again after writes. rfidTagDao() hands out one
 * RFIDTagDao_Impl per database instance, built on first request.
 */
package com.lorsatec.c72.data.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lorsatec.c72.data.dao.RFIDTagDao;
import com.lorsatec.c72.data.dao.RFIDTagDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase: creates and checks the rfid_tags table that
 * RFIDTagDao_Impl reads and writes, and hands out that DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile RFIDTagDao _rFIDTagDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Room compares the hash stored in room_master_table with the two strings passed after the
    // delegate, and it refuses to open a file that matches neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Columns follow the RFIDTag entity. tagId is the primary key, so a second row with the
        // same tagId collides with the first. latitude and longitude are the only columns that may
        // be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rfid_tags` (`tagId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `sendStatus` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, PRIMARY KEY(`tagId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the first of the two strings given to RoomOpenHelper, so the next open finds a
        // matching hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f1d0a3c8b7e2d4a9c6b1e0f7a3d2c18')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only rfid_tags is dropped, and the callbacks hear of it afterwards, so they see the
        // table gone before Room creates it again.
        db.execSQL("DROP TABLE IF EXISTS `rfid_tags`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Keeps the open connection before the tracker is set up and before the callbacks run, so
        // they can already reach the database through this instance.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // In each Column, the 1 on tagId is its position in the primary key, and 0 marks a column
        // outside the key.
        final HashMap<String, TableInfo.Column> _columnsRfidTags = new HashMap<String, TableInfo.Column>(5);
        _columnsRfidTags.put("tagId", new TableInfo.Column("tagId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRfidTags.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRfidTags.put("sendStatus", new TableInfo.Column("sendStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRfidTags.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRfidTags.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoRfidTags = new TableInfo("rfid_tags", _columnsRfidTags, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingRfidTags = TableInfo.read(db, "rfid_tags");
        // Any difference in names, types, nullability, key position, foreign keys or indexes fails
        // validation; the message prints both shapes so they can be compared.
        if (!_infoRfidTags.equals(_existingRfidTags)) {
          return new RoomOpenHelper.ValidationResult(false, "rfid_tags(com.lorsatec.c72.data.model.RFIDTag).\n"
                  + " Expected:\n" + _infoRfidTags + "\n"
                  + " Found:\n" + _existingRfidTags);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5f1d0a3c8b7e2d4a9c6b1e0f7a3d2c18", "a4c2e9b07d35f6182e4b9c0d7f1a3e56");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so only rfid_tags itself is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rfid_tags");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rfid_tags`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the delete failed. The full WAL checkpoint writes the logged pages into the
      // main file, and VACUUM then shrinks that file. SQLite cannot VACUUM inside a transaction,
      // so the step is skipped while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // When the database is built, Room checks that every converter the DAO lists here was
    // supplied.
    _typeConvertersMap.put(RFIDTagDao.class, RFIDTagDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public RFIDTagDao rfidTagDao() {
    // The volatile field lets later calls skip the lock. Locking on this database stops two
    // threads from each building a DAO.
    if (_rFIDTagDao != null) {
      return _rFIDTagDao;
    } else {
      synchronized (this) {
        if (_rFIDTagDao == null) {
          _rFIDTagDao = new RFIDTagDao_Impl(this);
        }
        return _rFIDTagDao;
      }
    }
  }
}
