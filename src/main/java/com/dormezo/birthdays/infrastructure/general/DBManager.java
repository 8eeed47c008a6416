/*
 * Process-wide singleton that owns the SQLiteOpenHelper for the birthdays database. It inserts
 * entities by converting them to ContentValues, deletes all rows of a table, and hands out
 * readable and writable handles. New installs get their schema from BirthdaysTable, while existing
 * databases are moved forward one version step at a time in onUpgrade.
 */
package com.dormezo.birthdays.infrastructure.general;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormezo.birthdays.BirthdaysSDK;
import com.dormezo.birthdays.tables.BirthdaysTable;

import java.util.List;

public class DBManager {

    /**
     * Created when the class is first loaded, so BirthdaysSDK's context must already be set before
     * anything touches DBManager.
     */
    public static final DBManager INSTANCE = new DBManager();
    private static final String DATABASE_NAME = "ss_birthdays_db.db";
    /**
     * Raising this value requires a new step in onUpgrade and the same columns in the create
     * statement.
     */
    private static final int DATABASE_VERSION = 3;
    private final DatabaseOpenHelper mDatabaseOpenHelper;

    private DBManager() {
        mDatabaseOpenHelper = new DatabaseOpenHelper(BirthdaysSDK.INSTANCE.getContext());
    }

    public void insertEntity(TableType tableType, Entity entity) {
        // SQLiteDatabase.insert reports a failed row as a return value of -1 rather than throwing,
        // and that value is dropped here.
        getWritableDB().insert(tableType.getTableName(), null, entity.toContentValues());
    }

    /**
     * An exception in the loop skips setTransactionSuccessful, so endTransaction discards every
     * row inserted so far; the exception is swallowed and the caller gets no signal. An empty list
     * commits an empty transaction.
     */
    public void insertEntities(TableType tableType, List<? extends Entity> entities) {
        SQLiteDatabase writableDB = getWritableDB();
        try {
            writableDB.beginTransaction();
            for (Entity entity : entities) {
                writableDB.insert(tableType.getTableName(), null, entity.toContentValues());
            }
            writableDB.setTransactionSuccessful();
        } catch (Exception e) {
            // the transaction is rolled back when it ends unsuccessful
        } finally {
            writableDB.endTransaction();
        }
    }

    public void deleteAllData(TableType tableType) {
        // A null where-clause deletes every row but keeps the table itself.
        getWritableDB().delete(tableType.getTableName(), null, null);
    }

    public SQLiteDatabase getReadableDB() {
        return mDatabaseOpenHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDB() {
        return mDatabaseOpenHelper.getWritableDatabase();
    }

    @Override
    protected void finalize() throws Throwable {
        mDatabaseOpenHelper.close();
        super.finalize();
    }

    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only fresh installs run this, so the create statement must already include the
            // columns that onUpgrade adds for older databases.
            db.execSQL(new BirthdaysTable().getCreateStatement());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps add up: a database at version 1 runs both blocks and gains all three
            // columns, while one at version 2 runs only the second block.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + TableType.BIRTHDAY.getTableName() + " ADD COLUMN CONTACT_KEY TEXT");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE " + TableType.BIRTHDAY.getTableName() + " ADD COLUMN PHONE_NUMBER TEXT");
                db.execSQL("ALTER TABLE " + TableType.BIRTHDAY.getTableName() + " ADD COLUMN BIG_PICTURE_URL TEXT");
            }
        }

    }

    public enum TableType {

        BIRTHDAY("birthdays");

        private String mTableName;

        TableType(String tableName) {
            this.mTableName = tableName;
        }

        public String getTableName() {
            return mTableName;
        }
    }

}
