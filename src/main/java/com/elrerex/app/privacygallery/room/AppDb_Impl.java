/*
 * Concrete Room database for AppDb at schema version 2: it creates, drops and validates the
 * FileMeta and StarredFlick tables and hands out one cached instance of each DAO. Room calls
 * createOpenDelegate when the file is opened. A new file goes through createAllTables, while an
 * older one goes through AppDb's migrations, bracketed by onPreMigrate and onPostMigrate.
 * onValidateSchema then compares the on-disk tables to the expected layout. onOpen starts the
 * invalidation tracker built by createInvalidationTracker, which watches both tables so observers
 * learn of writes.
 */
package com.elrerex.app.privacygallery.room;

import androidx.room.InvalidationTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.FileMetaDao;
import app.db.FileMetaDaoImpl;
import app.db.StarredFlickDao;
import app.db.StarredFlickDaoImpl;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class AppDb_Impl extends AppDb {
  private volatile FileMetaDao fileMetaDaoInstance;

  private volatile StarredFlickDao starredFlickDaoInstance;


  @Override
  protected Map getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing.
    Map map = new HashMap();
    map.put(FileMetaDao.class, FileMetaDaoImpl.getRequiredConverters());
    map.put(StarredFlickDao.class, StarredFlickDaoImpl.getRequiredConverters());
    return map;
  }

  @Override
  public void clearAllTables() {
    super.performClear(false, "FileMeta", "StarredFlick");
  }

  @Override
  public FileMetaDao fileMetaDao() {
    // Double-checked lazy initialisation. The volatile read skips locking once the field is set.
    // The second null check inside the lock stops two threads that both saw null from each
    // building a DAO, so every caller gets the same instance.
    if (fileMetaDaoInstance != null) {
      return fileMetaDaoInstance;
    } else {
      synchronized(this) {
        if(fileMetaDaoInstance == null) {
          fileMetaDaoInstance = new FileMetaDaoImpl(this);
        }
        return fileMetaDaoInstance;
      }
    }
  }

  @Override
  public StarredFlickDao starredFlickDao() {
    if (starredFlickDaoInstance != null) {
      return starredFlickDaoInstance;
    } else {
      synchronized(this) {
        if(starredFlickDaoInstance == null) {
          starredFlickDaoInstance = new StarredFlickDaoImpl(this);
        }
        return starredFlickDaoInstance;
      }
    }
  }

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 2 is the schema version AppDb's migrations must reach. The first hash string is the
    // one createAllTables stores as identity_hash in row 42 of room_master_table.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(2, "f9e21f60adb16d29b96668e779990495", "83c17322c95870af9fb6926d22e9dd7c") {
      @Override
      public void createAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `FileMeta` (`filePath` TEXT NOT NULL, `rating` INTEGER NOT NULL, `mediaType` INTEGER NOT NULL, PRIMARY KEY(`filePath`))");
        // Must describe the same table as AppDb.MIGRATION_1_2, because migrated and freshly
        // created databases both have to pass the same onValidateSchema check.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `StarredFlick` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `filePath` TEXT NOT NULL, `offsetMS` INTEGER NOT NULL, `durationMS` INTEGER)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9e21f60adb16d29b96668e779990495')");
      }

      @Override
      public void dropAllTables(SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `FileMeta`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `StarredFlick`");
      }

      @Override
      public void onCreate(SQLiteConnection connection) {
      }

      @Override
      public void onOpen(SQLiteConnection connection) {
        AppDb_Impl.this.internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPostMigrate(SQLiteConnection connection) {
      }

      @Override
      public void onPreMigrate(SQLiteConnection connection) {
        // Removes Room's full-text-search sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        final Map _columnsFileMeta = new HashMap(3);
        // The column arguments give the name, SQL type, not-null flag and primary-key position.
        // filePath is the sole key of FileMeta, so two rows cannot share a path.
        _columnsFileMeta.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1, null, 1));
        _columnsFileMeta.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, 1));
        _columnsFileMeta.put("mediaType", new TableInfo.Column("mediaType", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysFileMeta = new HashSet(0);
        final Set _indicesFileMeta = new HashSet(0);
        final TableInfo _infoFileMeta = new TableInfo("FileMeta", _columnsFileMeta, _foreignKeysFileMeta, _indicesFileMeta);
        final TableInfo _existingFileMeta = TableInfo.read(connection, "FileMeta");
        // Any difference, such as a missing column or changed nullability, fails validation with
        // both layouts in the message, and StarredFlick is then not checked at all.
        if (! _infoFileMeta.equals(_existingFileMeta)) {
          return new RoomOpenDelegate.ValidationResult(false, "FileMeta(com.elrerex.app.privacygallery.room.FileMeta).\n"
                  + " Expected:\n" + _infoFileMeta + "\n"
                  + " Found:\n" + _existingFileMeta);
        }
        final Map _columnsStarredFlick = new HashMap(4);
        // uid is the key but is not marked not-null, matching its INTEGER PRIMARY KEY
        // AUTOINCREMENT declaration. durationMS is the only nullable data column.
        _columnsStarredFlick.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1, null, 1));
        _columnsStarredFlick.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, 1));
        _columnsStarredFlick.put("offsetMS", new TableInfo.Column("offsetMS", "INTEGER", true, 0, null, 1));
        _columnsStarredFlick.put("durationMS", new TableInfo.Column("durationMS", "INTEGER", false, 0, null, 1));
        final Set _foreignKeysStarredFlick = new HashSet(0);
        final Set _indicesStarredFlick = new HashSet(0);
        final TableInfo _infoStarredFlick = new TableInfo("StarredFlick", _columnsStarredFlick, _foreignKeysStarredFlick, _indicesStarredFlick);
        final TableInfo _existingStarredFlick = TableInfo.read(connection, "StarredFlick");
        if (! _infoStarredFlick.equals(_existingStarredFlick)) {
          return new RoomOpenDelegate.ValidationResult(false, "StarredFlick(com.elrerex.app.privacygallery.room.StarredFlick).\n"
                  + " Expected:\n" + _infoStarredFlick + "\n"
                  + " Found:\n" + _existingStarredFlick);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow or view tables are involved; only the two named tables are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FileMeta","StarredFlick");
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    // No automatic migrations are declared, so upgrades rely solely on the manual migration in
    // AppDb.
    return new ArrayList();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final Set _autoMigrationSpecs = new HashSet();
    return _autoMigrationSpecs;
  }

}
