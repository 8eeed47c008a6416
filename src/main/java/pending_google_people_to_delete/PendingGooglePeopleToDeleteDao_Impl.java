/*
 * Manages the pending_google_people_to_delete table, whose rows pair a resource name with an
 * email. Inserts and deletes each run their whole batch in one transaction, so a batch is applied
 * completely or not at all. findByEmail reads rows back through a cursor mapped straight into
 * PendingGooglePeopleToDeleteDTO objects. Both adapters are built once in the constructor and
 * reused for every call.
 */
package pending_google_people_to_delete;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.sync.pending.PendingGooglePeopleDao;
import app.sync.pending.PendingGooglePeopleToDeleteDTO;

public final class PendingGooglePeopleToDeleteDao_Impl extends PendingGooglePeopleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingGooglePeopleToDeleteDTO> __insertionAdapterOfPendingGooglePeopleToDeleteDTO;

  private final EntityDeletionOrUpdateAdapter<PendingGooglePeopleToDeleteDTO> __deletionAdapterOfPendingGooglePeopleToDeleteDTO;

  public PendingGooglePeopleToDeleteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingGooglePeopleToDeleteDTO = new EntityInsertionAdapter<PendingGooglePeopleToDeleteDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif maps id 0 to NULL, so a DTO with id 0 is written without that id; a row with an
        // existing id is replaced by OR REPLACE.
        return "INSERT OR REPLACE INTO `pending_google_people_to_delete` (`_id`,`resource_name`,`email`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingGooglePeopleToDeleteDTO entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getResourceName());
        statement.bindString(3, entity.getEmail());
      }
    };
    this.__deletionAdapterOfPendingGooglePeopleToDeleteDTO = new EntityDeletionOrUpdateAdapter<PendingGooglePeopleToDeleteDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches by _id only. The resource name and email of the passed DTO are not compared, so
        // a DTO must carry the id it was read with to delete its row.
        return "DELETE FROM `pending_google_people_to_delete` WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingGooglePeopleToDeleteDTO entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertItems(final Collection<PendingGooglePeopleToDeleteDTO> pendingList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row ids assigned by the insert are not returned to the caller.
      __insertionAdapterOfPendingGooglePeopleToDeleteDTO.insert(pendingList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItems(final Collection<PendingGooglePeopleToDeleteDTO> pendingList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each DTO by id. An id with no row simply affects nothing, and the deleted-row
      // count from handleMultiple is discarded.
      __deletionAdapterOfPendingGooglePeopleToDeleteDTO.handleMultiple(pendingList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PendingGooglePeopleToDeleteDTO> findByEmail(final String email) {
    // Exact text match on email, so several rows sharing the same email all come back.
    final String _sql = "SELECT * FROM pending_google_people_to_delete WHERE email=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, email);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name before the loop, so a missing column throws before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfResourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      // Sized from the cursor's row count; an email with no rows returns an empty list, never
      // null.
      final List<PendingGooglePeopleToDeleteDTO> _result = new ArrayList<PendingGooglePeopleToDeleteDTO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpResourceName = _cursor.getString(_cursorIndexOfResourceName);
        final String _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.add(new PendingGooglePeopleToDeleteDTO(_tmpId, _tmpResourceName, _tmpEmail));
      }
      return _result;
    } finally {
      // The cursor and query are released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
