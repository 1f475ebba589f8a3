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

import r3.y_2;

import x3.o_2;

/**
 * Provides the DAOs and the schema for the two tables, FileMeta and StarredFlick.
 */
public final class AppDb_Impl extends AppDb {
  private volatile FileMetaDao fileMetaDaoInstance;

  private volatile StarredFlickDao starredFlickDaoInstance;


  @Override
  protected Map B() {
    // Maps each DAO interface to the converters its implementation declares it needs.
    Map map = new HashMap();
    map.put(FileMetaDao.class, FileMetaDaoImpl.getRequiredConverters());
    map.put(StarredFlickDao.class, StarredFlickDaoImpl.getRequiredConverters());
    return map;
  }

  @Override
  public FileMetaDao fileMetaDao() {
    // Double-checked lazy creation gives one DAO per database object. The field is volatile so
    // this unlocked read never sees a half-built instance.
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
    // Same double-checked pattern as fileMetaDao, sharing the same lock.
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
  protected y_2 o() {
    // Version 2 matches the target of MIGRATION_1_2. The first hash must equal the one written
    // into room_master_table below.
    final y_2 _openCallback = new y_2(2, "f9e21f60adb16d29b96668e779990495", "83d5364945984da9b710be3ab28d1a4d") {
      @Override
      public void a(z3.b_2 connection) {
        // These statements and the expectations built in j must agree column for column, or a
        // fresh database fails its own check.
        z3.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `FileMeta` (`filePath` TEXT NOT NULL, `rating` INTEGER NOT NULL, `mediaType` INTEGER NOT NULL, PRIMARY KEY(`filePath`))");
        z3.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `StarredFlick` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `filePath` TEXT NOT NULL, `offsetMS` INTEGER NOT NULL, `durationMS` INTEGER)");
        z3.a_2.a(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keys on the fixed id, so a rerun overwrites the single row instead of
        // failing on the primary key.
        z3.a_2.a(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9e21f60adb16d29b96668e779990495')");
      }

      @Override
      public void b(z3.b_2 connection) {
        z3.a_2.a(connection, "DROP TABLE IF EXISTS `FileMeta`");
        z3.a_2.a(connection, "DROP TABLE IF EXISTS `StarredFlick`");
      }

      @Override
      public void f(z3.b_2 connection) {
      }

      @Override
      public void g(z3.b_2 connection) {
        AppDb_Impl.this.J(connection);
      }

      @Override
      public void h(z3.b_2 connection) {
      }

      @Override
      public void i(z3.b_2 connection) {
        x3.b_2.b(connection);
      }

      @Override
      public y_2.a_2 j(z3.b_2 connection) {
        final Map _columnsFileMeta = new HashMap(3);
        _columnsFileMeta.put("filePath", new o_2.a_2("filePath", "TEXT", true, 1, null, 1));
        _columnsFileMeta.put("rating", new o_2.a_2("rating", "INTEGER", true, 0, null, 1));
        _columnsFileMeta.put("mediaType", new o_2.a_2("mediaType", "INTEGER", true, 0, null, 1));
        final Set _foreignKeysFileMeta = new HashSet(0);
        final Set _indicesFileMeta = new HashSet(0);
        final o_2 _infoFileMeta = new o_2("FileMeta", _columnsFileMeta, _foreignKeysFileMeta, _indicesFileMeta);
        final o_2 _existingFileMeta = o_2.b(connection, "FileMeta");
        // Returns at the first mismatch, so StarredFlick is not checked when FileMeta already
        // differs. The message carries both the expected and the found layout.
        if (! _infoFileMeta.equals(_existingFileMeta)) {
          return new y_2.a_2(false, "FileMeta(com.elrerex.app.privacygallery.room.FileMeta).\n"
                  + " Expected:\n" + _infoFileMeta + "\n"
                  + " Found:\n" + _existingFileMeta);
        }
        final Map _columnsStarredFlick = new HashMap(4);
        // uid and durationMS lack NOT NULL in the CREATE statement, which is why only they pass
        // false here.
        _columnsStarredFlick.put("uid", new o_2.a_2("uid", "INTEGER", false, 1, null, 1));
        _columnsStarredFlick.put("filePath", new o_2.a_2("filePath", "TEXT", true, 0, null, 1));
        _columnsStarredFlick.put("offsetMS", new o_2.a_2("offsetMS", "INTEGER", true, 0, null, 1));
        _columnsStarredFlick.put("durationMS", new o_2.a_2("durationMS", "INTEGER", false, 0, null, 1));
        final Set _foreignKeysStarredFlick = new HashSet(0);
        final Set _indicesStarredFlick = new HashSet(0);
        final o_2 _infoStarredFlick = new o_2("StarredFlick", _columnsStarredFlick, _foreignKeysStarredFlick, _indicesStarredFlick);
        final o_2 _existingStarredFlick = o_2.b(connection, "StarredFlick");
        if (! _infoStarredFlick.equals(_existingStarredFlick)) {
          return new y_2.a_2(false, "StarredFlick(com.elrerex.app.privacygallery.room.StarredFlick).\n"
                  + " Expected:\n" + _infoStarredFlick + "\n"
                  + " Found:\n" + _existingStarredFlick);
        }
        return new y_2.a_2(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  protected InvalidationTracker n() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are listed so changes to either one can be observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FileMeta","StarredFlick");
  }

  @Override
  public List s(Map autoMigrationSpecs) {
    return new ArrayList();
  }

  @Override
  public Set y() {
    final Set _autoMigrationSpecs = new HashSet();
    return _autoMigrationSpecs;
  }

}
