package app.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.Statement;
import dbutil.DbUtils;
import dbutil.StickyMessageBinding;
import persistence.Database;
import persistence.DeleteAdapter;
import persistence.InsertAdapter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StarredFlickDaoImpl implements StarredFlickDao {
  private final Database __db;

  private final InsertAdapter<StarredFlick> __insertionAdapterOfStarredFlick;

  private final DeleteAdapter<StarredFlick> __deletionAdapterOfStarredFlick;

  public StarredFlickDaoImpl(final Database __db) {
    this.__db = __db;
    this.__insertionAdapterOfStarredFlick = new InsertAdapter<StarredFlick>() {
      @Override
      protected String createQuery() {
        // A null uid is bound as NULL. If uid is an INTEGER PRIMARY KEY, SQLite then assigns the
        // rowid itself.
        return "INSERT OR ABORT INTO `StarredFlick` (`uid`,`filePath`,`offsetMS`,`durationMS`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final Statement statement, final StarredFlick entity) {
        if (entity.getUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getUid());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFilePath());
        }
        statement.bindLong(3, entity.getOffsetMS());
        if (entity.getDurationMS() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getDurationMS());
        }
      }
    };
    this.__deletionAdapterOfStarredFlick = new DeleteAdapter<StarredFlick>() {
      @Override
      protected String createQuery() {
        // Matches by uid only; a null uid deletes nothing.
        return "DELETE FROM `StarredFlick` WHERE `uid` = ?";
      }

      @Override
      protected void bind(final Statement statement, final StarredFlick entity) {
        if (entity.getUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getUid());
        }
      }
    };
  }

  @Override
  public void insertAll(final StarredFlick... starredFlick) {
    DbUtils.perform(__db, false, true, (__connection) -> {
      __insertionAdapterOfStarredFlick.insertAll(__connection, starredFlick);
      return null;
    });
  }

  @Override
  public List<StarredFlick> getAll() {
    // The lowercase table name still resolves to StarredFlick because SQLite identifiers are
    // case-insensitive. Highest uid first, so with assigned rowids newer inserts usually come
    // first.
    final String _sql = "SELECT * FROM starredflick order by uid desc";
    return DbUtils.perform(__db, true, false, (__connection) -> {
      final Statement _stmt = __connection.prepareStatement(_sql);
      try {
        final int _columnIndexOfUid = StickyMessageBinding.columnIndex(_stmt, "uid");
        final int _columnIndexOfFilePath = StickyMessageBinding.columnIndex(_stmt, "filePath");
        final int _columnIndexOfOffsetMS = StickyMessageBinding.columnIndex(_stmt, "offsetMS");
        final int _columnIndexOfDurationMS = StickyMessageBinding.columnIndex(_stmt, "durationMS");
        final List<StarredFlick> _result = new ArrayList<StarredFlick>();
        while (_stmt.step()) {
          final Long _tmpUid;
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null;
          } else {
            _tmpUid = _stmt.getLong(_columnIndexOfUid);
          }
          final String _tmpFilePath;
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _stmt.getString(_columnIndexOfFilePath);
          }
          final long _tmpOffsetMS;
          // offsetMS is a primitive long in the entity, while uid and durationMS stay nullable.
          _tmpOffsetMS = _stmt.getLong(_columnIndexOfOffsetMS);
          final Long _tmpDurationMS;
          if (_stmt.isNull(_columnIndexOfDurationMS)) {
            _tmpDurationMS = null;
          } else {
            _tmpDurationMS = _stmt.getLong(_columnIndexOfDurationMS);
          }
          _result.add(new StarredFlick(_tmpUid,_tmpFilePath,_tmpOffsetMS,_tmpDurationMS));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteByPathAndOffset(String filePath, long offsetMS) {
    DbUtils.perform(__db, false, true, (__connection) -> {
      // Removes only exact path and offset matches. A null filePath matches no row.
      String _sql = "DELETE FROM starredflick WHERE filePath = ? AND offsetMS = ?";
      final Statement _stmt = __connection.prepareStatement(_sql);
      try {
        if (filePath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, filePath);
        }
        _stmt.bindLong(2, offsetMS);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteByPath(String filePath) {
    DbUtils.perform(__db, false, true, (__connection) -> {
      // Removes every offset stored for the path.
      String _sql = "DELETE FROM starredflick WHERE filePath = ?";
      final Statement _stmt = __connection.prepareStatement(_sql);
      try {
        if (filePath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, filePath);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public int countByPathAndOffset(String filePath, long offsetMS) {
    return DbUtils.perform(__db, true, false, (__connection) -> {
      String _sql = "SELECT COUNT(*) FROM starredflick WHERE filePath = ? AND offsetMS = ?";
      final Statement _stmt = __connection.prepareStatement(_sql);
      try {
        if (filePath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, filePath);
        }
        _stmt.bindLong(2, offsetMS);
        final int _result;
        // COUNT(*) always yields one row, so the 0 branch is only a fallback.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int count() {
    return DbUtils.perform(__db, true, false, (__connection) -> {
      // Counts every row regardless of path.
      String _sql = "SELECT COUNT(*) FROM starredflick";
      final Statement _stmt = __connection.prepareStatement(_sql);
      try {
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an immutable empty list.
  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }
}
