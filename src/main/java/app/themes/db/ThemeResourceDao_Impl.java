/*
 * Implements ThemeResourceDao on a Room database for the caller_id_theme_resource table. Writes
 * use one insertion adapter and two reusable prepared statements, each run inside a transaction.
 * Reads build a RoomSQLiteQuery, with acquireByIds expanding an IN list for id sets, and share
 * readAll to turn rows into ThemeResourceEntity objects. readAll closes only the cursor, so each
 * caller releases its query itself: one-shot reads in a finally, and the LiveData query when its
 * callable is finalized.
 */
package app.themes.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ThemeResourceDao_Impl extends ThemeResourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ThemeResourceEntity> __insertionAdapterOfThemeResourceEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceFilePath;

  public ThemeResourceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfThemeResourceEntity = new EntityInsertionAdapter<ThemeResourceEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif maps a row id of 0 to NULL so SQLite picks a new _id, and OR REPLACE lets a
        // conflicting row be overwritten: rowId 0 adds a row, while an existing rowId replaces it.
        return "INSERT OR REPLACE INTO `caller_id_theme_resource` (`_id`,`deviceFilePath`,`format`,`width`,`height`,`type`,`url`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ThemeResourceEntity entity) {
        statement.bindLong(1, entity.getRowId());
        // deviceFilePath, width and height are the only fields bound as NULL when missing; a NULL
        // deviceFilePath is what findDownloadedByIds filters out.
        if (entity.getDeviceFilePath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceFilePath());
        }
        statement.bindString(3, entity.getFormat());
        if (entity.getWidth() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getWidth());
        }
        if (entity.getHeight() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getHeight());
        }
        statement.bindString(6, entity.getType());
        statement.bindString(7, entity.getUrl());
      }
    };
    // Shared statements are compiled once and handed out by acquire; each use releases its
    // statement in a finally so the next caller can reuse it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM caller_id_theme_resource WHERE _id=?";
      }
    };
    this.__preparedStmtOfUpdateDeviceFilePath = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE caller_id_theme_resource SET deviceFilePath = ? WHERE _id = ?";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final ThemeResourceEntity themeResourceDTO) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives back the row id of the written row, so a caller passing rowId 0
      // learns the id SQLite assigned.
      final long _result = __insertionAdapterOfThemeResourceEntity.insertAndReturnId(themeResourceDTO);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Collection<ThemeResourceEntity> themesResources) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole batch is one transaction: either all rows are written or none are.
      __insertionAdapterOfThemeResourceEntity.insert(themesResources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // Bound before the try, and released in the outer finally even if the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    try {
      __db.beginTransaction();
      try {
        // Counts the rows deleted, 0 when no row had that id.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateDeviceFilePath(final long id, final String filePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceFilePath.acquire();
    // Index 1 is the SET value and index 2 the WHERE id, in the order the placeholders appear in
    // the UPDATE.
    _stmt.bindString(1, filePath);
    _stmt.bindLong(2, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateDeviceFilePath.release(_stmt);
    }
  }

  @Override
  public ThemeResourceEntity findById(final long resourceId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM caller_id_theme_resource WHERE _id = ?", 1);
    _statement.bindLong(1, resourceId);
    __db.assertNotSuspendingTransaction();
    try {
      final List<ThemeResourceEntity> _list = readAll(_statement);
      // First row, or null when no resource has the id.
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ThemeResourceEntity>> observeByIds(final Collection<Long> resourcesIds) {
    final RoomSQLiteQuery _statement = acquireByIds("SELECT * FROM caller_id_theme_resource WHERE _id IN(", ")", resourcesIds);
    // The LiveData reruns the callable whenever the caller_id_theme_resource table is invalidated,
    // reusing the same bound query each time; false means the query is not run in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"caller_id_theme_resource"}, false, new Callable<List<ThemeResourceEntity>>() {
      @Override
      public List<ThemeResourceEntity> call() throws Exception {
        return readAll(_statement);
      }

      @Override
      protected void finalize() {
        // Releasing only when the callable is garbage collected keeps the query alive for every
        // rerun.
        _statement.release();
      }
    });
  }

  @Override
  public List<ThemeResourceEntity> findDownloadedByIds(final Collection<Long> resourcesIds) {
    // The tail adds the NOT NULL filter, so only resources with a stored device file are returned.
    final RoomSQLiteQuery _statement = acquireByIds("SELECT * FROM caller_id_theme_resource WHERE _id IN(", ") AND deviceFilePath IS NOT NULL", resourcesIds);
    __db.assertNotSuspendingTransaction();
    try {
      return readAll(_statement);
    } finally {
      _statement.release();
    }
  }

  private static RoomSQLiteQuery acquireByIds(final String head, final String tail, final Collection<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(head);
    final int _inputSize = ids.size();
    // Writes one ? per id separated by commas: ids 4 and 9 give IN(?,?), bound in iteration order
    // as index 1 to 4 and index 2 to 9.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(tail);
    // The argument count passed to acquire matches the number of placeholders written.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (Long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    return _statement;
  }

  private List<ThemeResourceEntity> readAll(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDeviceFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFilePath");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final List<ThemeResourceEntity> _result = new ArrayList<ThemeResourceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
        final String _tmpDeviceFilePath = _cursor.isNull(_cursorIndexOfDeviceFilePath) ? null : _cursor.getString(_cursorIndexOfDeviceFilePath);
        final String _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        // Width and height come back as null, not 0, when the column is NULL.
        final Integer _tmpWidth = _cursor.isNull(_cursorIndexOfWidth) ? null : _cursor.getInt(_cursorIndexOfWidth);
        final Integer _tmpHeight = _cursor.isNull(_cursorIndexOfHeight) ? null : _cursor.getInt(_cursorIndexOfHeight);
        final String _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.add(new ThemeResourceEntity(_tmpRowId, _tmpDeviceFilePath, _tmpFormat, _tmpWidth, _tmpHeight, _tmpType, _tmpUrl));
      }
      return _result;
    } finally {
      // Only the cursor is closed here; releasing the query is left to the caller.
      _cursor.close();
    }
  }
}
