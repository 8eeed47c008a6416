/*
 * Implements FavoriteSpeedDialDao with Room's statement helpers over a RoomDatabase. The
 * constructor prepares one insertion adapter, one update adapter and one shared delete-all
 * statement. Each write method wraps its work in begin, setTransactionSuccessful and end, so a
 * failure rolls back. getAll builds each row object straight from a cursor. delete compiles a new
 * statement on each call, because its number of placeholders depends on how many ids it gets.
 */
package favorites_speed_dial;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dormezo.db.favorites_speed_dial.FavoriteSpeedDialDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class FavoriteSpeedDialDao_Impl extends FavoriteSpeedDialDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FavoriteSpeedDialDTO> __insertionAdapterOfFavoriteSpeedDialDTO;

  private final EntityDeletionOrUpdateAdapter<FavoriteSpeedDialDTO> __updateAdapterOfFavoriteSpeedDialDTO;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FavoriteSpeedDialDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteSpeedDialDTO = new EntityInsertionAdapter<FavoriteSpeedDialDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL. Any other id is inserted as given, and OR REPLACE
        // then overwrites a row already holding it.
        return "INSERT OR REPLACE INTO `favorite_speed_dial` (`_id`,`assigned_phone_number`,`order`,`contact_key`,`contact_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FavoriteSpeedDialDTO entity) {
        // Placeholders are bound by position in the column order of the query above;
        // assigned_phone_number is the only column bound as NULL when missing.
        statement.bindLong(1, entity.getId());
        if (entity.getAssignedPhoneNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAssignedPhoneNumber());
        }
        statement.bindLong(3, entity.getOrder());
        // contact_key and contact_id are bound without a null check, so each entity is expected to
        // carry both.
        statement.bindString(4, entity.getContactKey());
        statement.bindString(5, entity.getContactId());
      }
    };
    this.__updateAdapterOfFavoriteSpeedDialDTO = new EntityDeletionOrUpdateAdapter<FavoriteSpeedDialDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The sixth placeholder is the WHERE key. Binding the same id there and to _id in SET
        // leaves the key unchanged. OR ABORT makes a constraint failure stop the statement, and
        // the surrounding transaction is then never marked successful.
        return "UPDATE OR ABORT `favorite_speed_dial` SET `_id` = ?,`assigned_phone_number` = ?,`order` = ?,`contact_key` = ?,`contact_id` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FavoriteSpeedDialDTO entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getAssignedPhoneNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAssignedPhoneNumber());
        }
        statement.bindLong(3, entity.getOrder());
        statement.bindString(4, entity.getContactKey());
        statement.bindString(5, entity.getContactId());
        statement.bindLong(6, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM favorite_speed_dial";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column maps to long, int or String.
    return Collections.emptyList();
  }

  @Override
  public long insert(final FavoriteSpeedDialDTO item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFavoriteSpeedDialDTO.insertAndReturnId(item);
      // endTransaction in finally commits only if this call ran, so an exception from the insert
      // rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<FavoriteSpeedDialDTO> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction: if any insert fails, none of them are kept.
      final List<Long> _result = __insertionAdapterOfFavoriteSpeedDialDTO.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final FavoriteSpeedDialDTO item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed, which is 0 when no row has the
      // item's id.
      _total += __updateAdapterOfFavoriteSpeedDialDTO.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final Collection<FavoriteSpeedDialDTO> items) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per item and sums the changed rows. For example, items
      // with ids 3 and 9, where only 3 is stored, return 1.
      _total += __updateAdapterOfFavoriteSpeedDialDTO.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired for this call and released in the outer finally even when
    // the transaction fails, so later deleteAll calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int delete(final long[] ids) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id, so three ids give IN(?,?,?); an empty array gives IN(), which
    // SQLite accepts and which matches nothing.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM favorite_speed_dial WHERE _id IN(");
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FavoriteSpeedDialDTO> getAll() {
    final String _sql = "SELECT * FROM favorite_speed_dial ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly; the finally block closes it and releases the acquired query,
    // also when a column lookup fails.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, so SELECT * does not depend on column order; a
      // missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfAssignedPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "assigned_phone_number");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfContactKey = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_key");
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
      final List<FavoriteSpeedDialDTO> _result = new ArrayList<FavoriteSpeedDialDTO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Only assigned_phone_number is checked for NULL; the other columns are read as stored.
        final String _tmpAssignedPhoneNumber = _cursor.isNull(_cursorIndexOfAssignedPhoneNumber) ? null : _cursor.getString(_cursorIndexOfAssignedPhoneNumber);
        final int _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final String _tmpContactKey = _cursor.getString(_cursorIndexOfContactKey);
        final String _tmpContactId = _cursor.getString(_cursorIndexOfContactId);
        _result.add(new FavoriteSpeedDialDTO(_tmpId, _tmpAssignedPhoneNumber, _tmpOrder, _tmpContactKey, _tmpContactId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
