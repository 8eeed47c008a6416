/*
 * Runs the exclusion-list count for one phone number against the given RoomDatabase. It binds the
 * number to a pooled query, reads the single count column, and frees the cursor and statement even
 * when the read throws.
 */
package missed_call_assistant_auto_reply_exclusion_list;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;

public final class MissedCallAssistantAutoReplyExclusionListDao_Impl extends MissedCallAssistantAutoReplyExclusionListDao {
  private final RoomDatabase __db;

  public MissedCallAssistantAutoReplyExclusionListDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  protected int countByPhoneNumber(final String phoneNumber) {
    final String _sql = "SELECT COUNT(*) FROM missed_call_assistant_auto_reply_exclusion_list WHERE phone_number = ?";
    // Takes a pooled query with one bind slot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The Kotlin signature makes phoneNumber non-null, so a string is always bound here.
    _statement.bindString(1, phoneNumber);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always gives one row. The 0 branch only covers a cursor that has no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Gives the statement back to Room's pool for reuse.
      _statement.release();
    }
  }
}
