/*
 * Implements ThemeDao on a Room database for the caller_id_themes table: batched upserts go
 * through one insertion adapter inside a transaction, and both reads share one helper that runs a
 * query and maps every row to a ThemeEntity. Each read acquires a RoomSQLiteQuery, and the helper
 * releases it along with the cursor once the rows are read.
 */
package app.themes.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ThemeDao_Impl extends ThemeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ThemeEntity> __insertionAdapterOfThemeEntity;

  public ThemeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfThemeEntity = new EntityInsertionAdapter<ThemeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE lets a row that conflicts on a unique key overwrite the old one; nullif turns
        // a row id of 0 into NULL so SQLite assigns a new id: rowId 0 inserts a new row, while
        // rowId 7 replaces row 7.
        return "INSERT OR REPLACE INTO `caller_id_themes` (`_id`,`themeId`,`title`,`category`,`isPremium`,`thumbnail`,`fullResource`,`previewPhoto`,`previewVideo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ThemeEntity entity) {
        // Parameter indexes follow the column order in the INSERT, starting at 1; title and
        // previewVideo are the only fields bound as NULL when absent.
        statement.bindLong(1, entity.getRowId());
        statement.bindString(2, entity.getThemeId());
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        statement.bindString(4, entity.getCategory());
        // Booleans are stored as 1 or 0 and read back as true for any nonzero value.
        statement.bindLong(5, entity.isPremium() ? 1 : 0);
        statement.bindLong(6, entity.getThumbnail());
        statement.bindLong(7, entity.getFullResource());
        statement.bindLong(8, entity.getPreviewPhoto());
        if (entity.getPreviewVideo() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getPreviewVideo());
        }
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed since every column maps to a string, number or boolean.
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final Collection<ThemeEntity> themes) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole collection, so a failing row leaves none of them written;
    // setTransactionSuccessful must come before endTransaction for the commit to happen.
    __db.beginTransaction();
    try {
      __insertionAdapterOfThemeEntity.insert(themes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ThemeEntity findByThemeId(final String themeId) {
    final String _sql = "SELECT * FROM caller_id_themes WHERE ?=themeId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, themeId);
    final List<ThemeEntity> _list = query(_statement);
    // Only the first match is returned, and null when no theme has that id.
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<ThemeEntity> getAll() {
    final String _sql = "SELECT * FROM caller_id_themes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement);
  }

  private List<ThemeEntity> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, and a missing one throws, so the column order of SELECT *
      // does not matter.
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfIsPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "isPremium");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfFullResource = CursorUtil.getColumnIndexOrThrow(_cursor, "fullResource");
      final int _cursorIndexOfPreviewPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "previewPhoto");
      final int _cursorIndexOfPreviewVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "previewVideo");
      final List<ThemeEntity> _result = new ArrayList<ThemeEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
        final String _tmpThemeId = _cursor.getString(_cursorIndexOfThemeId);
        final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        final String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final boolean _tmpIsPremium = _cursor.getInt(_cursorIndexOfIsPremium) != 0;
        final long _tmpThumbnail = _cursor.getLong(_cursorIndexOfThumbnail);
        final long _tmpFullResource = _cursor.getLong(_cursorIndexOfFullResource);
        final long _tmpPreviewPhoto = _cursor.getLong(_cursorIndexOfPreviewPhoto);
        final Long _tmpPreviewVideo = _cursor.isNull(_cursorIndexOfPreviewVideo) ? null : _cursor.getLong(_cursorIndexOfPreviewVideo);
        _result.add(new ThemeEntity(_tmpRowId, _tmpThemeId, _tmpTitle, _tmpCategory, _tmpIsPremium, _tmpThumbnail, _tmpFullResource, _tmpPreviewPhoto, _tmpPreviewVideo));
      }
      return _result;
    } finally {
      _cursor.close();
      // Release returns the query object to Room's shared pool, so it must not be used after this.
      _statement.release();
    }
  }
}
