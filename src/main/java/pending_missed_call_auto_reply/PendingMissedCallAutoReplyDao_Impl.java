/*
 * Runs the pending_auto_reply queries declared by PendingMissedCallAutoReplyDao against one
 * RoomDatabase. Inserts go through an adapter, and the two deletes go through shared statements
 * that are built once and acquired per call. findByPhoneNumber maps cursor rows into
 * PendingMissedCallAutoReplyDTO. removeByPhoneNumber opens an outer transaction around the
 * superclass logic, so the lookup and any delete it issues, which begins its own nested
 * transaction, commit or roll back together.
 */
package pending_missed_call_auto_reply;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dormezo.db.pending_missed_call_auto_reply.PendingMissedCallAutoReplyDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PendingMissedCallAutoReplyDao_Impl extends PendingMissedCallAutoReplyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingMissedCallAutoReplyDTO> __insertionAdapterOfPendingMissedCallAutoReplyDTO;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPhoneNumber;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PendingMissedCallAutoReplyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingMissedCallAutoReplyDTO = new EntityInsertionAdapter<PendingMissedCallAutoReplyDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif sends id 0 as NULL so new DTOs do not store 0 as _id; OR REPLACE overwrites a row
        // that already has the given id.
        return "INSERT OR REPLACE INTO `pending_auto_reply` (`_id`,`phone_number`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingMissedCallAutoReplyDTO entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getPhoneNumber());
      }
    };
    this.__preparedStmtOfDeleteByPhoneNumber = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM pending_auto_reply WHERE phone_number = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM pending_auto_reply";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final PendingMissedCallAutoReplyDTO item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      final long _result = __insertionAdapterOfPendingMissedCallAutoReplyDTO.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PendingMissedCallAutoReplyDTO> removeByPhoneNumber(final String phoneNumber) {
    __db.beginTransaction();
    try {
      // Any exception from the find or delete skips setTransactionSuccessful, so endTransaction
      // rolls both back and the caller gets no list.
      final List<PendingMissedCallAutoReplyDTO> _result = super.removeByPhoneNumber(phoneNumber);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected int deleteByPhoneNumber(final String phoneNumber) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared across calls. Binding happens on the acquired instance, and the
    // release in the outer finally hands it back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPhoneNumber.acquire();
    _stmt.bindString(1, phoneNumber);
    try {
      __db.beginTransaction();
      try {
        // Number of rows deleted, which is 0 when the number had none.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByPhoneNumber.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row; the affected-row count is dropped because deleteAll returns nothing.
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
  protected List<PendingMissedCallAutoReplyDTO> findByPhoneNumber(final String phoneNumber) {
    // Uses the same WHERE clause as the delete, so within removeByPhoneNumber the rows returned
    // are exactly the rows then deleted.
    final String _sql = "SELECT * FROM pending_auto_reply WHERE phone_number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, phoneNumber);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      // Sized from the row count. A number with no pending reply yields an empty list, which makes
      // removeByPhoneNumber skip the delete.
      final List<PendingMissedCallAutoReplyDTO> _result = new ArrayList<PendingMissedCallAutoReplyDTO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _result.add(new PendingMissedCallAutoReplyDTO(_tmpId, _tmpPhoneNumber));
      }
      return _result;
    } finally {
      // The cursor and query are released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
