/*
 * Implements QuickMessageTextDao over the quick_message_text table through Room. The insert and
 * the two update paths use statement adapters that share one column-binding helper, and each write
 * runs in its own transaction. The parent's prefillPresets and createMessage are also wrapped in a
 * transaction, so whatever they write commits or rolls back as one. Reads for a type share one
 * query ordered by the order column. That query serves both a one-shot list and a LiveData that
 * reruns when the table changes.
 */
package quick_message_text;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dormezo.db.quick_message_text.QuickMessageTextDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cynozo.QuickMessageTextDao;

public final class QuickMessageTextDao_Impl extends QuickMessageTextDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuickMessageTextDTO> __insertionAdapterOfQuickMessageTextDTO;

  /**
   * UPDATE OR ABORT adapter used by update: a constraint conflict makes the statement fail.
   */
  private final EntityDeletionOrUpdateAdapter<QuickMessageTextDTO> __updateAdapterOfQuickMessageTextDTO;

  /**
   * The same update with OR IGNORE, used by updateAll, so a conflicting row is skipped and the
   * rest of the batch still applies.
   */
  private final EntityDeletionOrUpdateAdapter<QuickMessageTextDTO> __updateAdapterOfQuickMessageTextDTO_1;

  public QuickMessageTextDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuickMessageTextDTO = new EntityInsertionAdapter<QuickMessageTextDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) binds NULL instead of an id of 0, so the table supplies the _id. Any other
        // id is inserted as given, and OR ABORT makes a clash fail.
        return "INSERT OR ABORT INTO `quick_message_text` (`_id`,`type`,`order`,`message`,`presetName`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QuickMessageTextDTO entity) {
        bindEntity(statement, entity);
      }
    };
    this.__updateAdapterOfQuickMessageTextDTO = new EntityDeletionOrUpdateAdapter<QuickMessageTextDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `quick_message_text` SET `_id` = ?,`type` = ?,`order` = ?,`message` = ?,`presetName` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QuickMessageTextDTO entity) {
        bindEntity(statement, entity);
        // Parameter 6 is the WHERE key and takes the entity's own id, so _id is rewritten with the
        // same value while the other columns change.
        statement.bindLong(6, entity.getId());
      }
    };
    this.__updateAdapterOfQuickMessageTextDTO_1 = new EntityDeletionOrUpdateAdapter<QuickMessageTextDTO>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR IGNORE `quick_message_text` SET `_id` = ?,`type` = ?,`order` = ?,`message` = ?,`presetName` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QuickMessageTextDTO entity) {
        bindEntity(statement, entity);
        statement.bindLong(6, entity.getId());
      }
    };
  }

  /**
   * Binds parameters 1..5 in the column order of the VALUES and SET lists. message is bound as a
   * string, while presetName may be bound as NULL.
   */
  private static void bindEntity(final SupportSQLiteStatement statement, final QuickMessageTextDTO entity) {
    statement.bindLong(1, entity.getId());
    statement.bindLong(2, entity.getType());
    statement.bindLong(3, entity.getOrder());
    statement.bindString(4, entity.getMessage());
    if (entity.getPresetName() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getPresetName());
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  protected long insert(final QuickMessageTextDTO item) {
    // Throws if called inside a suspending transaction, where this blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; a duplicate _id throws instead of replacing.
      final long _result = __insertionAdapterOfQuickMessageTextDTO.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final QuickMessageTextDTO item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 when no row has the entity's id.
      _total += __updateAdapterOfQuickMessageTextDTO.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAll(final Collection<QuickMessageTextDTO> items) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple sums the changed rows, so absent ids and rows ignored on conflict add 0 to
      // the total.
      _total += __updateAdapterOfQuickMessageTextDTO_1.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void prefillPresets(final Context context) {
    __db.beginTransaction();
    try {
      super.prefillPresets(context);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public QuickMessageTextDTO createMessage(final MissedCallType type, final String message) {
    __db.beginTransaction();
    try {
      final QuickMessageTextDTO _result = super.createMessage(type, message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(final Collection<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM quick_message_text WHERE _id IN(");
    // One ? is added per id. An empty collection yields IN(), which SQLite accepts and which
    // deletes nothing.
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    // Each Long is unboxed for bindLong, so a null id in the collection throws
    // NullPointerException.
    for (Long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected List<QuickMessageTextDTO> queryByType(final int type) {
    // The pooled query object is released in finally once the list is read.
    final RoomSQLiteQuery _statement = acquireByType(type);
    __db.assertNotSuspendingTransaction();
    try {
      return readAll(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  protected LiveData<List<QuickMessageTextDTO>> observeByType(final int type) {
    final RoomSQLiteQuery _statement = acquireByType(type);
    // Room reruns the callable whenever quick_message_text is invalidated; false means the reads
    // are not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"quick_message_text"}, false, new Callable<List<QuickMessageTextDTO>>() {
      @Override
      public List<QuickMessageTextDTO> call() throws Exception {
        return readAll(_statement);
      }

      // Every rerun reuses the one statement, so it goes back to the pool only when the callable
      // is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  protected int getMaxOrder(final int type) {
    final String _sql = "SELECT MAX(`order`) FROM quick_message_text WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // MAX over no rows still returns one row holding NULL, and Android's SQLite cursor reads
      // that NULL as 0 with getInt. So a type with no messages gives 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static RoomSQLiteQuery acquireByType(final int type) {
    // Rows come back lowest order first.
    final String _sql = "SELECT * FROM quick_message_text WHERE type=? ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, type);
    return _statement;
  }

  private List<QuickMessageTextDTO> readAll(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by column name, so the column order of SELECT * does not
      // matter. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfPresetName = CursorUtil.getColumnIndexOrThrow(_cursor, "presetName");
      final List<QuickMessageTextDTO> _result = new ArrayList<QuickMessageTextDTO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final String _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        // presetName is the only column checked for NULL; a NULL stays null rather than becoming a
        // string.
        final String _tmpPresetName = _cursor.isNull(_cursorIndexOfPresetName) ? null : _cursor.getString(_cursorIndexOfPresetName);
        _result.add(new QuickMessageTextDTO(_tmpId, _tmpType, _tmpOrder, _tmpMessage, _tmpPresetName));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
