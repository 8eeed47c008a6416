/*
 * Room data access for the top_spammers table: single and bulk insert, update by id, block flag
 * updates, deletes and merges by phone number, and reads as a list, a single row or LiveData.
 * Writes run inside a database transaction that commits only if setTransactionSuccessful is
 * reached, so an exception rolls the change back. The insert and update adapters share bindEntity
 * for parameters 1 to 5, and every read goes through readAll, which maps rows to TopSpammer.
 */
package caller_id;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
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
import java.util.Set;
import java.util.concurrent.Callable;

import app.callerid.db.TopSpammer;
import app.callerid.db.TopSpammerDao;

public final class TopSpammersDao_Impl extends TopSpammerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TopSpammer> __insertionAdapterOfTopSpammer;

  private final EntityDeletionOrUpdateAdapter<TopSpammer> __updateAdapterOfTopSpammer;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBlockedById;

  public TopSpammersDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopSpammer = new EntityInsertionAdapter<TopSpammer>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a new rowid; any row that conflicts
        // on a unique key, such as the same id, is replaced instead of raising an error.
        return "INSERT OR REPLACE INTO `top_spammers` (`_id`,`name`,`phone_number`,`reported_as_spam`,`is_blocked`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TopSpammer entity) {
        bindEntity(statement, entity);
      }
    };
    this.__updateAdapterOfTopSpammer = new EntityDeletionOrUpdateAdapter<TopSpammer>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement rather than replace rows.
        return "UPDATE OR ABORT `top_spammers` SET `_id` = ?,`name` = ?,`phone_number` = ?,`reported_as_spam` = ?,`is_blocked` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TopSpammer entity) {
        bindEntity(statement, entity);
        // Parameter 6 is the WHERE clause, matching the existing row by the entity's own id, so
        // the row keeps that id.
        statement.bindLong(6, entity.getId());
      }
    };
    // One compiled statement reused across calls; each acquire must be paired with a release.
    this.__preparedStmtOfUpdateBlockedById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE top_spammers SET is_blocked = ? WHERE _id = ?";
      }
    };
  }

  /**
   * Binding order matches the column list of both queries; a null name is bound as SQL NULL and
   * isBlocked as 1 or 0.
   */
  private static void bindEntity(final SupportSQLiteStatement statement, final TopSpammer entity) {
    statement.bindLong(1, entity.getId());
    if (entity.getName() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getName());
    }
    statement.bindString(3, entity.getPhoneNumber());
    statement.bindLong(4, entity.getReportedAsSpam());
    statement.bindLong(5, entity.isBlocked() ? 1 : 0);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final TopSpammer item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row.
      final long _result = __insertionAdapterOfTopSpammer.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Collection<TopSpammer> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction, so a failure leaves none of them inserted.
      __insertionAdapterOfTopSpammer.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final TopSpammer item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Counts rows changed; 0 means no row had that id.
      _total += __updateAdapterOfTopSpammer.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPhoneNumbers(final Set<String> phoneNumbersToRemove) {
    // Wraps whatever the superclass method does in one transaction so all its changes commit
    // together or not at all; mergeAll below does the same.
    __db.beginTransaction();
    try {
      super.deleteByPhoneNumbers(phoneNumbersToRemove);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void mergeAll(final List<TopSpammer> topSpammers) {
    __db.beginTransaction();
    try {
      super.mergeAll(topSpammers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateBlockedById(final long topSpammersDTOId, final boolean block) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction, and the statement goes back to the shared pool in
    // the outer finally even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBlockedById.acquire();
    _stmt.bindLong(1, block ? 1 : 0);
    _stmt.bindLong(2, topSpammersDTOId);
    try {
      __db.beginTransaction();
      try {
        // Returns rows changed, 0 when no row has that id.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateBlockedById.release(_stmt);
    }
  }

  @Override
  protected int deleteByPhoneNumberList(final Collection<String> phoneNumbersToRemove) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM top_spammers WHERE phone_number IN (");
    // One placeholder per number: three numbers give "IN (?,?,?)", bound in iteration order from
    // index 1.
    StringUtil.appendPlaceholders(_stringBuilder, phoneNumbersToRemove.size());
    _stringBuilder.append(")");
    // Compiled fresh on each call, since the placeholder count varies.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : phoneNumbersToRemove) {
      _stmt.bindString(_argIndex, _item);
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
  public TopSpammer getByPhoneNumber(final String phoneNumber) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM top_spammers WHERE phone_number= ?", 1);
    _statement.bindString(1, phoneNumber);
    __db.assertNotSuspendingTransaction();
    try {
      final List<TopSpammer> _list = readAll(_statement);
      // Exact string match; with several matching rows only the first is returned, and none gives
      // null.
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public List<TopSpammer> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM top_spammers", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return readAll(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TopSpammer>> observeAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM top_spammers", 0);
    // The LiveData reruns readAll whenever the top_spammers table is invalidated; false means the
    // query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"top_spammers"}, false, new Callable<List<TopSpammer>>() {
      @Override
      public List<TopSpammer> call() throws Exception {
        return readAll(_statement);
      }

      @Override
      protected void finalize() {
        // The statement is reused for every rerun, so it is released only when the callable is
        // finalized.
        _statement.release();
      }
    });
  }

  private List<TopSpammer> readAll(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once per query; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfReportedAsSpam = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_as_spam");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "is_blocked");
      final List<TopSpammer> _result = new ArrayList<TopSpammer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        // name may be NULL and then maps to null; is_blocked is true for any non-zero value.
        final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        final String _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final int _tmpReportedAsSpam = _cursor.getInt(_cursorIndexOfReportedAsSpam);
        final boolean _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
        _result.add(new TopSpammer(_tmpId, _tmpName, _tmpPhoneNumber, _tmpReportedAsSpam, _tmpIsBlocked));
      }
      return _result;
    } finally {
      // Only the cursor is closed here; callers release the statement.
      _cursor.close();
    }
  }
}
