/*
 * Room DAO for the missed_call_exact_time table, which holds id and timestamp rows. It inserts
 * rows, deletes rows at or before a cutoff, deletes every row, and reads the earliest row. It also
 * wraps the DAO's own popDueReminder in one transaction. The two delete statements are built once
 * and shared. Each call acquires its statement, binds it and releases it in finally, and each
 * write commits only when it completes without throwing.
 */
package missed_call_reminder;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import missedcall.db.MissedCallExactTimeDao;
import missedcall.db.MissedCallExactTimeEntity;

public final class BraveTiaExactTimeDao_Impl extends MissedCallExactTimeDao {
  private final RoomDatabase __db;

  /**
   * Turns an entity into the INSERT below, binding its id and timestamp.
   */
  private final EntityInsertionAdapter<MissedCallExactTimeEntity> __insertionAdapterOfMissedCallExactTimeEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BraveTiaExactTimeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMissedCallExactTimeEntity = new EntityInsertionAdapter<MissedCallExactTimeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new row id. Any other id replaces
        // the row that has it. Example: id 0 adds a row, and id 5 overwrites row 5.
        return "INSERT OR REPLACE INTO `missed_call_exact_time` (`_id`,`timestamp`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MissedCallExactTimeEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The comparison is inclusive, so a row whose timestamp equals the cutoff is deleted too.
        return "DELETE FROM missed_call_exact_time WHERE timestamp<=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM missed_call_exact_time";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final MissedCallExactTimeEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id the insert produced, for example the new id when the entity had id 0.
      final long _result = __insertionAdapterOfMissedCallExactTimeEntity.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DeleteAndFetchResult popDueReminder(final long timestampInMs) {
    __db.beginTransaction();
    try {
      // Every step of the DAO's own popDueReminder runs inside this one transaction. Those steps
      // are committed together only if it returns normally, and all are rolled back if it throws.
      final DeleteAndFetchResult _result = super.popDueReminder(timestampInMs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteOlderThan(final long timestampInMs) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts. Releasing it in the outer
    // finally makes it reusable even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    _stmt.bindLong(1, timestampInMs);
    try {
      __db.beginTransaction();
      try {
        // The number of rows deleted. It is 0 when no timestamp is at or before the cutoff.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Clears the table. The row count is not returned.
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
  public MissedCallExactTimeEntity getEarliest() {
    // The oldest timestamp comes first. An empty table gives null below.
    final String _sql = "SELECT * FROM missed_call_exact_time  ORDER BY timestamp ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result has no _id or timestamp column, instead of reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final MissedCallExactTimeEntity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result = new MissedCallExactTimeEntity(_tmpId, _tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
