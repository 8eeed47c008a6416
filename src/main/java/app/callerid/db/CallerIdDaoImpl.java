/*
 * Stores and looks up caller-ID rows in the offline_caller_id table through Room, implementing the
 * abstract methods of OfflineCallerIdDao. The constructor builds two reusable statements over the
 * given database: an insert-or-replace adapter used by insertAll and a shared DELETE used by
 * deleteAll. getByPhoneNumber maps at most one matching row to an OfflineCallerId.
 * getEnrichedByPhoneNumber and replaceAll run the parent class's versions inside a transaction, so
 * all the database work those versions do commits together or rolls back together.
 */
package app.callerid.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CallerIdDaoImpl extends OfflineCallerIdDao {
  /**
   * Database that every statement, query and transaction in this class runs against.
   */
  private final RoomDatabase __database;

  private final EntityInsertionAdapter<OfflineCallerId> __insertionAdapterOfCallerId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CallerIdDaoImpl(@NonNull final RoomDatabase __db) {
    this.__database = __db;
    // Binds one OfflineCallerId to the seven placeholders in the same column order as createQuery;
    // each nullable text column gets SQL NULL when its getter returns null.
    this.__insertionAdapterOfCallerId = new EntityInsertionAdapter<OfflineCallerId>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OfflineCallerId value) {
        statement.bindLong(1, value.getId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        // The phone number is bound without a null check, so every inserted entity must carry one.
        statement.bindString(3, value.getPhoneNumber());
        if (value.getThumbnailPath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getThumbnailPath());
        }
        if (value.getPhotoPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getPhotoPath());
        }
        statement.bindLong(6, value.getReportedAsSpam());
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false; getByPhoneNumber reads
        // any non-zero value back as true.
        _tmp = value.isBigSpammer() ? 1 : 0;
        statement.bindLong(7, _tmp);
      }

      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so for an integer primary key SQLite picks the
        // key; OR REPLACE first deletes any existing row that clashes on a unique constraint, such
        // as the same _id, and then inserts.
        return "INSERT OR REPLACE INTO `offline_caller_id` (`_id`,`name`,`phone_number`,`thumbnail_path`,`photo_path`,`reported_as_spam`,`is_big_spammer`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    // One compiled DELETE reused across calls; deleteAll acquires it and releases it back.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM offline_caller_id";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  protected void deleteAll() {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    this.__database.assertNotSuspendingTransaction();
    // Acquired before the try, so release runs only for a statement that was actually handed out.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    try {
      this.__database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // Without this mark, endTransaction rolls the delete back, which is what happens if
        // executeUpdateDelete throws.
        this.__database.setTransactionSuccessful();
      } finally {
        this.__database.endTransaction();
      }
    } finally {
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public OfflineCallerId getEnrichedByPhoneNumber(final String phoneNumber) {
    // The parent's lookup runs in one transaction, so all the database work it does commits
    // together, or rolls back if it throws.
    this.__database.beginTransaction();
    try {
      final OfflineCallerId _result = super.getEnrichedByPhoneNumber(phoneNumber);
      this.__database.setTransactionSuccessful();
      return _result;
    } finally {
      this.__database.endTransaction();
    }
  }

  @Override
  protected OfflineCallerId getByPhoneNumber(final String phoneNumber) {
    // Rows whose name is NULL are filtered out, so a number stored only without a name yields null
    // here.
    final String _sql = "SELECT * FROM offline_caller_id WHERE phone_number = ? AND name IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, phoneNumber);
    this.__database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
      final int _cursorIndexOfPhotoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_path");
      final int _cursorIndexOfReportedAsSpam = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_as_spam");
      final int _cursorIndexOfIsBigSpammer = CursorUtil.getColumnIndexOrThrow(_cursor, "is_big_spammer");
      final OfflineCallerId _result;
      // Only the first matching row is mapped; with no ORDER BY, which row is chosen among several
      // is not defined, and no match returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpThumbnailPath;
        if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
          _tmpThumbnailPath = null;
        } else {
          _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
        }
        final String _tmpPhotoPath;
        if (_cursor.isNull(_cursorIndexOfPhotoPath)) {
          _tmpPhotoPath = null;
        } else {
          _tmpPhotoPath = _cursor.getString(_cursorIndexOfPhotoPath);
        }
        final int _tmpReportedAsSpam;
        _tmpReportedAsSpam = _cursor.getInt(_cursorIndexOfReportedAsSpam);
        final boolean _tmpIsBigSpammer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsBigSpammer);
        // Example: a stored 1 gives true and 0 gives false; any other non-zero value, such as 2,
        // also reads as true.
        _tmpIsBigSpammer = _tmp != 0;
        _result = new OfflineCallerId(_tmpId,_tmpName,_tmpPhoneNumber,_tmpThumbnailPath,_tmpPhotoPath,_tmpReportedAsSpam,_tmpIsBigSpammer);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is returned, and both happen even if mapping
      // the row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final Collection<OfflineCallerId> callerIds) {
    this.__database.assertNotSuspendingTransaction();
    this.__database.beginTransaction();
    try {
      // Every entity is bound and run in turn inside this one transaction, so if one fails part
      // way, none of the batch is kept.
      this.__insertionAdapterOfCallerId.insert(callerIds);
      this.__database.setTransactionSuccessful();
    } finally {
      this.__database.endTransaction();
    }
  }

  @Override
  public void replaceAll(List<OfflineCallerId> points) {
    // Whatever the parent's replaceAll does commits as one unit; if it throws, endTransaction runs
    // without the success mark and the old rows stay.
    this.__database.beginTransaction();
    try {
      super.replaceAll(points);
      this.__database.setTransactionSuccessful();
    } finally {
      this.__database.endTransaction();
    }
  }
}
