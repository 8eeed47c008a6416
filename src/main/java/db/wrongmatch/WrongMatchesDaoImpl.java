/*
 * Stores and reads wrong-match records in the wrong_match table: it inserts a record and returns
 * its new id, deletes a record by its _id, and loads every row as a DTO. The constructor builds
 * two adapters once, each holding its SQL and the code that binds entity fields to statement
 * slots. Both write methods run their adapter inside a transaction on the shared database. getAll
 * runs a raw query and builds one DTO per cursor row, finding columns by name.
 */
package db.wrongmatch;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dormezo.db.wrong_matches.WrongMatchesDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WrongMatchesDaoImpl extends WrongMatchesDao {
  private final RoomDatabase database;

  /**
   * Binds all six columns in the order of the INSERT column list, so slot numbers here must match
   * that list.
   */
  private final EntityInsertionAdapter<WrongMatchesDTO> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<WrongMatchesDTO> deletionAdapter;

  public WrongMatchesDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<WrongMatchesDTO>(database) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WrongMatchesDTO entity) {
        // Through nullif(?, 0) in the SQL, an id of 0 is inserted as NULL instead of 0, so a new
        // DTO with the default id gets no key of 0.
        statement.bindLong(1, entity.getId());
        // Each nullable text column binds SQL NULL explicitly when its getter returns null; slots
        // 3 to 6 follow the same pattern.
        if (entity.getContactKey() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getContactKey());
        }
        if (entity.getContactId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContactId());
        }
        if (entity.getNetworkId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNetworkId());
        }
        if (entity.getNetworkType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNetworkType());
        }
        if (entity.getWrongMatchType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getWrongMatchType());
        }
      }

      @NonNull
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and surface as an exception
        // from the insert call.
        return "INSERT OR ABORT INTO `wrong_match` (`_id`,`contactKey`,`contactId`,`networkId`,`networkType`,`wrongMatchType`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<WrongMatchesDTO>(database) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WrongMatchesDTO entity) {
        // Only the key is bound, so any DTO whose id matches a row deletes that row, whatever its
        // other fields hold.
        statement.bindLong(1, entity.getId());
      }

      @NonNull
      @Override
      protected String createQuery() {
        return "DELETE FROM `wrong_match` WHERE `_id` = ?";
      }
    };
  }

  /**
   * The table needs no type converters, so the list is empty.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final WrongMatchesDTO item) {
    // Fails fast if called from inside a suspending transaction, where this blocking call is not
    // allowed.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The count of deleted rows is discarded, so deleting an id that is not in the table changes
      // nothing and raises no error.
      deletionAdapter.handle(item);
      // Marks the work for commit; if handle throws, this is skipped and endTransaction in the
      // finally block rolls the transaction back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<WrongMatchesDTO> getAll() {
    final String _sql = "SELECT * FROM wrong_match";
    // The query takes zero bind arguments; the pooled statement is returned by release() in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The false argument asks for the cursor as is, without copying it, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up once by name before the loop; a missing column throws here
      // instead of yielding wrong fields.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactKey = CursorUtil.getColumnIndexOrThrow(_cursor, "contactKey");
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "networkId");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "networkType");
      final int _cursorIndexOfWrongMatchType = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongMatchType");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<WrongMatchesDTO> _result = new ArrayList<WrongMatchesDTO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WrongMatchesDTO _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpContactKey;
        // SQL NULL is kept as a Java null, so DTO fields mirror the stored row exactly.
        if (_cursor.isNull(_cursorIndexOfContactKey)) {
          _tmpContactKey = null;
        } else {
          _tmpContactKey = _cursor.getString(_cursorIndexOfContactKey);
        }
        final String _tmpContactId;
        if (_cursor.isNull(_cursorIndexOfContactId)) {
          _tmpContactId = null;
        } else {
          _tmpContactId = _cursor.getString(_cursorIndexOfContactId);
        }
        final String _tmpNetworkId;
        if (_cursor.isNull(_cursorIndexOfNetworkId)) {
          _tmpNetworkId = null;
        } else {
          _tmpNetworkId = _cursor.getString(_cursorIndexOfNetworkId);
        }
        final String _tmpNetworkType;
        if (_cursor.isNull(_cursorIndexOfNetworkType)) {
          _tmpNetworkType = null;
        } else {
          _tmpNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
        }
        final String _tmpWrongMatchType;
        if (_cursor.isNull(_cursorIndexOfWrongMatchType)) {
          _tmpWrongMatchType = null;
        } else {
          _tmpWrongMatchType = _cursor.getString(_cursorIndexOfWrongMatchType);
        }
        _item = new WrongMatchesDTO(_tmpId,_tmpContactKey,_tmpContactId,_tmpNetworkId,_tmpNetworkType,_tmpWrongMatchType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping a row throws, so the cursor is always closed and the statement
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertAndGetId(final WrongMatchesDTO item) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the rowid of the new row; if the insert throws, the exception propagates and the
      // finally block rolls the transaction back.
      final long _result = insertionAdapter.insertAndReturnId(item);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
