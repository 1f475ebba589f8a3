/*
 * Runs the FileMeta queries through Room: each method hands a lambda to DBUtil.performBlocking,
 * which supplies a connection, and inside it a SQLiteStatement is prepared, bound, stepped and
 * closed. Writes go through two adapters built once in the constructor and reused on every call,
 * and run non-read-only inside a transaction. Reads run read-only without a transaction. Result
 * rows are copied column by column into new FileMeta objects, with each column index looked up by
 * name.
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
public final class FileMetaDaoImpl implements FileMetaDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<FileMeta> __insertionAdapterOfFileMeta;

  private final EntityDeleteOrUpdateAdapter<FileMeta> __deletionAdapterOfFileMeta;

  public FileMetaDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE removes a row that clashes on a unique or primary key and writes the new
    // one, so insert also updates an existing entry. bind fills placeholders 1 to 3 in the query's
    // column order.
    this.__insertionAdapterOfFileMeta = new EntityInsertAdapter<FileMeta>() {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `FileMeta` (`filePath`,`rating`,`mediaType`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final FileMeta entity) {
        if (entity.filePath == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.filePath);
        }
        statement.bindLong(2, entity.rating);
        statement.bindLong(3, entity.mediaType);
      }
    };
    // Matches on filePath alone; since filePath = NULL is never true in SQL, a FileMeta with a
    // null path deletes nothing.
    this.__deletionAdapterOfFileMeta = new EntityDeleteOrUpdateAdapter<FileMeta>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `FileMeta` WHERE `filePath` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final FileMeta entity) {
        if (entity.filePath == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.filePath);
        }
      }
    };
  }

  @Override
  public void insert(final FileMeta meta) {
    // The flags are read-only false and in-transaction true; the lambda returns null because
    // performBlocking must yield a value.
    DBUtil.performBlocking(__db, false, true, (__connection) -> {
      __insertionAdapterOfFileMeta.insert(__connection, meta);
      return null;
    });
  }

  @Override
  public void delete(final FileMeta meta) {
    DBUtil.performBlocking(__db, false, true, (__connection) -> {
      __deletionAdapterOfFileMeta.handle(__connection, meta);
      return null;
    });
  }

  @Override
  public List<FileMeta> getByPathPrefix(final String parentDir, final int type) {
    // The prefix is built in SQL by appending '%' to the bound text, so parentDir '/a/b' matches
    // '/a/b/c.jpg' and also '/a/bc.jpg'. % and _ inside parentDir act as wildcards, and SQLite's
    // LIKE ignores ASCII case by default. A null parentDir makes the pattern NULL, which matches
    // no row, so the result is an empty list.
    final String _sql = "SELECT * FROM FileMeta WHERE mediaType = ? AND filePath LIKE ? || '%'";
    return DBUtil.performBlocking(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 2;
        if (parentDir == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, parentDir);
        }
        // Columns are looked up by name because SELECT * leaves their order to the table; a
        // missing column throws instead of reading the wrong one.
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        final int _columnIndexOfMediaType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaType");
        final List<FileMeta> _result = new ArrayList<FileMeta>();
        while (_stmt.step()) {
          final FileMeta _item;
          _item = new FileMeta();
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _item.filePath = null;
          } else {
            _item.filePath = _stmt.getText(_columnIndexOfFilePath);
          }
          // Stored values come from int fields, so narrowing the long back to int returns them
          // unchanged.
          _item.rating = (int) (_stmt.getLong(_columnIndexOfRating));
          _item.mediaType = (int) (_stmt.getLong(_columnIndexOfMediaType));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int countByMediaType(int type) {
    final String _sql = "SELECT COUNT(*) FROM FileMeta WHERE mediaType = ?";
    return DBUtil.performBlocking(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        final int _result;
        // COUNT(*) always yields exactly one row, so the 0 branch is only a fallback.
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
  public FileMeta getLatestByMediaType(int mediaType) {
    // Picks the row with the highest rowid among those of the type. With no match, MAX gives NULL,
    // rowid = NULL matches nothing, step returns false and the method returns null. A replacing
    // insert deletes and rewrites the row, so re-inserting an existing path normally gives it a
    // new highest rowid and makes it the latest.
    final String _sql = "SELECT * FROM FileMeta WHERE rowid = (SELECT MAX(rowid) FROM FileMeta WHERE mediaType = ?)";
    return DBUtil.performBlocking(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mediaType);
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        final int _columnIndexOfMediaType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaType");
        final FileMeta _result;
        if (_stmt.step()) {
          _result = new FileMeta();
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _result.filePath = null;
          } else {
            _result.filePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _result.rating = (int) (_stmt.getLong(_columnIndexOfRating));
          _result.mediaType = (int) (_stmt.getLong(_columnIndexOfMediaType));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<FileMeta> getAllByMediaType(int mediaType) {
    final String _sql = "SELECT * FROM FileMeta WHERE mediaType = ?";
    return DBUtil.performBlocking(__db, true, false, (__connection) -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mediaType);
        final int _columnIndexOfFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "filePath");
        final int _columnIndexOfRating = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rating");
        final int _columnIndexOfMediaType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaType");
        final List<FileMeta> _result = new ArrayList<FileMeta>();
        while (_stmt.step()) {
          final FileMeta _item;
          _item = new FileMeta();
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _item.filePath = null;
          } else {
            _item.filePath = _stmt.getText(_columnIndexOfFilePath);
          }
          _item.rating = (int) (_stmt.getLong(_columnIndexOfRating));
          _item.mediaType = (int) (_stmt.getLong(_columnIndexOfMediaType));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // No type converters are needed, since every column maps to a String or an int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
