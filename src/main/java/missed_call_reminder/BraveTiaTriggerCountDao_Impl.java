/*
 * Stores and reads per-phone-number daily trigger counts in the missed_call_trigger_count table
 * through Room. Dates are converted to text by DateThemeConverters both when binding and when
 * reading, so every SQL date test compares against the converted string. Writes open their own
 * transaction. getTriggerCountsByPhoneNumbers and processPendingTriggers instead run the
 * superclass logic inside one transaction, so whatever it does commits or rolls back as a unit.
 * Both read queries hand their bound statement to readAll, which turns cursor rows into
 * MissedCallTriggerCountEntity objects.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import converters.DateThemeConverters;
import missedcall.db.MissedCallPendingTriggerDao;
import missedcall.db.MissedCallTriggerCountDao;
import missedcall.db.MissedCallTriggerCountEntity;

public final class BraveTiaTriggerCountDao_Impl extends MissedCallTriggerCountDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MissedCallTriggerCountEntity> __insertionAdapterOfMissedCallTriggerCountEntity;

  /**
   * One converter instance serves both directions, so a date written by insertAll matches the text
   * bound by deleteStale and getCountsAtLeast.
   */
  private final DateThemeConverters __dateThemeConverters = new DateThemeConverters();

  private final SharedSQLiteStatement __preparedStmtOfDeleteStale;

  public BraveTiaTriggerCountDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMissedCallTriggerCountEntity = new EntityInsertionAdapter<MissedCallTriggerCountEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entity does not write 0 into _id. A nonzero
        // id that already exists is overwritten by OR REPLACE: id 0 inserts a fresh row, while id
        // 12 replaces row 12.
        return "INSERT OR REPLACE INTO `missed_call_trigger_count` (`_id`,`phone_number`,`date`,`trigger_count`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MissedCallTriggerCountEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getPhoneNumber());
        statement.bindString(3, __dateThemeConverters.dateToString(entity.getDate()));
        statement.bindLong(4, entity.getTriggerCount());
      }
    };
    this.__preparedStmtOfDeleteStale = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Keeps only rows dated exactly the bound day: with today bound, every earlier or later
        // row is deleted, and a row whose date is NULL compares as NULL and stays.
        return "DELETE FROM missed_call_trigger_count WHERE ? != date";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long[] insertAll(final Collection<MissedCallTriggerCountEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per item in iteration order. Because this runs inside the transaction,
      // a failure on any item also undoes the items written before it.
      final Long[] _result = __insertionAdapterOfMissedCallTriggerCountEntity.insertAndReturnIdsArrayBox(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MissedCallTriggerCountEntity> getTriggerCountsByPhoneNumbers(final Set<String> phoneNumbers) {
    // setTransactionSuccessful is reached only if the superclass call returns normally, so an
    // exception makes endTransaction roll back all of its work.
    __db.beginTransaction();
    try {
      final List<MissedCallTriggerCountEntity> _result = super.getTriggerCountsByPhoneNumbers(phoneNumbers);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void processPendingTriggers(final LocalDate today,
      final MissedCallPendingTriggerDao missedCallsPendingTriggerDao, final long pendingTag) {
    __db.beginTransaction();
    try {
      super.processPendingTriggers(today, missedCallsPendingTriggerDao, pendingTag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void deleteStale(final LocalDate date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStale.acquire();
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
      // Released in the outer finally so the shared statement is handed back even when the delete
      // throws.
      __preparedStmtOfDeleteStale.release(_stmt);
    }
  }

  @Override
  protected List<MissedCallTriggerCountEntity> getByPhoneNumbers(final Collection<String> phoneNumbers) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM missed_call_trigger_count WHERE phone_number IN (");
    final int _inputSize = phoneNumbers.size();
    // One placeholder per number: three numbers give IN (?,?,?), bound at indexes 1 to 3 in the
    // collection's iteration order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : phoneNumbers) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return readAll(_statement);
  }

  @Override
  protected List<MissedCallTriggerCountEntity> getCountsAtLeast(final LocalDate date, final int minTriggerCount) {
    // Exact date match plus an inclusive threshold: with minTriggerCount 3, rows counting 3 or
    // more on that day are returned, and a row counting 2 is not.
    final String _sql = "Select * FROM missed_call_trigger_count WHERE ? = date AND trigger_count >= ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, __dateThemeConverters.dateToString(date));
    _statement.bindLong(2, minTriggerCount);
    return readAll(_statement);
  }

  /**
   * Shared row mapper for both queries; it takes over the statement and releases it together with
   * the cursor in finally.
   */
  private List<MissedCallTriggerCountEntity> readAll(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTriggerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_count");
      final List<MissedCallTriggerCountEntity> _result = new ArrayList<MissedCallTriggerCountEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpDateText = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate);
        final LocalDate _tmpDate = __dateThemeConverters.stringToDate(_tmpDateText);
        // A row whose date text is NULL or converts to null aborts the whole read with
        // IllegalStateException, and no partial list is returned.
        if (_tmpDate == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.");
        }
        final int _tmpTriggerCount = _cursor.getInt(_cursorIndexOfTriggerCount);
        _result.add(new MissedCallTriggerCountEntity(_tmpId, _tmpPhoneNumber, _tmpDate, _tmpTriggerCount));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
