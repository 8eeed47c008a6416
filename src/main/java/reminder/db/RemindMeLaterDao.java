/*
 * Stores "remind me later" entries in a Room table named remind_me_later, with one row per id
 * holding a contact key, display name, phone number and remind time. Single inserts replace a
 * conflicting row, while batch inserts abort on conflict. Deletes and inserts each run inside
 * their own transaction, and the reads map cursor rows back to RemindMeLaterDTO objects. Compiled
 * statements and queries are borrowed from Room's pools and must be released in finally blocks,
 * which each method here does. Every call asserts that it is not running inside a suspending
 * transaction before touching the database.
 */
package reminder.db;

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

import com.dormezo.db.remind_me_later.RemindMeLaterDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class RemindMeLaterDao extends remind_me_later.RemindMeLaterDao {
    private final RoomDatabase database;
    /**
     * Used by insertAndReturnId: a conflicting row is deleted and the new one takes its place.
     */
    private final EntityInsertionAdapter<RemindMeLaterDTO> replaceInsertionAdapter;
    /**
     * Used by insertAllAndReturnIds: a conflict throws, and the surrounding transaction rolls back
     * the whole batch.
     */
    private final EntityInsertionAdapter<RemindMeLaterDTO> abortInsertionAdapter;
    /**
     * SharedSQLiteStatement compiles its SQL once and hands the same statement out through acquire
     * and release.
     */
    private final SharedSQLiteStatement deleteByPhoneNumberStatement;
    private final SharedSQLiteStatement deleteByIdStatement;

    public RemindMeLaterDao(@NonNull RoomDatabase database) {
        this.database = database;
        replaceInsertionAdapter = new EntityInsertionAdapter<RemindMeLaterDTO>(database) {
            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull RemindMeLaterDTO record) {
                // The bind positions 1 to 5 must follow the column order in createQuery.
                statement.bindLong(1, record.getId());
                // Null values go through bindNull so the column is stored as SQL NULL.
                if (record.getContactKey() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, record.getContactKey());
                }
                if (record.getDisplayName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, record.getDisplayName());
                }
                if (record.getPhoneNumber() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, record.getPhoneNumber());
                }
                if (record.getRemindTime() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, record.getRemindTime());
                }
            }

            @Override
            @NonNull
            protected String createQuery() {
                // nullif(?, 0) sends NULL for an id of 0, so a new record with id 0 is inserted
                // without a fixed _id and the key is left to the table.
                return "INSERT OR REPLACE INTO `remind_me_later` (`_id`,`contact_key`,`display_name`,`phone_number`,`remind_time`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        abortInsertionAdapter = new EntityInsertionAdapter<RemindMeLaterDTO>(database) {
            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull RemindMeLaterDTO record) {
                statement.bindLong(1, record.getId());
                if (record.getContactKey() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, record.getContactKey());
                }
                if (record.getDisplayName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, record.getDisplayName());
                }
                if (record.getPhoneNumber() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, record.getPhoneNumber());
                }
                if (record.getRemindTime() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, record.getRemindTime());
                }
            }

            @Override
            @NonNull
            protected String createQuery() {
                // Same columns and binding as the replace adapter; only the conflict rule differs.
                return "INSERT OR ABORT INTO `remind_me_later` (`_id`,`contact_key`,`display_name`,`phone_number`,`remind_time`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        deleteByPhoneNumberStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM remind_me_later WHERE phone_number = ?";
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM remind_me_later WHERE _id = ?";
            }
        };
    }

    /**
     * This DAO needs no Room type converters, so the list is empty.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int deleteById(long id) {
        // Room's guard against running this blocking call inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteByIdStatement.acquire();
        statement.bindLong(1, id);
        int deletedRows;
        try {
            database.beginTransaction();
            try {
                deletedRows = statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Releasing the statement returns it to the shared slot. Without this, the next
            // acquire would have to compile a new statement.
            deleteByIdStatement.release(statement);
        }
        return deletedRows;
    }

    @Override
    public int deleteByIds(Collection<Long> ids) {
        database.assertNotSuspendingTransaction();
        // Builds one placeholder per id. For ids {4, 9, 12}, the SQL becomes "... IN(?,?,?)" and
        // binds 4, 9 and 12 at positions 1 to 3.
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("DELETE FROM remind_me_later WHERE _id IN(");
        StringUtil.appendPlaceholders(builder, ids.size());
        String sql = builder.append(")").toString();
        // Compiled fresh on each call, because the number of placeholders changes with the size of
        // the collection.
        SupportSQLiteStatement statement = database.compileStatement(sql);
        int index = 1;
        for (Long id : ids) {
            statement.bindLong(index, id);
            index++;
        }
        database.beginTransaction();
        int deletedRows;
        try {
            deletedRows = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return deletedRows;
    }

    @Override
    public RemindMeLaterDTO findById(long id) {
        // Pooled query with one argument slot; it is released in the finally block so it can be
        // reused.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM remind_me_later WHERE _id= ?", 1);
        query.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        RemindMeLaterDTO record = null;
        // The false flag means the query is not cancellable, and no cancellation signal is passed.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Columns are looked up by name, so a missing column throws rather than reading the
            // wrong one.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int contactKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contact_key");
            int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
            int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
            int remindTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remind_time");
            // Reads only the first row and returns null when no row matches.
            if (cursor.moveToFirst()) {
                long recordId = cursor.getLong(idIndex);
                String contactKey = cursor.isNull(contactKeyIndex) ? null : cursor.getString(contactKeyIndex);
                String displayName = cursor.isNull(displayNameIndex) ? null : cursor.getString(displayNameIndex);
                String phoneNumber = cursor.isNull(phoneNumberIndex) ? null : cursor.getString(phoneNumberIndex);
                // A NULL remind time is kept as null, not read as 0.
                Long remindTime = cursor.isNull(remindTimeIndex) ? null : Long.valueOf(cursor.getLong(remindTimeIndex));
                record = new RemindMeLaterDTO(recordId, contactKey, displayName, phoneNumber, remindTime);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return record;
    }

    @Override
    public RemindMeLaterDTO findByPhoneNumber(String phoneNumber) {
        // The query has no ORDER BY, so when several rows share a number, which row is returned is
        // up to SQLite.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM remind_me_later WHERE phone_number = ?", 1);
        query.bindString(1, phoneNumber);
        database.assertNotSuspendingTransaction();
        RemindMeLaterDTO record = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int contactKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contact_key");
            int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
            int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
            int remindTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remind_time");
            if (cursor.moveToFirst()) {
                long recordId = cursor.getLong(idIndex);
                String contactKey = cursor.isNull(contactKeyIndex) ? null : cursor.getString(contactKeyIndex);
                String displayName = cursor.isNull(displayNameIndex) ? null : cursor.getString(displayNameIndex);
                String recordPhoneNumber = cursor.isNull(phoneNumberIndex) ? null : cursor.getString(phoneNumberIndex);
                Long remindTime = cursor.isNull(remindTimeIndex) ? null : Long.valueOf(cursor.getLong(remindTimeIndex));
                record = new RemindMeLaterDTO(recordId, contactKey, displayName, recordPhoneNumber, remindTime);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return record;
    }

    @Override
    public List<RemindMeLaterDTO> findAll() {
        // Ordered by remind time ascending, and SQLite sorts NULL times first. An empty table
        // gives an empty list, never null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM remind_me_later ORDER BY remind_time ASC", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<RemindMeLaterDTO> records;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int contactKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contact_key");
            int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
            int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
            int remindTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remind_time");
            // The list is pre-sized to the row count, so adding rows does not cause it to grow.
            records = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long recordId = cursor.getLong(idIndex);
                String contactKey = cursor.isNull(contactKeyIndex) ? null : cursor.getString(contactKeyIndex);
                String displayName = cursor.isNull(displayNameIndex) ? null : cursor.getString(displayNameIndex);
                String phoneNumber = cursor.isNull(phoneNumberIndex) ? null : cursor.getString(phoneNumberIndex);
                Long remindTime = cursor.isNull(remindTimeIndex) ? null : Long.valueOf(cursor.getLong(remindTimeIndex));
                records.add(new RemindMeLaterDTO(recordId, contactKey, displayName, phoneNumber, remindTime));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return records;
    }

    @Override
    public Long[] insertAllAndReturnIds(Collection<RemindMeLaterDTO> records) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        Long[] ids;
        try {
            // Returns the new row ids in the collection's iteration order. A conflict on any row
            // throws before setTransactionSuccessful, so none of the batch is kept.
            ids = abortInsertionAdapter.insertAndReturnIdsArrayBox(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return ids;
    }

    @Override
    public long insertAndReturnId(RemindMeLaterDTO record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long id;
        try {
            // Returns the row id of the inserted row. When a row conflicts, REPLACE deletes it and
            // the new row takes its place.
            id = replaceInsertionAdapter.insertAndReturnId(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return id;
    }
}
