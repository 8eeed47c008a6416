/*
 * Keeps social network profile rows for phone numbers in the offline_social_networks table through
 * Room, implementing the abstract methods of OfflineSocialNetworkDao. The constructor prepares an
 * insert-or-replace adapter for insertAll and a reusable DELETE for deleteAll. getByPhoneNumber
 * returns every row stored for one number as a list. replaceAll runs the parent's version inside a
 * transaction, so the parent's changes commit or roll back together.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class SocialNetworkDaoImpl extends OfflineSocialNetworkDao {
  private final RoomDatabase __database;

  private final EntityInsertionAdapter<OfflineSocialNetwork> __insertionAdapterOfSocialNetwork;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SocialNetworkDaoImpl(@NonNull final RoomDatabase __db) {
    this.__database = __db;
    // Binds one OfflineSocialNetwork to the eleven placeholders, in the same column order as
    // createQuery.
    this.__insertionAdapterOfSocialNetwork = new EntityInsertionAdapter<OfflineSocialNetwork>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OfflineSocialNetwork value) {
        // This id becomes NULL through nullif in the query when it is 0, so new entities can leave
        // it at 0.
        statement.bindLong(1, value.getId());
        if (value.getSocialNetworkType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSocialNetworkType());
        }
        if (value.getSocialNetworkId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSocialNetworkId());
        }
        // id_type is a primitive int and is always bound as a number, unlike the nullable text
        // columns around it.
        statement.bindLong(4, value.getIdType());
        if (value.getThumbnail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getThumbnail());
        }
        // The phone number is bound without a null check, so every entity must carry one;
        // getByPhoneNumber reads it back the same way, also without a null test.
        statement.bindString(6, value.getPhoneNumber());
        if (value.getFirstName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getFirstName());
        }
        if (value.getMiddleName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getMiddleName());
        }
        if (value.getLastName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getLastName());
        }
        if (value.getProfileUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getProfileUrl());
        }
        if (value.getUsername() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getUsername());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Eleven columns and eleven placeholders; adding a column means changing the list, the
        // bind indexes and the cursor mapping together. OR REPLACE deletes any row clashing on a
        // unique constraint, such as the same _id, and then inserts.
        return "INSERT OR REPLACE INTO `offline_social_networks` (`_id`,`social_network_type`,`social_network_id`,`id_type`,`thumbnail`,`phone_number`,`first_name`,`middle_name`,`last_name`,`profile_url`,`username`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // A single compiled DELETE reused across deleteAll calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM offline_social_networks";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void replaceAll(Collection<OfflineSocialNetwork> entities) {
    // The parent's replaceAll runs in one transaction, so if it throws part way, none of its
    // changes are kept.
    this.__database.beginTransaction();
    try {
      super.replaceAll(entities);
      this.__database.setTransactionSuccessful();
    } finally {
      this.__database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    this.__database.assertNotSuspendingTransaction();
    // Acquired before the try, so release only runs for a statement that was actually handed out.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    try {
      this.__database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // If the delete throws, this mark is skipped and endTransaction rolls it back.
        this.__database.setTransactionSuccessful();
      } finally {
        this.__database.endTransaction();
      }
    } finally {
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<OfflineSocialNetwork> getByPhoneNumber(final String phone) {
    // Exact text match on phone_number; one number can have several rows, and all of them are
    // returned.
    final String _sql = "SELECT * FROM offline_social_networks WHERE phone_number= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, phone);
    this.__database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__database, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, and a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSocialNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "social_network_type");
      final int _cursorIndexOfSocialNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "social_network_id");
      final int _cursorIndexOfIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "id_type");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "middle_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_url");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      // Sized to the row count up front; no match gives an empty list, never null.
      final List<OfflineSocialNetwork> _result = new ArrayList<OfflineSocialNetwork>(_cursor.getCount());
      // Each row becomes one OfflineSocialNetwork, in the order the cursor returns them, which is
      // not defined without ORDER BY.
      while (_cursor.moveToNext()) {
        final OfflineSocialNetwork _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpSocialNetworkType;
        if (_cursor.isNull(_cursorIndexOfSocialNetworkType)) {
          _tmpSocialNetworkType = null;
        } else {
          _tmpSocialNetworkType = _cursor.getString(_cursorIndexOfSocialNetworkType);
        }
        final String _tmpSocialNetworkId;
        if (_cursor.isNull(_cursorIndexOfSocialNetworkId)) {
          _tmpSocialNetworkId = null;
        } else {
          _tmpSocialNetworkId = _cursor.getString(_cursorIndexOfSocialNetworkId);
        }
        final int _tmpIdType;
        // id_type is read as a plain int, so a NULL in that column would come back as 0.
        _tmpIdType = _cursor.getInt(_cursorIndexOfIdType);
        final String _tmpThumbnail;
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _tmpThumbnail = null;
        } else {
          _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpMiddleName;
        if (_cursor.isNull(_cursorIndexOfMiddleName)) {
          _tmpMiddleName = null;
        } else {
          _tmpMiddleName = _cursor.getString(_cursorIndexOfMiddleName);
        }
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpProfileUrl;
        if (_cursor.isNull(_cursorIndexOfProfileUrl)) {
          _tmpProfileUrl = null;
        } else {
          _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
        }
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        // The argument order must match the OfflineSocialNetwork constructor; several adjacent
        // String arguments would still compile if swapped.
        _item = new OfflineSocialNetwork(_tmpId,_tmpSocialNetworkType,_tmpSocialNetworkId,_tmpIdType,_tmpThumbnail,_tmpPhoneNumber,_tmpFirstName,_tmpMiddleName,_tmpLastName,_tmpProfileUrl,_tmpUsername);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if building a OfflineSocialNetwork
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final Collection<OfflineSocialNetwork> entities) {
    this.__database.assertNotSuspendingTransaction();
    this.__database.beginTransaction();
    try {
      // Every entity is inserted inside this one transaction, so a failure part way keeps none of
      // the batch.
      this.__insertionAdapterOfSocialNetwork.insert(entities);
      this.__database.setTransactionSuccessful();
    } finally {
      this.__database.endTransaction();
    }
  }
}
