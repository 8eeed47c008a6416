/*
 * Implements FreeGiftSentSmsDao on a RoomDatabase. insertAll writes a collection of phone-number
 * rows in one transaction and returns their ids. getAllSentSms reads every row of
 * free_gift_sent_sms back into objects. The insertion adapter is built once in the constructor and
 * reused for every insert.
 */
package free_gift_sent_sms;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dormezo.db.free_gift_sent_sms.FreeGiftSentSmsDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.db.giftsms.FreeGiftSentSmsDao;

public final class FreeGiftSentSmsDao_Impl extends FreeGiftSentSmsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FreeGiftSentSmsDTO> __insertionAdapterOfFreeGiftSentSmsDTO;

  public FreeGiftSentSmsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFreeGiftSentSmsDTO = new EntityInsertionAdapter<FreeGiftSentSmsDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL and leaves the key to the database. OR ABORT makes
        // a duplicate key or other constraint failure throw. insertAll then ends its transaction
        // without marking it successful, so no item of that call is kept.
        return "INSERT OR ABORT INTO `free_gift_sent_sms` (`_id`,`phone_number`) VALUES (nullif(?, 0),?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FreeGiftSentSmsDTO entity) {
        statement.bindLong(1, entity.getId());
        // phone_number is bound without a null check, so each item is expected to carry a phone
        // number.
        statement.bindString(2, entity.getPhoneNumber());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Long[] insertAll(final Collection<FreeGiftSentSmsDTO> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The ids come back boxed, one per item in the collection's iteration order.
      final Long[] _result = __insertionAdapterOfFreeGiftSentSmsDTO.insertAndReturnIdsArrayBox(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FreeGiftSentSmsDTO> getAllSentSms() {
    // With no ORDER BY, rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM free_gift_sent_sms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final List<FreeGiftSentSmsDTO> _result = new ArrayList<FreeGiftSentSmsDTO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _result.add(new FreeGiftSentSmsDTO(_tmpId, _tmpPhoneNumber));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
