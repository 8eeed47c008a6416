/*
 * Stores and reads call recordings and their device configurations in two Room tables, call_record
 * and call_record_config, joined by call_record.config_id. The constructor builds reusable insert,
 * update and shared statements against the one RoomDatabase. Each write method runs its statement
 * inside a transaction, marks it successful only after the statement returns, and ends it in a
 * finally block, so an exception rolls the write back. Blocking reads query on the caller's
 * thread, while the RxJava methods wrap a query in a Callable that runs on subscription; the
 * Observables run it again whenever either table is invalidated. insertCallRecordWithConfig and
 * getRecordsToRemove run the superclass logic inside one transaction so its several steps commit
 * or fail together.
 */
package app.calllog.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.callrecord2.CallRecord;
import app.callrecord2.CallRecordConfigDTO;
import app.callrecord2.CallRecordWithConfig;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CallRecordDaoImpl extends CallRecordDao {
  /**
   * Shared by every adapter, statement and query below; all transactions in this class are begun
   * and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a row that breaks a table constraint fails the statement with an
   * exception instead of being skipped.
   */
  private final EntityInsertionAdapter<CallRecord> __insertionAdapterOfCallRecord;

  /**
   * Uses INSERT OR IGNORE, so a row that breaks a table constraint is silently skipped;
   * insertAndReturnId then returns -1 rather than a row id.
   */
  private final EntityInsertionAdapter<CallRecordConfigDTO> __insertionAdapterOfCallRecordConfig;

  /**
   * Rewrites every column of one call_record row, finding the row by the record's current id.
   */
  private final EntityDeletionOrUpdateAdapter<CallRecord> __updateAdapterOfCallRecord;

  /**
   * Compiled once and reused through acquire/release; it deletes at most the one row with the
   * bound id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

  /**
   * Changes only reported_state of a single config row; the other config columns are left as
   * stored.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateConfig;

  public CallRecordDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 7 must follow the column order in createQuery.
    this.__insertionAdapterOfCallRecord = new EntityInsertionAdapter<CallRecord>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CallRecord value) {
        // An id of 0 is turned into NULL by nullif(?, 0) in the query, so an unsaved record leaves
        // its id to the table. For example, id 0 inserts as NULL and id 7 inserts as 7.
        statement.bindLong(1, value.getCallRecordId());
        // Only phoneNumber and config_id are null-checked; filePath and callType are bound with
        // bindString directly, so those getters must not return null here.
        if (value.getPhoneNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPhoneNumber());
        }
        statement.bindString(3, value.getFilePath());
        statement.bindLong(4, value.getStartTime());
        statement.bindLong(5, value.getDuration());
        statement.bindString(6, value.getCallType());
        // A null config id stores NULL, meaning the record has no config row; the joined reads
        // then see all-null config columns.
        if (value.getConfigId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getConfigId());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `call_record` (`call_record_id`,`phoneNumber`,`filePath`,`startTime`,`duration`,`callType`,`config_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.__insertionAdapterOfCallRecordConfig = new EntityInsertionAdapter<CallRecordConfigDTO>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CallRecordConfigDTO value) {
        // All six config values are bound without null checks, so the string getters must return
        // non-null values; an id of 0 becomes NULL through nullif in the query.
        statement.bindLong(1, value.getCallRecordConfigId());
        statement.bindString(2, value.getReportedState());
        statement.bindString(3, value.getManufacturer());
        statement.bindString(4, value.getModel());
        statement.bindLong(5, value.getOsSdk());
        statement.bindLong(6, value.getAudioSource());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `call_record_config` (`call_record_config_id`,`reported_state`,`manufacturer`,`model`,`os_sdk`,`audio_source`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    // Uses UPDATE OR ABORT, so a constraint conflict throws and the surrounding transaction rolls
    // back.
    this.__updateAdapterOfCallRecord = new EntityDeletionOrUpdateAdapter<CallRecord>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CallRecord value) {
        statement.bindLong(1, value.getCallRecordId());
        if (value.getPhoneNumber() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPhoneNumber());
        }
        statement.bindString(3, value.getFilePath());
        statement.bindLong(4, value.getStartTime());
        statement.bindLong(5, value.getDuration());
        statement.bindString(6, value.getCallType());
        if (value.getConfigId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getConfigId());
        }
        // Position 8 feeds the WHERE clause, so the row is found by the same id it is written
        // with. An id that matches no row updates nothing and raises no error.
        statement.bindLong(8, value.getCallRecordId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `call_record` SET `call_record_id` = ?,`phoneNumber` = ?,`filePath` = ?,`startTime` = ?,`duration` = ?,`callType` = ?,`config_id` = ? WHERE `call_record_id` = ?";
      }
    };
    this.__preparedStmtOfDeleteRecord = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM call_record WHERE call_record_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateConfig = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE call_record_config SET reported_state = ? WHERE call_record_config_id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column here is bound and read directly as a long, int or
   * String, so no type converters are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void setReportedState(final long callRecordConfigId, final String state) {
    // This blocking method must not be called from inside a suspending Room transaction; the check
    // fails fast if it is.
    __db.assertNotSuspendingTransaction();
    // acquire must be paired with release. The outer finally hands the statement back even when
    // the update or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConfig.acquire();
    int _argIndex = 1;
    // state is bound with bindString without a null check, so it must not be null.
    _stmt.bindString(_argIndex, state);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, callRecordConfigId);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so a config id that matches no row is a silent
        // no-op.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateConfig.release(_stmt);
    }
  }

  @Override
  public long insertCallRecordWithConfig(final CallRecordWithConfig callRecordWithConfig) {
    // The superclass body runs inside this one transaction, so all of its inserts commit together,
    // or all roll back if it throws. The id returned is whatever the superclass returns.
    __db.beginTransaction();
    try {
      final long _result = CallRecordDaoImpl.super.insertCallRecordWithConfig(callRecordWithConfig);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCallRecords(final Collection<CallRecord> callRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once for each element. Because the commit mark follows the
      // whole loop, one failing row rolls back the whole batch. An empty collection commits an
      // empty transaction.
      __updateAdapterOfCallRecord.handleMultiple(callRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCallRecord(final long callRecordId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired here and released in the outer finally whatever the
    // outcome; deleting an id that is not stored changes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecord.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, callRecordId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteRecord.release(_stmt);
    }
  }

  @Override
  public void deleteCallRecords(final List<Long> callRecordId) {
    __db.assertNotSuspendingTransaction();
    // The SQL gets one placeholder for each id, so it is compiled fresh on every call rather than
    // shared. For example, three ids produce "IN(?,?,?)", bound at positions 1, 2 and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM call_record WHERE call_record_id IN(");
    final int _inputSize = callRecordId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Each Long is unboxed to long, so a null element in the list throws NullPointerException
    // before any SQL runs.
    for (long _item : callRecordId) {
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
  public Observable<List<CallRecordWithConfig>> observeCallRecordsWithConfig() {
    // SELECT * over the LEFT JOIN returns the columns of both tables in one row. Their names do
    // not overlap, so each lookup below finds a single column. Newest startTime comes first.
    final String _sql = "SELECT * FROM call_record LEFT JOIN call_record_config ON call_record.config_id = call_record_config.call_record_config_id ORDER BY startTime DESC";
    // This one query object is reused on every re-run of the Observable and is released only in
    // the callable's finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs again each time call_record or call_record_config is invalidated, so
    // subscribers get a fresh full list after each write to either table.
    return RxRoom.createObservable(__db, true, new String[]{"call_record","call_record_config"},
        new Callable<List<CallRecordWithConfig>>() {
          @Override
          @NonNull
          public List<CallRecordWithConfig> call() throws Exception {
            // The read runs inside its own transaction, so all rows are read from one consistent
            // state of both tables.
            __db.beginTransaction();
            try {
              final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
              try {
                final int _cursorIndexOfCallRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_record_id");
                final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
                final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
                final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
                final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "config_id");
                final int _cursorIndexOfCallRecordConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_record_config_id");
                final int _cursorIndexOfReportedState = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_state");
                final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
                final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
                final int _cursorIndexOfOsSdk = CursorUtil.getColumnIndexOrThrow(_cursor, "os_sdk");
                final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
                // The list is sized to the row count up front; an empty table yields an empty
                // list, not null.
                final List<CallRecordWithConfig> _result = new ArrayList<CallRecordWithConfig>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                  final CallRecordWithConfig _item;
                  final CallRecord _tmpCallRecord;
                  final long _tmpCallRecordId;
                  _tmpCallRecordId = _cursor.getLong(_cursorIndexOfCallRecordId);
                  final String _tmpPhoneNumber;
                  // phoneNumber and config_id are the only record columns read null-aware. The
                  // other columns are read directly, so a NULL there becomes 0 or null according
                  // to the cursor's getter.
                  if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
                    _tmpPhoneNumber = null;
                  } else {
                    _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                  }
                  final String _tmpFilePath;
                  _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                  final long _tmpStartTime;
                  _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                  final long _tmpDuration;
                  _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                  final String _tmpCallType;
                  _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                  final Long _tmpConfigId;
                  if (_cursor.isNull(_cursorIndexOfConfigId)) {
                    _tmpConfigId = null;
                  } else {
                    _tmpConfigId = _cursor.getLong(_cursorIndexOfConfigId);
                  }
                  _tmpCallRecord = new CallRecord(_tmpCallRecordId,_tmpPhoneNumber,_tmpFilePath,_tmpStartTime,_tmpDuration,_tmpCallType,_tmpConfigId);
                  final CallRecordConfigDTO _tmpConfig;
                  // LEFT JOIN fills every config column with NULL when no config row matches, and
                  // only then is config left null. This includes a record whose config_id is set
                  // but points to no stored config. If any config column is non-null, a config
                  // object is built.
                  if (! (_cursor.isNull(_cursorIndexOfCallRecordConfigId) && _cursor.isNull(_cursorIndexOfReportedState) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfModel) && _cursor.isNull(_cursorIndexOfOsSdk) && _cursor.isNull(_cursorIndexOfAudioSource))) {
                    final long _tmpCallRecordConfigId;
                    _tmpCallRecordConfigId = _cursor.getLong(_cursorIndexOfCallRecordConfigId);
                    final String _tmpReportedState;
                    _tmpReportedState = _cursor.getString(_cursorIndexOfReportedState);
                    final String _tmpManufacturer;
                    _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                    final String _tmpModel;
                    _tmpModel = _cursor.getString(_cursorIndexOfModel);
                    final int _tmpOsSdk;
                    _tmpOsSdk = _cursor.getInt(_cursorIndexOfOsSdk);
                    final int _tmpAudioSource;
                    _tmpAudioSource = _cursor.getInt(_cursorIndexOfAudioSource);
                    _tmpConfig = new CallRecordConfigDTO(_tmpCallRecordConfigId,_tmpReportedState,_tmpManufacturer,_tmpModel,_tmpOsSdk,_tmpAudioSource);
                  } else {
                    _tmpConfig = null;
                  }
                  // The config is attached with a setter after construction, and it may be null as
                  // decided above.
                  _item = new CallRecordWithConfig(_tmpCallRecord);
                  _item.setConfig(_tmpConfig);
                  _result.add(_item);
                }
                // The commit mark comes only after every row has been mapped, so an exception
                // while mapping ends the transaction without it.
                __db.setTransactionSuccessful();
                return _result;
              } finally {
                _cursor.close();
              }
            } finally {
              __db.endTransaction();
            }
          }

          // The shared query object is returned to Room's pool only when the callable is
          // garbage-collected, because the Observable may re-run it at any time until then.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  @Override
  public Single<CallRecordConfigDTO> findConfigByDevice(final String manufacturer, final String model,
      final int osSdk, final int audioSource) {
    // All four values must match exactly. There is no ORDER BY, so when several rows match, the
    // row returned is whichever SQLite yields first.
    final String _sql = "SELECT * FROM call_record_config WHERE manufacturer = ? AND model = ? AND os_sdk=? AND audio_source=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // manufacturer and model are bound with bindString without null checks, so they must not be
    // null.
    _statement.bindString(_argIndex, manufacturer);
    _argIndex = 2;
    _statement.bindString(_argIndex, model);
    _argIndex = 3;
    _statement.bindLong(_argIndex, osSdk);
    _argIndex = 4;
    _statement.bindLong(_argIndex, audioSource);
    // The Single runs the query on each subscription, on whatever scheduler it is subscribed on,
    // and outside any transaction.
    return RxRoom.createSingle(new Callable<CallRecordConfigDTO>() {
      @Override
      @Nullable
      public CallRecordConfigDTO call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCallRecordConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_record_config_id");
          final int _cursorIndexOfReportedState = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_state");
          final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfOsSdk = CursorUtil.getColumnIndexOrThrow(_cursor, "os_sdk");
          final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
          final CallRecordConfigDTO _result;
          // Only the first row is read; any further matching rows are ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpCallRecordConfigId;
            _tmpCallRecordConfigId = _cursor.getLong(_cursorIndexOfCallRecordConfigId);
            final String _tmpReportedState;
            _tmpReportedState = _cursor.getString(_cursorIndexOfReportedState);
            final String _tmpManufacturer;
            _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final int _tmpOsSdk;
            _tmpOsSdk = _cursor.getInt(_cursorIndexOfOsSdk);
            final int _tmpAudioSource;
            _tmpAudioSource = _cursor.getInt(_cursorIndexOfAudioSource);
            _result = new CallRecordConfigDTO(_tmpCallRecordConfigId,_tmpReportedState,_tmpManufacturer,_tmpModel,_tmpOsSdk,_tmpAudioSource);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty result is delivered to the subscriber as an
          // EmptyResultSetException error.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int countCallRecords() {
    // COUNT(*) always yields exactly one row, so the 0 branch below only guards a cursor that has
    // no first row.
    final String _sql = "SELECT COUNT(*) FROM call_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released in finally, so a read failure still
      // returns them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Observable<List<CallRecordWithConfig>> observeLatestCallRecordsWithConfig(final int limit) {
    // The mapping matches observeCallRecordsWithConfig, but at most limit rows are returned,
    // newest first.
    final String _sql = "SELECT * FROM call_record LEFT JOIN call_record_config ON call_record.config_id = call_record_config.call_record_config_id ORDER BY startTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound once when the Observable is created, so every re-emission uses that same
    // limit. A limit of 0 yields an empty list, and in SQLite a negative limit means no upper
    // bound.
    _statement.bindLong(_argIndex, limit);
    // Unlike observeCallRecordsWithConfig, the query here runs without a wrapping transaction.
    return RxRoom.createObservable(__db, false, new String[]{"call_record","call_record_config"},
        new Callable<List<CallRecordWithConfig>>() {
          @Override
          @NonNull
          public List<CallRecordWithConfig> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
              final int _cursorIndexOfCallRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_record_id");
              final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
              final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
              final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
              final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
              final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
              final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "config_id");
              final int _cursorIndexOfCallRecordConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_record_config_id");
              final int _cursorIndexOfReportedState = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_state");
              final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
              final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
              final int _cursorIndexOfOsSdk = CursorUtil.getColumnIndexOrThrow(_cursor, "os_sdk");
              final int _cursorIndexOfAudioSource = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_source");
              final List<CallRecordWithConfig> _result = new ArrayList<CallRecordWithConfig>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final CallRecordWithConfig _item;
                final CallRecord _tmpCallRecord;
                final long _tmpCallRecordId;
                _tmpCallRecordId = _cursor.getLong(_cursorIndexOfCallRecordId);
                final String _tmpPhoneNumber;
                if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
                  _tmpPhoneNumber = null;
                } else {
                  _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                }
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                final long _tmpStartTime;
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final String _tmpCallType;
                _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                final Long _tmpConfigId;
                if (_cursor.isNull(_cursorIndexOfConfigId)) {
                  _tmpConfigId = null;
                } else {
                  _tmpConfigId = _cursor.getLong(_cursorIndexOfConfigId);
                }
                _tmpCallRecord = new CallRecord(_tmpCallRecordId,_tmpPhoneNumber,_tmpFilePath,_tmpStartTime,_tmpDuration,_tmpCallType,_tmpConfigId);
                final CallRecordConfigDTO _tmpConfig;
                if (! (_cursor.isNull(_cursorIndexOfCallRecordConfigId) && _cursor.isNull(_cursorIndexOfReportedState) && _cursor.isNull(_cursorIndexOfManufacturer) && _cursor.isNull(_cursorIndexOfModel) && _cursor.isNull(_cursorIndexOfOsSdk) && _cursor.isNull(_cursorIndexOfAudioSource))) {
                  final long _tmpCallRecordConfigId;
                  _tmpCallRecordConfigId = _cursor.getLong(_cursorIndexOfCallRecordConfigId);
                  final String _tmpReportedState;
                  _tmpReportedState = _cursor.getString(_cursorIndexOfReportedState);
                  final String _tmpManufacturer;
                  _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                  final String _tmpModel;
                  _tmpModel = _cursor.getString(_cursorIndexOfModel);
                  final int _tmpOsSdk;
                  _tmpOsSdk = _cursor.getInt(_cursorIndexOfOsSdk);
                  final int _tmpAudioSource;
                  _tmpAudioSource = _cursor.getInt(_cursorIndexOfAudioSource);
                  _tmpConfig = new CallRecordConfigDTO(_tmpCallRecordConfigId,_tmpReportedState,_tmpManufacturer,_tmpModel,_tmpOsSdk,_tmpAudioSource);
                } else {
                  _tmpConfig = null;
                }
                _item = new CallRecordWithConfig(_tmpCallRecord);
                _item.setConfig(_tmpConfig);
                _result.add(_item);
              }
              return _result;
            } finally {
              _cursor.close();
            }
          }

          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  @Override
  public List<CallRecord> getOldestCallRecords(final int limit) {
    // Returns at most limit records, oldest startTime first, without config data. For example,
    // with start times 30, 10 and 20 and limit 2, it returns the records at 10 and 20.
    final String _sql = "SELECT * FROM call_record ORDER BY startTime ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // The query runs synchronously on the calling thread; the pooled query is released in the
    // finally together with the cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCallRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_record_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "config_id");
      final List<CallRecord> _result = new ArrayList<CallRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CallRecord _item;
        final long _tmpCallRecordId;
        _tmpCallRecordId = _cursor.getLong(_cursorIndexOfCallRecordId);
        final String _tmpPhoneNumber;
        if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
          _tmpPhoneNumber = null;
        } else {
          _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        }
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpCallType;
        _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
        final Long _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getLong(_cursorIndexOfConfigId);
        }
        _item = new CallRecord(_tmpCallRecordId,_tmpPhoneNumber,_tmpFilePath,_tmpStartTime,_tmpDuration,_tmpCallType,_tmpConfigId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CallRecord> getRecordsToRemove(final int limit) {
    // The superclass selection runs inside one transaction, so all of its reads and any writes it
    // makes see and leave one consistent state.
    __db.beginTransaction();
    try {
      final List<CallRecord> _result = CallRecordDaoImpl.super.getRecordsToRemove(limit);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertCallRecordConfig(final CallRecordConfigDTO callRecordConfig) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. Under INSERT OR IGNORE, a row that hits a constraint is skipped
      // and the result is -1, not the id of an existing row.
      final long _result = __insertionAdapterOfCallRecordConfig.insertAndReturnId(callRecordConfig);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertCallRecord(final CallRecord callRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Under INSERT OR ABORT, a conflicting row makes the insert throw SQLiteConstraintException.
      // The commit mark is then skipped, and endTransaction rolls the insert back.
      final long _result = __insertionAdapterOfCallRecord.insertAndReturnId(callRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCallRecords(final Collection<CallRecord> callRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements are inserted through one compiled statement in this transaction, so one
      // conflicting row aborts and rolls back the entire batch.
      __insertionAdapterOfCallRecord.insert(callRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
