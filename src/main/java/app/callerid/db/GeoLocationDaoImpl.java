/*
 * Persists GeoLocation2 rows in the geo_location table through Room and reads them back,
 * implementing the abstract methods of GeoLocationDao. The constructor prepares an
 * insert-or-replace adapter, which insert and insertAll share, and a reusable DELETE for
 * deleteAll. getAll and getByPhoneNumber turn cursor rows into GeoLocation2 objects column by
 * column, keeping NULL coordinates and text as Java null. replaceAll wraps the parent's
 * implementation in a transaction, so the parent's work applies completely or not at all.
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

public final class GeoLocationDaoImpl extends GeoLocationDao {
  private final RoomDatabase __database;

  /**
   * One adapter serves both the single insert, which returns the new row id, and the batch insert.
   */
  private final EntityInsertionAdapter<GeoLocation2> __insertionAdapterOfGeoLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GeoLocationDaoImpl(@NonNull final RoomDatabase __db) {
    this.__database = __db;
    // Binds one GeoLocation2 to the seven placeholders in the column order of createQuery.
    this.__insertionAdapterOfGeoLocation = new EntityInsertionAdapter<GeoLocation2>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GeoLocation2 value) {
        statement.bindLong(1, value.getId());
        // The phone number is bound without a null check, so every stored location must have one.
        statement.bindString(2, value.getPhoneNumber());
        // Latitude and longitude are boxed Doubles; the null test comes first because unboxing
        // null for bindDouble would throw.
        if (value.getLatitude() == null) {
          statement.bindNull(3);
        } else {
          statement.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, value.getLongitude());
        }
        if (value.getCountry() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCountry());
        }
        if (value.getCountryCode() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getCountryCode());
        }
        if (value.getRegion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getRegion());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 goes in as NULL through nullif, so for an integer primary key SQLite assigns
        // the key; OR REPLACE deletes any row that clashes on a unique constraint, such as the
        // same _id, before inserting.
        return "INSERT OR REPLACE INTO `geo_location` (`_id`,`phone_number`,`latitude`,`longitude`,`country`,`country_code`,`region`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    // A single compiled DELETE that deleteAll acquires and releases again on each call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM geo_location";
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
    // Acquired before the try, so release only runs for a statement that was handed out.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    try {
      this.__database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // If executeUpdateDelete throws, this mark is skipped and endTransaction rolls the delete
        // back.
        this.__database.setTransactionSuccessful();
      } finally {
        this.__database.endTransaction();
      }
    } finally {
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GeoLocation2> getAll() {
    final String _sql = "SELECT * FROM geo_location";
    // A pooled query with no bound arguments, given back to the pool by release in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__database, _statement, false, null);
    try {
      // Column positions are looked up once, before any row is read; a missing column throws here
      // instead of giving wrong values later.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      // The list is sized to the row count up front; an empty table gives an empty list, never
      // null.
      final List<GeoLocation2> _result = new ArrayList<GeoLocation2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoLocation2 _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final Double _tmpLatitude;
        // A NULL coordinate stays null instead of becoming 0.0, so a missing position is not read
        // as a real point at 0.0.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        final String _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        }
        // The constructor argument order must match the GeoLocation2 constructor; swapping
        // latitude and longitude here would still compile.
        _item = new GeoLocation2(_tmpId,_tmpPhoneNumber,_tmpLatitude,_tmpLongitude,_tmpCountry,_tmpCountryCode,_tmpRegion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the pooled query is returned even if building a GeoLocation2
      // throws.
      _statement.release();
    }
  }

  @Override
  public GeoLocation2 getByPhoneNumber(final String phoneNumber) {
    // Exact text match on phone_number, so numbers written in different formats do not match each
    // other.
    final String _sql = "SELECT * FROM geo_location WHERE phone_number= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, phoneNumber);
    this.__database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final GeoLocation2 _result;
      // Only the first matching row is used; without ORDER BY, which one comes first among several
      // is not defined, and no match gives null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        final String _tmpRegion;
        if (_cursor.isNull(_cursorIndexOfRegion)) {
          _tmpRegion = null;
        } else {
          _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        }
        _result = new GeoLocation2(_tmpId,_tmpPhoneNumber,_tmpLatitude,_tmpLongitude,_tmpCountry,_tmpCountryCode,_tmpRegion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final GeoLocation2 geoLocation) {
    this.__database.assertNotSuspendingTransaction();
    this.__database.beginTransaction();
    try {
      // Returns the row id of the inserted row. Example: a location with id 0 is stored with a key
      // chosen by SQLite, and that key, say 7, is returned.
      final long _result = this.__insertionAdapterOfGeoLocation.insertAndReturnId(geoLocation);
      this.__database.setTransactionSuccessful();
      return _result;
    } finally {
      this.__database.endTransaction();
    }
  }

  @Override
  protected void insertAll(final Collection<GeoLocation2> geoLocations) {
    this.__database.assertNotSuspendingTransaction();
    this.__database.beginTransaction();
    try {
      // Inserts each location in turn inside the one transaction, so a failure part way keeps none
      // of them.
      this.__insertionAdapterOfGeoLocation.insert(geoLocations);
      this.__database.setTransactionSuccessful();
    } finally {
      this.__database.endTransaction();
    }
  }

  @Override
  protected void replaceAll(List<GeoLocation2> points) {
    // Whatever the parent's replaceAll does commits as one unit; if it throws, everything it
    // changed rolls back.
    this.__database.beginTransaction();
    try {
      super.replaceAll(points);
      this.__database.setTransactionSuccessful();
    } finally {
      this.__database.endTransaction();
    }
  }
}
