/*
 * Keeps two kinds of records in a local SQLite database behind one shared instance: rows marking a
 * contact key and a network id as a wrong match, and notification rows with a type, subtype,
 * status, timestamps and seven text fields. Each public method first calls openDbIfNeeded, which
 * gets a writable database from the nested SQLiteOpenHelper and caches it in mDb until closeDb
 * clears it. Batch inserts run inside one transaction, so an exception partway through rolls back
 * every row of that call. Reads turn cursor rows into entities, and wrong matches come back
 * grouped by a contact Uri resolved through ContactUriCache. The first open is what makes the
 * helper create or upgrade the tables.
 */
package com.dormezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dormezo.entities.WrongMatchEntity;
import com.dormezo.entities.WrongMatchType;
import com.dormezo.notifications.SMNotificationEntity;
import com.dormezo.notifications.SMNotificationStatus;
import com.dormezo.notifications.SMNotificationType;
import com.dormezo.syncmeapp.App;
import app.collections.CollectionUtils;
import app.contacts.lookup.ContactUriCache;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single access point for both tables; every query goes through the handle that mOpenHelper opens
 * and mDb caches.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class DataBaseService {
    /**
     * Built eagerly. The constructor reads App.context when this class first loads,
     * so that field must already be set by then.
     */
    public static final DataBaseService INSTANCE = new DataBaseService();
    /**
     * Passed to SQLiteOpenHelper as the target version, so raising it makes onUpgrade run on an
     * existing database file, with the stored version as oldVersion.
     */
    public static final int DATABASE_VERSION = 42;

    /**
     * The helper opens or creates a file with this name, so renaming it would leave the old data
     * behind and start from an empty, freshly created database.
     */
    private static final String DATABASE_NAME = "ss_db.db";

    /**
     * Captured once from App.context and reused both to build the helper and to resolve contact
     * Uris in getWrongMatches.
     */
    private final Context mContext;
    final OpenHelper mOpenHelper;
    /**
     * Cached handle shared by every query; it is null before the first open and again after
     * closeDb.
     */
    private SQLiteDatabase mDb;

    /**
     * Column names for wrong-match rows; the wrong-match type is stored in the generically named
     * EXTRA_1 column, and EXTRA_2 is neither written nor read by this class.
     */
    private static class TableWrongMatch implements BaseColumns {
        private static final String TABLE_NAME = "wrongMatchTable_table";

        private static final String COL_CONTACT_ID = "contactId";
        private static final String COL_NETWORK_ID = "networkId";
        private static final String COL_NETWORK_TYPE = "networkType";
        private static final String COL_SOURCE_TYPE = "EXTRA_1";
        private static final String COL_EXTRA_2 = "EXTRA_2";

        /**
         * Nothing in the schema makes the contact and network pair unique, so adding the same pair
         * twice stores two rows, and removeWrongMatch later deletes both.
         */
        public static final String TABLE_CREATION = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_CONTACT_ID + " TEXT, "
                + COL_NETWORK_ID + " TEXT, "
                + COL_SOURCE_TYPE + " TEXT, "
                + COL_EXTRA_2 + " INTEGER, "
                + COL_NETWORK_TYPE + " TEXT )";
    }

    /**
     * Column names for notification rows; the by-key queries and deletes use data1 as the lookup
     * key together with the type.
     */
    private static class TableNotifications implements BaseColumns {
        private static final String TABLE_NAME = "notifications";

        private static final String COL_STATUS = "status";
        private static final String COL_CREATED_DATE = "created_date";
        private static final String COL_UPDATED_DATE = "updated_date";
        private static final String COL_TYPE = "type";
        public static final String COL_SUBTYPE = "subtype";
        private static final String COL_DATA1 = "data1";
        private static final String COL_DATA2 = "data2";
        private static final String COL_DATA3 = "data3";
        private static final String COL_DATA4 = "data4";
        private static final String COL_DATA5 = "data5";
        private static final String COL_DATA6 = "data6";
        private static final String COL_DATA7 = "data7";

        /**
         * IF NOT EXISTS lets onUpgrade run this statement on a database that already has the table
         * without raising an error.
         */
        public static final String TABLE_CREATION = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_STATUS + " INTEGER,"
                + COL_CREATED_DATE + " INTEGER,"
                + COL_UPDATED_DATE + " INTEGER,"
                + COL_TYPE + " INTEGER,"
                + COL_SUBTYPE + " INTEGER,"
                + COL_DATA1 + " TEXT,"
                + COL_DATA2 + " TEXT,"
                + COL_DATA3 + " TEXT,"
                + COL_DATA4 + " TEXT,"
                + COL_DATA5 + " TEXT,"
                + COL_DATA6 + " TEXT,"
                + COL_DATA7 + " TEXT"
                + ")";
    }

    //********************************************************************************************
    // Ctor
    //********************************************************************************************

    private DataBaseService() {
        // App.context must already be set when this runs, because the constructor runs during
        // static initialisation of INSTANCE.
        this.mContext = App.context;
        // Building the helper does not open the file; that only happens on the first
        // getWritableDatabase call in openDbIfNeeded.
        this.mOpenHelper = new OpenHelper(mContext);
    }

    //********************************************************************************************
    // Open/Close DB
    //********************************************************************************************
    private synchronized void openDbIfNeeded() {
        // Also reopens a handle that was closed, whether by closeDb or by anything else holding
        // the same object.
        if (mDb == null || !mDb.isOpen()) {
            // On the first open, getWritableDatabase runs onCreate for a new file or onUpgrade
            // when the stored version is older than DATABASE_VERSION.
            mDb = mOpenHelper.getWritableDatabase();
        }
    }

    public synchronized void closeDb() {
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
        // Clearing the field makes the next openDbIfNeeded fetch a fresh handle from the helper.
        mDb = null;
    }

    /**
     * Opening the database is what triggers onUpgrade, so calling this early runs any pending
     * schema work at a moment the caller chooses rather than during the first query.
     */
    public void enableUpgradeIfNeeded() {
        openDbIfNeeded();
    }

    //********************************************************************************************
    // Finalize
    //********************************************************************************************
    @Override
    protected void finalize() throws Throwable {
        // Releases the cached handle if the instance is ever collected.
        closeDb();
        super.finalize();
    }

    //********************************************************************************************
    // Wrong Match Public CRUD
    //********************************************************************************************
    public void addWrongMatch(WrongMatchEntity wm) {
        // Wraps the single entity in a list so it goes through the same transactional insert as a
        // batch.
        List<WrongMatchEntity> list = new ArrayList<>();
        list.add(wm);
        addWrongMatches(list);
    }

    public void addWrongMatches(Collection<WrongMatchEntity> wrongMatchEntities) {
        openDbIfNeeded();
        try {
            // One transaction for the whole batch, so the rows are committed together or not at
            // all.
            mDb.beginTransaction();
            for (WrongMatchEntity wme : wrongMatchEntities) {
                ContentValues row = new ContentValues();
                row.put(TableWrongMatch.COL_CONTACT_ID, wme.getContactKey());
                row.put(TableWrongMatch.COL_NETWORK_ID, wme.getNetworkUid());
                row.put(TableWrongMatch.COL_NETWORK_TYPE, wme.getNetworkType());
                row.put(TableWrongMatch.COL_SOURCE_TYPE, wme.getWrongMatchType().getDbValue());
                // insert reports a failure by returning -1 rather than throwing, so such a row is
                // skipped while the others in the batch still commit.
                mDb.insert(TableWrongMatch.TABLE_NAME, null, row);
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and not rethrown; because setTransactionSuccessful was not
            // reached, endTransaction rolls back every row inserted in this call.
            ErrorLogger.log(e);
        } finally {
            mDb.endTransaction();
        }
    }

    public void removeWrongMatch(WrongMatchEntity wme) {
        openDbIfNeeded();
        try {
            // Matches only on contact key and network uid, so every row for that pair is deleted,
            // whatever its network type or wrong-match type.
            mDb.delete(TableWrongMatch.TABLE_NAME,
                    TableWrongMatch.COL_CONTACT_ID + " = ? AND "
                            + TableWrongMatch.COL_NETWORK_ID + " = ?",
                    new String[]{wme.getContactKey(), wme.getNetworkUid()});
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //********************************************************************************************
    // Select Notifications
    //********************************************************************************************
    public List<SMNotificationEntity> getNotifications() {
        openDbIfNeeded();
        // All columns and no ordering, so the order of the returned list is whatever SQLite
        // yields.
        Cursor cursor = mDb.query(TableNotifications.TABLE_NAME, null, null, null, null, null, null);
        List<SMNotificationEntity> notifications = parseNotificationsCursor(cursor);
        cursor.close();
        return notifications;
    }

    public List<SMNotificationEntity> getNotificationsByKey(SMNotificationType type, String key) {
        openDbIfNeeded();
        // The type is bound as its integer in string form next to the key; for example, a type
        // whose getInt is 3 and the key abc give the arguments 3 and abc.
        Cursor cursor = mDb.query(TableNotifications.TABLE_NAME, null, TableNotifications.COL_TYPE + "=? AND " + TableNotifications.COL_DATA1 + "=?",
                new String[]{String.valueOf(type.getInt()), key}, null, null, null);
        List<SMNotificationEntity> notifications = parseNotificationsCursor(cursor);
        cursor.close();
        return notifications;
    }

    public void removeNotificationsByKey(SMNotificationType type, String key) {
        openDbIfNeeded();
        // Uses the same filter as getNotificationsByKey and deletes every matching row.
        mDb.delete(TableNotifications.TABLE_NAME, TableNotifications.COL_TYPE + "=? AND " + TableNotifications.COL_DATA1 + "=?", new String[]{String.valueOf(type.getInt()), key});
    }

    private List<SMNotificationEntity> parseNotificationsCursor(Cursor cursor) {
        List<SMNotificationEntity> res = new ArrayList<>();
        if (cursor != null) {
            // Column indexes are resolved once before the loop rather than once per row.
            int idPosition = cursor.getColumnIndex(TableNotifications._ID);
            int statusPosition = cursor.getColumnIndex(TableNotifications.COL_STATUS);
            int createDatePosition = cursor.getColumnIndex(TableNotifications.COL_CREATED_DATE);
            int updatedDatePosition = cursor.getColumnIndex(TableNotifications.COL_UPDATED_DATE);
            int typePosition = cursor.getColumnIndex(TableNotifications.COL_TYPE);
            int data1Position = cursor.getColumnIndex(TableNotifications.COL_DATA1);
            int data2Position = cursor.getColumnIndex(TableNotifications.COL_DATA2);
            int data3Position = cursor.getColumnIndex(TableNotifications.COL_DATA3);
            int data4Position = cursor.getColumnIndex(TableNotifications.COL_DATA4);
            int data5Position = cursor.getColumnIndex(TableNotifications.COL_DATA5);
            int data6Position = cursor.getColumnIndex(TableNotifications.COL_DATA6);
            int data7Position = cursor.getColumnIndex(TableNotifications.COL_DATA7);
            int subTypePosition = cursor.getColumnIndex(TableNotifications.COL_SUBTYPE);
            while (cursor.moveToNext()) {
                SMNotificationEntity entity = new SMNotificationEntity();
                entity.setId(cursor.getLong(idPosition));
                // Stored integers are mapped back to enum values through fromInt.
                entity.setStatus(SMNotificationStatus.fromInt(cursor.getInt(statusPosition)));
                entity.setCreatedTimestamp(cursor.getLong(createDatePosition));
                entity.setUpdatedTimestamp(cursor.getLong(updatedDatePosition));
                entity.setType(SMNotificationType.fromInt(cursor.getInt(typePosition)));
                entity.setData1(cursor.getString(data1Position));
                entity.setData2(cursor.getString(data2Position));
                entity.setData3(cursor.getString(data3Position));
                entity.setData4(cursor.getString(data4Position));
                entity.setData5(cursor.getString(data5Position));
                entity.setData6(cursor.getString(data6Position));
                entity.setData7(cursor.getString(data7Position));
                entity.setSubType(cursor.getInt(subTypePosition));
                res.add(entity);
            }
            // The cursor is closed here after the rows are read.
            cursor.close();
        }
        return res;
    }

    //********************************************************************************************
    // Insert Notifications
    //********************************************************************************************
    public List<Long> addNotifications(SMNotificationEntity... notifications) {
        List<Long> result = new ArrayList<>();
        // An empty array returns an empty list without opening the database.
        if (!CollectionUtils.isEmptyArray(notifications)) {
            openDbIfNeeded();
            try {
                mDb.beginTransaction();
                for (SMNotificationEntity nEntity : notifications) {
                    ContentValues row = new ContentValues();
                    row.put(TableNotifications.COL_CREATED_DATE, nEntity.getCreatedTimestamp());
                    row.put(TableNotifications.COL_DATA1, nEntity.getData1());
                    row.put(TableNotifications.COL_DATA2, nEntity.getData2());
                    row.put(TableNotifications.COL_DATA3, nEntity.getData3());
                    row.put(TableNotifications.COL_DATA4, nEntity.getData4());
                    row.put(TableNotifications.COL_DATA5, nEntity.getData5());
                    row.put(TableNotifications.COL_DATA6, nEntity.getData6());
                    row.put(TableNotifications.COL_DATA7, nEntity.getData7());
                    row.put(TableNotifications.COL_TYPE, nEntity.getType().getInt());
                    row.put(TableNotifications.COL_SUBTYPE, nEntity.getSubType());
                    // Each new row id is collected in input order, so result.get(i) belongs to
                    // notifications[i].
                    long id = mDb.insert(TableNotifications.TABLE_NAME, null, row);
                    result.add(id);
                }
                mDb.setTransactionSuccessful();

            } catch (Exception e) {
                // After an exception the list is cleared and the transaction is rolled back, so
                // the caller gets no ids; with three notifications where the third throws, the ids
                // already collected for the first two are discarded.
                result.clear();

            } finally {
                mDb.endTransaction();
            }
        }
        return result;
    }

    //********************************************************************************************
    // Delete Notifications
    //********************************************************************************************
    public boolean deleteNotification(long id) {
        openDbIfNeeded();
        int rowsDeleted = mDb.delete(TableNotifications.TABLE_NAME, TableNotifications._ID + "=?", new String[]{String.valueOf(id)});
        // True when at least one row matched the id.
        return rowsDeleted != 0;
    }

    public boolean deleteNotificationsOlderThan(SMNotificationType type, String key, long timeATM) {
        openDbIfNeeded();
        // The comparison is strict: with timeATM 1000, a row created at 999 is deleted and a row
        // created at 1000 is kept; only rows of the given type and data1 key are considered.
        int rowsDeleted = mDb.delete(TableNotifications.TABLE_NAME, TableNotifications.COL_TYPE + "=? AND " + TableNotifications.COL_DATA1 + "=? AND " + TableNotifications.COL_CREATED_DATE + "< ? ",
                new String[]{String.valueOf(type.getInt()), key, String.valueOf(timeATM)});
        return rowsDeleted != 0;
    }

    //********************************************************************************************
    // Select Wrong Matches
    //********************************************************************************************
    public Map<Uri, Set<WrongMatchEntity>> getWrongMatches() {
        openDbIfNeeded();
        Map<Uri, Set<WrongMatchEntity>> res = new HashMap<>();

        // Only these four columns are read; the row id and EXTRA_2 are not needed to rebuild an
        // entity.
        String[] columns = new String[] {
                TableWrongMatch.COL_CONTACT_ID,
                TableWrongMatch.COL_NETWORK_ID,
                TableWrongMatch.COL_NETWORK_TYPE,
                TableWrongMatch.COL_SOURCE_TYPE
        };
        Cursor cursor = mDb
                .query(TableWrongMatch.TABLE_NAME,
                        columns, null,
                        null, null,
                        null, null);

        if (cursor != null) {
            int contactIDIndex = cursor.getColumnIndex(TableWrongMatch.COL_CONTACT_ID);
            int networkIDIndex = cursor.getColumnIndex(TableWrongMatch.COL_NETWORK_ID);
            int networkTypeIndex = cursor.getColumnIndex(TableWrongMatch.COL_NETWORK_TYPE);
            int wmtSourceIndex = cursor.getColumnIndex(TableWrongMatch.COL_SOURCE_TYPE);
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and an empty map is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WrongMatchEntity wme = new WrongMatchEntity();
                String contactId = cursor.getString(contactIDIndex);
                // The Uri is resolved row by row and used as the grouping key, so rows whose
                // contact keys resolve to the same Uri end up in one set.
                Uri contactUri = ContactUriCache.lookupContactUri(mContext, contactId, null);
                wme.setContactId(contactId);
                wme.setNetworkType(cursor.getString(networkTypeIndex));
                wme.setNetworkUid(cursor.getString(networkIDIndex));
                wme.setWrongMatchType(WrongMatchType.Companion.getTypeByDBValue(cursor.getString(wmtSourceIndex)));
                // Adds to the existing set for this Uri, or starts a new one-element set on the
                // first row for it.
                if (res.containsKey(contactUri)) {
                    res.get(contactUri).add(wme);
                } else {
                    Set<WrongMatchEntity> set = new HashSet<>();
                    set.add(wme);
                    res.put(contactUri, set);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return res;
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // A null cursor factory makes the helper use the platform's default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }

            // Holds on every upgrade call, because the helper is built with DATABASE_VERSION as
            // its target and calls onUpgrade only for an older stored version.
            if (oldVersion < DATABASE_VERSION) {
                db.execSQL(TableNotifications.TABLE_CREATION);
            }
        }

        /**
         * Runs only from onCreate, so it builds both tables for a new database file.
         */
        private void createTables(SQLiteDatabase db) {
            db.execSQL(TableWrongMatch.TABLE_CREATION);
            db.execSQL(TableNotifications.TABLE_CREATION);
        }
    }
}
