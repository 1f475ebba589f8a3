/*
 * Carries out the StarredFlick queries through Room: every method passes a lambda to
 * DBUtil.performBlocking, which supplies a connection on which a statement is prepared, bound,
 * stepped and closed in a finally block. Writes run non-read-only inside a transaction, and reads
 * run read-only without one. Inserts use an adapter built once in the constructor, while the
 * path-based deletes and counts use inline SQL. The table name is written in mixed and lower case,
 * which SQLite treats as the same table.
 */
package app.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.SQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StarredFlickDaoImpl implements StarredFlickDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<StarredFlick> __insertionAdapterOfStarredFlick;

  private final EntityDeleteOrUpdateAdapter<StarredFlick> __deletionAdapterOfStarredFlick;

  public StarredFlickDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT raises an error for a row that breaks a constraint, such as a duplicate key.
    // Since insertAll runs in one transaction, that error also undoes the rows of the same call
    // that were inserted before it.
    this.__insertionAdapterOfStarredFlick = new EntityInsertAdapter<StarredFlick>() {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `StarredFlick` (`uid`,`filePath`,`offsetMS`,`durationMS`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final StarredFlick entity) {
        // uid and durationMS are nullable Longs and are bound as SQL NULL when absent; offsetMS is
        // always bound as a number.
        if (entity.getUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getUid());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getFilePath());
        }
        statement.bindLong(3, entity.getOffsetMS());
        if (entity.getDurationMS() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getDurationMS());
        }
      }
    };
    // Removes by uid; a null uid matches no row because uid = NULL is never true.
    this.__deletionAdapterOfStarredFlick = new EntityDeleteOrUpdateAdapter<StarredFlick>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `StarredFlick` WHERE `uid` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final StarredFlick entity) {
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
    DBUtil.performBlocking(__db, false, true, (__connection) -> {
      // The whole varargs array goes through the adapter in one call and one transaction; an empty
      // array inserts nothing.
      __insertionAdapterOfStarredFlick.insert(__connection, starredFlick);
      return null;
    });
  }

  @Override
  public List<StarredFlick> getAll() {
    // Sorted by uid descending, so uids 3, 7, 5 come back in the order 7, 5, 3.
    final String _sql = "SELECT * FROM starredflick order by uid desc";
    return DBUtil.performBlocking(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfOffsetMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "offsetMS");
        final int _columnIndexOfDurationMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "durationMS");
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
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath);
          }
          final long _tmpOffsetMS;
          // offsetMS is read without a null check; SQLite returns 0 for a NULL integer column.
          _tmpOffsetMS = _stmt.getLong(_columnIndexOfOffsetMS);
          final Long _tmpDurationMS;
          if (_stmt.isNull(_columnIndexOfDurationMS)) {
            _tmpDurationMS = null;
          } else {
            _tmpDurationMS = _stmt.getLong(_columnIndexOfDurationMS);
          }
          // Rows are built through the four-argument constructor in column order: uid, filePath,
          // offsetMS, durationMS.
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
    DBUtil.performBlocking(__db, false, true, (__connection) -> {
      // Only rows matching both the path and the exact offset are removed, and a null filePath
      // deletes nothing. step runs the DELETE once, and its result is ignored.
      String _sql = "DELETE FROM starredflick WHERE filePath = ? AND offsetMS = ?";
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        if (filePath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, filePath);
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
    DBUtil.performBlocking(__db, false, true, (__connection) -> {
      // Deletes every entry for the path, whatever its offset.
      String _sql = "DELETE FROM starredflick WHERE filePath = ?";
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        if (filePath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, filePath);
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
    return DBUtil.performBlocking(__db, true, false, (__connection) -> {
      // Counts exact path-and-offset matches, so the result is 0 when the pair is absent; COUNT(*)
      // always returns one row, which leaves the else branch as a fallback.
      String _sql = "SELECT COUNT(*) FROM starredflick WHERE filePath = ? AND offsetMS = ?";
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        if (filePath == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, filePath);
        }
        _stmt.bindLong(2, offsetMS);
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

  @Override
  public int count() {
    return DBUtil.performBlocking(__db, true, false, (__connection) -> {
      // Counts all rows, whatever their path.
      String _sql = "SELECT COUNT(*) FROM starredflick";
      final SQLiteStatement _stmt = __connection.prepare(_sql);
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

  // No type converters are needed, because each column maps to a String, a long or a Long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
