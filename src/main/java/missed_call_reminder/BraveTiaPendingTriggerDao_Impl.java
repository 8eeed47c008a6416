/*
 * Room DAO for missed_call_pending_trigger rows, each holding an id, batch tag id, phone number
 * and date. Dates go through DateThemeConverters as text in both directions. The DAO inserts lists
 * of rows, wraps the DAO's own insertPendingTriggers in one synchronized transaction, deletes rows
 * from other dates or from one batch, and reads one batch back as entities.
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

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import converters.DateThemeConverters;
import missedcall.db.MissedCallPendingTriggerDao;
import missedcall.db.MissedCallPendingTriggerEntity;

public final class BraveTiaPendingTriggerDao_Impl extends MissedCallPendingTriggerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MissedCallPendingTriggerEntity> __insertionAdapterOfMissedCallPendingTriggerEntity;

  /**
   * Turns LocalDate into the text stored in the date column and back again. Writes and queries
   * must use the same conversion so that equal dates compare as equal strings.
   */
  private final DateThemeConverters __dateThemeConverters = new DateThemeConverters();

  private final SharedSQLiteStatement __preparedStmtOfDeleteStale;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByBatchTag;

  public BraveTiaPendingTriggerDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMissedCallPendingTriggerEntity = new EntityInsertionAdapter<MissedCallPendingTriggerEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // As in other tables here, nullif makes an id of 0 insert a new row with an id SQLite
        // assigns. Any other id replaces the row that has it.
        return "INSERT OR REPLACE INTO `missed_call_pending_trigger` (`_id`,`pending_batch_tag_id`,`phone_number`,`date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MissedCallPendingTriggerEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPendingBatchTagId());
        statement.bindString(3, entity.getPhoneNumber());
        // The date is stored as converter text and bound as a string, so the converter must give
        // non-null text for every entity date.
        statement.bindString(4, __dateThemeConverters.dateToString(entity.getDate()));
      }
    };
    this.__preparedStmtOfDeleteStale = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This deletes every row whose date differs from the one given, past or future. Example:
        // deleteStale(today) keeps only today's rows.
        return "DELETE FROM missed_call_pending_trigger  WHERE ? != date";
      }
    };
    this.__preparedStmtOfDeleteByBatchTag = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes all rows of one batch. deleteByBatchTag returns how many were removed.
        return "DELETE FROM missed_call_pending_trigger WHERE pending_batch_tag_id = ?";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Protected, so only this DAO's class hierarchy calls it. The whole list goes in one
   * transaction: either all rows are written or none are.
   */
  @Override
  protected void insertAll(final List<MissedCallPendingTriggerEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMissedCallPendingTriggerEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * synchronized on this DAO instance, so calls from several threads run one at a time. The
   * transaction below commits everything the DAO's own insertPendingTriggers writes, or nothing if
   * it throws.
   */
  @Override
  public synchronized long insertPendingTriggers(final HashSet<String> allMissedCallsPhoneNumbersForCurrentBatch,
      final LocalDate today) {
    __db.beginTransaction();
    try {
      final long _result = super.insertPendingTriggers(allMissedCallsPhoneNumbersForCurrentBatch, today);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStale(final LocalDate date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStale.acquire();
    // The date is turned into the same text the insert stores, so the comparison in the query
    // matches equal dates.
    _stmt.bindString(1, __dateThemeConverters.dateToString(date));
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteStale.release(_stmt);
    }
  }

  @Override
  public int deleteByBatchTag(final long pendingBatchTagId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBatchTag.acquire();
    _stmt.bindLong(1, pendingBatchTagId);
    try {
      __db.beginTransaction();
      try {
        // The number of rows deleted. It is 0 for an unknown tag.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByBatchTag.release(_stmt);
    }
  }

  @Override
  public List<MissedCallPendingTriggerEntity> getByBatchTag(final long pendingBatchTagId) {
    final String _sql = "SELECT * FROM missed_call_pending_trigger WHERE pending_batch_tag_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, pendingBatchTagId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPendingBatchTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_batch_tag_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Sized from the row count. An unknown tag gives an empty list, not null.
      final List<MissedCallPendingTriggerEntity> _result = new ArrayList<MissedCallPendingTriggerEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpPendingBatchTagId = _cursor.getLong(_cursorIndexOfPendingBatchTagId);
        final String _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        // A SQL NULL is passed on as null text, and the check below rejects it.
        final String _tmpDateText = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate);
        final LocalDate _tmpDate = __dateThemeConverters.stringToDate(_tmpDateText);
        // One row whose date converts to null makes the whole read throw. No partial list is
        // returned.
        if (_tmpDate == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.");
        }
        _result.add(new MissedCallPendingTriggerEntity(_tmpId, _tmpPendingBatchTagId, _tmpPhoneNumber, _tmpDate));
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even when a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
