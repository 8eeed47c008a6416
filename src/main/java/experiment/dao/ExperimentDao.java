/*
 * Persists experiment rows in the `experiments` table using Room's runtime helpers. An insertion
 * adapter handles batched INSERT OR REPLACE, a reusable shared statement deletes by level, and
 * IN-list statements built per call delete by row ids or by experiment ids. Each write runs inside
 * its own database transaction, so a batch either commits whole or rolls back when a statement
 * throws. Reads map each cursor row back to an ExperimentEntity by column name. updateExperiments
 * leaves its logic to the parent class but runs it inside one transaction.
 */
package experiment.dao;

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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class ExperimentDao extends ExperimentsDao {
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused by every insert call.
   */
  private final EntityInsertionAdapter<ExperimentEntity> __insertionAdapterOfExperimentEntity;

  /**
   * Compiled on demand and reused; each acquire must be paired with a release so the statement can
   * be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByLevel;

  public ExperimentDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExperimentEntity = new EntityInsertionAdapter<ExperimentEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid; any other id
        // replaces the row holding that _id, and OR REPLACE also replaces a row that conflicts on
        // any unique constraint.
        return "INSERT OR REPLACE INTO `experiments` (`_id`,`experimentId`,`experimentJson`,`tag`,`experimentVersion`,`experimentLevel`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final ExperimentEntity value) {
        // Indices 1 to 6 must stay in the same order as the column list in createQuery; reordering
        // one needs the same change in the other.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getExperimentId());
        stmt.bindString(3, value.getExperimentJson());
        stmt.bindString(4, value.getTag());
        stmt.bindLong(5, value.getExperimentVersion());
        stmt.bindLong(6, value.getExperimentLevel());
      }
    };
    this.__preparedStmtOfDeleteByLevel = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM experiments where experimentLevel=?";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> dependencies() {
    return Collections.emptyList();
  }

  @Override
  public void updateExperiments(final ArrayList<ExperimentEntity> experiments,
      final HashSet<String> notInIds) {
    // The parent's work runs between begin and end, so a throw from it skips
    // setTransactionSuccessful and endTransaction rolls back everything it wrote.
    __db.beginTransaction();
    try {
      super.updateExperiments(experiments, notInIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByDbIds(final Collection<Long> ids) {
    __db.assertNotSuspendingTransaction();
    // Emits one placeholder per id, so three ids give "IN(?,?,?)", bound to indexes 1, 2 and 3 in
    // the collection's iteration order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM experiments WHERE _id IN(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // bindLong takes a primitive, so a null element throws NullPointerException while unboxing,
      // before any row is deleted.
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
  public void deleteByExperimentIds(final HashSet<String> ids) {
    __db.assertNotSuspendingTransaction();
    // Same construction as deleteByDbIds but binding strings; the HashSet already holds each
    // experiment id at most once.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM experiments where experimentId IN(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      _stmt.bindString(_argIndex, _item);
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
  public void deleteByLevel(final int experimentLevel) {
    __db.assertNotSuspendingTransaction();
    // Released in the outer finally so the shared statement goes back even when the delete or the
    // transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLevel.acquire();
    _stmt.bindLong(1, experimentLevel);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByLevel.release(_stmt);
    }
  }

  @Override
  public List<ExperimentEntity> getAllExperiments() {
    final String _sql = "SELECT * FROM experiments";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up by name once, before iterating, so the column order of SELECT *
      // does not matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfExperimentId = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentId");
      final int _cursorIndexOfExperimentJson = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentJson");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfExperimentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentVersion");
      final int _cursorIndexOfExperimentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "experimentLevel");
      // An empty table yields an empty list, never null.
      final List<ExperimentEntity> _result = new ArrayList<ExperimentEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ExperimentEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpExperimentId;
        _tmpExperimentId = _cursor.getString(_cursorIndexOfExperimentId);
        final String _tmpExperimentJson;
        _tmpExperimentJson = _cursor.getString(_cursorIndexOfExperimentJson);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final int _tmpExperimentVersion;
        _tmpExperimentVersion = _cursor.getInt(_cursorIndexOfExperimentVersion);
        final int _tmpExperimentLevel;
        _tmpExperimentLevel = _cursor.getInt(_cursorIndexOfExperimentLevel);
        _item = new ExperimentEntity(_tmpId,_tmpExperimentId,_tmpExperimentJson,_tmpTag,_tmpExperimentVersion,_tmpExperimentLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query here keeps both from leaking if a getter
      // throws mid-row.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long[] insertExperiments(final Collection<ExperimentEntity> experiments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One boxed row id per entity, in iteration order; an entity with id 0 gets the rowid SQLite
      // assigned.
      final Long[] _result = __insertionAdapterOfExperimentEntity.insertAndReturnIdsArrayBox(experiments);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
