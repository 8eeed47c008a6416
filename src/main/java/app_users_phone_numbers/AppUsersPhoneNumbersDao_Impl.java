/*
 * Reads the whole app_users_phone_numbers table through Room into a list of DTOs, one per row
 * holding its _id and phone_number. The query runs synchronously on the caller's thread, and its
 * cursor and statement are released before returning.
 */
package app_users_phone_numbers;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.dormezo.db.app_users_phone_numbers.AppUsersPhoneNumbersDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import phonenumbers.AppUsersPhoneNumbersDao;

public final class AppUsersPhoneNumbersDao_Impl extends AppUsersPhoneNumbersDao {
  private final RoomDatabase __db;

  public AppUsersPhoneNumbersDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // This DAO needs no type converters.
    return Collections.emptyList();
  }

  @Override
  public List<AppUsersPhoneNumbersDTO> loadAllPhoneNumbers() {
    final String _sql = "SELECT * FROM app_users_phone_numbers";
    // A pooled statement with 0 bind arguments; it must be released, as the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the table lacks either column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final List<AppUsersPhoneNumbersDTO> _result = new ArrayList<AppUsersPhoneNumbersDTO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        // An empty table yields an empty list.
        _result.add(new AppUsersPhoneNumbersDTO(_tmpId, _tmpPhoneNumber));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
